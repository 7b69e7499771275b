/*
 * Wraps one device identifier into the request body {"pushToken": id}.
 */
package daldedor.icraft.android.http.data.req;

import daldedor.icraft.android.utill.DLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHistoryRequestInfo {
	private static final String TAG = ImageResRequestInfo.class.getSimpleName();
		
	public class _PARSE {
		public static final String PUSH_TOKEN 	= "pushToken";
	}
	
	String					mDevId;
	
	/**
	 * Makes a new object on each call and logs it at debug level. A null id gives an empty object,
	 * and on a JSONException the object is returned anyway.
	 */
	public JSONObject getJSONObject(){
		JSONObject tServiceHistory_obj = new JSONObject();
		try{
			tServiceHistory_obj.put(_PARSE.PUSH_TOKEN, mDevId);
			DLog.d(TAG, "Auth DATA request = " + tServiceHistory_obj.toString());
		}catch(JSONException e){
			DLog.d(TAG, "JSON Request Exception = " + e.toString());
		}
		
		return tServiceHistory_obj;
	}
	
	public String getDeviceId(){
		return mDevId;
	}
	
	public void setDeviceId(String id){
		mDevId = id;
	}
}
