/*
 * Holds a push token and two agreement flags set by the caller, and turns them into a request body
 * of the form {"pushToken": id, "agreements": {"term": t, "location": l}}.
 */
package daldedor.icraft.android.http.data.req;

import daldedor.icraft.android.utill.DLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAgreeRequestInfo {
	private static final String TAG = ServiceAgreeRequestInfo.class.getSimpleName();
		
	public class _PARSE {
		public static final String PUSH_TOKEN 	= "pushToken";
		public static final String DIR_AGREEMENTS 	= "agreements";
		public static final String TERM		= "term";
		public static final String LOCATION		= "location";
	}
	
	String				mDevId;
	Boolean				mAgreeTerm;
	Boolean				mAgreeLocation;
	
	/**
	 * Builds a fresh object from the current fields on each call, and a null field leaves its key
	 * out. The finished body, token included, goes to the debug log. If a put throws, the partly
	 * built object is still returned.
	 */
	public JSONObject getJSONObject(){
		JSONObject jObject = new JSONObject();
		JSONObject aObject = new JSONObject();
		try{
			jObject.put(_PARSE.PUSH_TOKEN, mDevId);
			
			aObject.put(_PARSE.TERM, mAgreeTerm);
			aObject.put(_PARSE.LOCATION, mAgreeLocation);
			
			jObject.put(_PARSE.DIR_AGREEMENTS, aObject);
			
			DLog.d(TAG, "Agree DATA request = " + jObject.toString());
		}catch(JSONException e){
			DLog.d(TAG, "JSON Request Exception = " + e.toString());
		}
		
		return jObject;
	}
	
	public String getDeviceId(){
		return mDevId;
	}
	
	public Boolean getTerm(){
		return mAgreeTerm;
	}
	
	public Boolean getLocation(){
		return mAgreeLocation;
	}
	
	public void setDeviceId(String id){
		mDevId = id;
	}
	
	public void setTerm(Boolean term){
		mAgreeTerm = term;
	}
	
	public void setLocation(Boolean locaton){
		mAgreeLocation = locaton;
	}
}
