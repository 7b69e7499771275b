/*
 * Parses an authentication reply into a ResultValue plus flat fields for the auth code, the
 * agreement details and an environment-check flag, which callers read through the getters after
 * parseJSON. The "result" object is required, and everything else is read only when the top level
 * carries "authResult". The setters let the same fields be filled by hand.
 */
package daldedor.icraft.android.http.data.resp;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResponseData {
	private static final String TAG = AuthResponseData.class.getSimpleName();
		
	public class _PARSE {
		public static final String DIR_RESULT 	= "result";
		public static final String AUTHRESULT	= "authResult";
		public static final String DIR_AGREEMENTS 	= "agreements";
		public static final String AGREEMENTS_DIR_AGREEMENT 	= "agreement";
		public static final String AGREEMENTS_CHANGED 	= "changed";
		public static final String AGREEMENTS_DIR_AGREEMENT_TERM 	= "term";
		public static final String AGREEMENTS_DIR_AGREEMENT_TERM_URL = "termUrl";
		public static final String AGREEMENTS_DIR_AGREEMENT_LOCATION_URL = "locationUrl";
		public static final String AGREEMENTS_DIR_AGREEMENT_LOCATION 	= "location";
		public static final String AGREEMENTS_DIR_AGREEMENT_DT_AGREEMENT 	= "dtAgreement";
		public static final String CHECK_ENV	= "checkEnv";
	}
	
	/**
	 * Null until parseJSON reaches the "result" object or setResponseInfo is called.
	 */
	private ResultValue			mResult = null;
	
	private int					authResult;
	private boolean				agreements_changed;
	private boolean				agreements_e_term;
	private String				agreements_e_termUrl;
	private String				agreements_e_locationUrl;
	private boolean				agreements_e_location;
	private String				agreements_e_dtAgreement;
	private boolean				checkEnv;
		
	/**
	 * Returns true when the text parsed, and false for null input or any JSONException. Fields are
	 * not reset between calls, so on a reply without "authResult" the agreement fields and
	 * checkEnv keep whatever an earlier call or setter left in them.
	 */
	public boolean parseJSON(String json_str)
	{
		JSONObject jObject;
		ResultValue tResultValue;
		JSONObject tResultObj;
		
		if(json_str != null){
			try{
				jObject = new JSONObject(json_str);
				
				tResultObj = jObject.getJSONObject(_PARSE.DIR_RESULT);
				
				tResultValue = new ResultValue();
				// Stored before its contents are parsed, so if a later step throws,
				// getResponseResult still returns this new object even though the method returns
				// false.
				mResult = tResultValue;
				
				tResultValue.parseJSON(tResultObj);
				
				// Once "authResult" is present the whole block is required: "agreements.changed",
				// "agreements.agreement" with term, termUrl, location, locationUrl and
				// dtAgreement, and the top-level "checkEnv". A missing key throws, so the method
				// returns false with the earlier fields already set.
				if(jObject.has(_PARSE.AUTHRESULT)){
					// The value is fetched as a string and then parsed, so both 3 and "3" in the
					// reply give 3.
					setAuthResult(Integer.parseInt(jObject.getString(_PARSE.AUTHRESULT)));
					
					JSONObject agreementsObj;
					JSONObject agreementObj;
					
					agreementsObj = jObject.getJSONObject(_PARSE.DIR_AGREEMENTS);
					setAgreements_changed(agreementsObj.getBoolean(_PARSE.AGREEMENTS_CHANGED));
					agreementObj = agreementsObj.getJSONObject(_PARSE.AGREEMENTS_DIR_AGREEMENT);
					setAgreements_e_term(agreementObj.getBoolean(_PARSE.AGREEMENTS_DIR_AGREEMENT_TERM));
					setAgreements_e_termUrl(agreementObj.getString(_PARSE.AGREEMENTS_DIR_AGREEMENT_TERM_URL));
					setAgreements_e_location(agreementObj.getBoolean(_PARSE.AGREEMENTS_DIR_AGREEMENT_LOCATION));
					setAgreements_e_locationUrl(agreementObj.getString(_PARSE.AGREEMENTS_DIR_AGREEMENT_LOCATION_URL));
					setAgreements_e_dtAgreement(agreementObj.getString(_PARSE.AGREEMENTS_DIR_AGREEMENT_DT_AGREEMENT));	
					
					setCheckEnv(jObject.getBoolean(_PARSE.CHECK_ENV));
				}
				
				return true;
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	public ResultValue getResponseResult(){
			return mResult;
	}

	public int getAuthResult() {
		return authResult;
	}

	public boolean isAgreements_changed() {
		return agreements_changed;
	}

	public boolean isAgreements_e_term() {
		return agreements_e_term;
	}

	public String getAgreements_e_termUrl() {
		return agreements_e_termUrl;
	}
	
	public String getAgreements_e_locationUrl() {
		return agreements_e_locationUrl;
	}

	public boolean isAgreements_e_location() {
		return agreements_e_location;
	}

	public String getAgreements_e_dtAgreement() {
		return agreements_e_dtAgreement;
	}
	
	public boolean isCheckEnv() {
		return checkEnv;
	}

	public void setAuthResult(int authResult) {
		this.authResult = authResult;
	}

	public void setResponseInfo(ResultValue tResultValue){
			this.mResult = tResultValue;
	}
	
	public void setAgreements_changed(boolean agreements_changed) {
		this.agreements_changed = agreements_changed;
	}

	public void setAgreements_e_term(boolean agreements_e_term) {
		this.agreements_e_term = agreements_e_term;
	}

	public void setAgreements_e_termUrl(String agreements_e_termUrl) {
		this.agreements_e_termUrl = agreements_e_termUrl;
	}
	
	public void setAgreements_e_locationUrl(String agreements_e_locationUrl) {
		this.agreements_e_locationUrl = agreements_e_locationUrl;
	}

	public void setAgreements_e_location(boolean agreements_e_location) {
		this.agreements_e_location = agreements_e_location;
	}

	public void setAgreements_e_dtAgreement(String agreements_e_dtAgreement) {
		this.agreements_e_dtAgreement = agreements_e_dtAgreement;
	}
	
	public void setCheckEnv(boolean checkEnv) {
		this.checkEnv = checkEnv;
	}
}
