/*
 * Parses a certification reply into a ResultValue, the certification outcome and optional company
 * details in Korean, English and Chinese. The object can also travel between Android components as
 * a Parcelable. parseJSON fills the fields from text, while writeToParcel and the Parcel
 * constructor move them in one fixed order that both sides share.
 */
package daldedor.icraft.android.http.data.resp;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CertResponseData implements Parcelable {
	private static final String TAG = CertResponseData.class.getSimpleName();
		
	/**
	 * Empty object whose fields stay at their defaults until parseJSON or the setters fill them.
	 */
	public CertResponseData(){
		
	}
	
	/**
	 * Restores a copy written by writeToParcel; CREATOR calls it.
	 */
	public CertResponseData(Parcel in){
		readFromParcel(in);
	}
	
	/**
	 * Required by the Parcelable contract so Android can rebuild single instances and arrays of
	 * this type from a Parcel.
	 */
	public static final Parcelable.Creator<CertResponseData> CREATOR =
    		new Parcelable.Creator<CertResponseData>() {
      	@Override
      	public CertResponseData createFromParcel(Parcel in) {
          return new CertResponseData(in);
      	}
    	
      	@Override
      	public CertResponseData[] newArray(int size) {
          return new CertResponseData[size];
      	}
	};
		
	/**
	 * DIR_RESULT and CERT_RESULT share the key "result" but are looked up at different levels: the
	 * top-level status object, and the integer inside "certification".
	 */
	public class _PARSE {
		public static final String DIR_RESULT 	= "result";
		public static final String DIR_CERTIFICATION = "certification";
		public static final String CERT_RESULT 	= "result";
		public static final String CERT_RESULT_DETAIL 	= "resultDetail";
		public static final String CERT_SCORE 	= "score";
		public static final String CERT_MSG 	= "msg";
		public static final String DIR_COMPANY 	= "company";
		public static final String COMPANY_CI 	= "ci";
		public static final String COMPANY_URL 	= "url";
		public static final String COMPANY_DIR_KR = "kr";
		public static final String COMPANY_DIR_EN = "en";
		public static final String COMPANY_DIR_ZH = "zh";
		public static final String COMPABY_LAN_NAME = "name";
		public static final String COMPABY_LAN_DESC = "description";
	}
	
	/**
	 * Null until parsing reaches "result", or after reading a Parcel that was written while it was
	 * null.
	 */
	private ResultValue			mResult = null;
	
	private int					cert_result;
	private int					cert_resultDetail;
	private double					cert_score;
	private String				cert_msg;
	private String				company_ci;
	private String				company_url;
	private String				company_kr_name;
	private String				company_kr_desc;
	private String				company_en_name;
	private String				company_en_desc;
	private String				company_zh_name;
	private String				company_zh_desc;
	
	
	/**
	 * Returns true when the text parsed, and false for null input or any JSONException. "result"
	 * is required, while "certification" and "company" are each read only when present and not
	 * JSON null. The fields of a skipped block keep their earlier values.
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
				mResult = tResultValue;
				
				tResultValue.parseJSON(tResultObj);
				
				// Inside the block all four keys are required. For example
				// {"result":1,"resultDetail":0,"score":87.5,"msg":"ok"} sets 1, 0, 87.5 and "ok",
				// but a missing "msg" throws after the first three are stored.
				if(!jObject.isNull(_PARSE.DIR_CERTIFICATION)){
					JSONObject certfication_Obj = jObject.getJSONObject(_PARSE.DIR_CERTIFICATION);
					
					setCertResult(certfication_Obj.getInt(_PARSE.CERT_RESULT));
					setCertResultDetail(certfication_Obj.getInt(_PARSE.CERT_RESULT_DETAIL));
					setCertScore(certfication_Obj.getDouble(_PARSE.CERT_SCORE));
					setCertMsg(certfication_Obj.getString(_PARSE.CERT_MSG));
				}
				
				// "ci" and "url" are required once "company" is present; each language block is
				// optional but needs both "name" and "description" when it appears.
				if(!jObject.isNull(_PARSE.DIR_COMPANY)){
					JSONObject company_Obj = jObject.getJSONObject(_PARSE.DIR_COMPANY);
					
					setCompanyCI(company_Obj.getString(_PARSE.COMPANY_CI));
					setCompanyUrl(company_Obj.getString(_PARSE.COMPANY_URL));
					
					JSONObject lan_desc_Obj;
					// The three language blocks are read independently, so a reply with only "en"
					// leaves the Korean and Chinese fields as they were.
					if(!company_Obj.isNull(_PARSE.COMPANY_DIR_KR)){
						lan_desc_Obj = company_Obj.getJSONObject(_PARSE.COMPANY_DIR_KR);
						
						company_kr_name = lan_desc_Obj.getString(_PARSE.COMPABY_LAN_NAME);
						company_kr_desc = lan_desc_Obj.getString(_PARSE.COMPABY_LAN_DESC);
					}
					
					if(!company_Obj.isNull(_PARSE.COMPANY_DIR_EN)){
						lan_desc_Obj = company_Obj.getJSONObject(_PARSE.COMPANY_DIR_EN);
						
						company_en_name = lan_desc_Obj.getString(_PARSE.COMPABY_LAN_NAME);
						company_en_desc = lan_desc_Obj.getString(_PARSE.COMPABY_LAN_DESC);
					}
					
					if(!company_Obj.isNull(_PARSE.COMPANY_DIR_ZH)){
						lan_desc_Obj = company_Obj.getJSONObject(_PARSE.COMPANY_DIR_ZH);
						
						company_zh_name = lan_desc_Obj.getString(_PARSE.COMPABY_LAN_NAME);
						company_zh_desc = lan_desc_Obj.getString(_PARSE.COMPABY_LAN_DESC);
					}
				}

				return true;
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		return false;
	}

	public ResultValue getResponseResult() {
		return mResult;
	}
	
	public int getCertResult() {
		return cert_result;
	}
	public void setCertResult(int cert_result) {
		this.cert_result = cert_result;
	}
	public int getCertResultDetail() {
		return cert_resultDetail;
	}
	public void setCertResultDetail(int cert_resultDetail) {
		this.cert_resultDetail = cert_resultDetail;
	}
	public double getCertScore() {
		return cert_score;
	}
	public void setCertScore(double cert_score) {
		this.cert_score = cert_score;
	}
	public String getCertMsg() {
		return cert_msg;
	}
	public void setCertMsg(String cert_msg) {
		this.cert_msg = cert_msg;
	}
	public String getCompanyCI() {
		return company_ci;
	}
	public void setCompanyCI(String company_ci) {
		this.company_ci = company_ci;
	}
	public String getCompanyUrl() {
		return company_url;
	}
	public void setCompanyUrl(String company_url) {
		this.company_url = company_url;
	}
	public String getCompanyKR_Name() {
		return company_kr_name;
	}
	public void setCompanyKR_Name(String company_kr_name) {
		this.company_kr_name = company_kr_name;
	}
	public String getCompanyKR_Desc() {
		return company_kr_desc;
	}
	public void setCompanyKR_Desc(String company_kr_desc) {
		this.company_kr_desc = company_kr_desc;
	}
	public String getCompanyEN_Name() {
		return company_en_name;
	}
	public void setCompanyEN_Name(String company_en_name) {
		this.company_en_name = company_en_name;
	}
	public String getCompanyEN_Desc() {
		return company_en_desc;
	}
	public void setCompanyEN_Desc(String company_en_desc) {
		this.company_en_desc = company_en_desc;
	}
	public String getCompanyZH_Name() {
		return company_zh_name;
	}
	public void setCompanyZH_Name(String company_zh_name) {
		this.company_zh_name = company_zh_name;
	}
	public String getCompanyZH_Desc() {
		return company_zh_desc;
	}
	public void setCompanyZH_Desc(String company_zh_desc) {
		this.company_zh_desc = company_zh_desc;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mResult, flags);
		
		dest.writeInt(cert_result);
		dest.writeInt(cert_resultDetail);
		dest.writeDouble(cert_score);
		dest.writeString(cert_msg);
		dest.writeString(company_ci);
		dest.writeString(company_url);
		dest.writeString(company_kr_name);
		dest.writeString(company_kr_desc);
		dest.writeString(company_en_name);
		dest.writeString(company_en_desc);
		dest.writeString(company_zh_name);
		dest.writeString(company_zh_desc);
	}

	private void readFromParcel(Parcel in){
		// ResultValue's class loader is passed so the nested Parcelable's class can be resolved
		// when the Parcel is unmarshalled.
		mResult = in.readParcelable(ResultValue.class.getClassLoader());
		
		cert_result = in.readInt();
		cert_resultDetail = in.readInt();
		cert_score = in.readDouble();
		cert_msg = in.readString();
		company_ci = in.readString();
		company_url = in.readString();
		company_kr_name = in.readString();
		company_kr_desc = in.readString();
		company_en_name = in.readString();
		company_en_desc = in.readString();
		company_zh_name = in.readString();
		company_zh_desc = in.readString();
	}
}
