/*
 * Holds the app code, device id, resolution and version for an image resource request and turns
 * them into a flat JSON object in getJSONObject. The fields are set through the setters before
 * that call, and each call builds a new object.
 */
package daldedor.icraft.android.http.data.req;

import daldedor.icraft.android.utill.DLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageResRequestInfo {

	private static final String TAG = ImageResRequestInfo.class.getSimpleName();
	
	private String mAppCode;
	private String mDevId;
	private String mResolution;
	private String mVersion;
	
	
	public class _PARSE {
        public static final String APP_CODE = "appCode";
        public static final String PUSH_TOKEN = "pushToken"; 
        public static final String DEVICE_RESOLUTION = "resolution"; 
        public static final String VERSION = "version"; 
	}
	
	public ImageResRequestInfo() {
	}
	
	public JSONObject getJSONObject() {
		JSONObject tImageRes_obj = new JSONObject();
		try {
			tImageRes_obj.put(_PARSE.APP_CODE, this.mAppCode);
			// The value from setDeviceId is sent under PUSH_TOKEN, so the server receives it as
			// "pushToken".
			tImageRes_obj.put(_PARSE.PUSH_TOKEN, this.mDevId);
			tImageRes_obj.put(_PARSE.DEVICE_RESOLUTION, this.mResolution);
			tImageRes_obj.put(_PARSE.VERSION, this.mVersion);

			DLog.d(TAG, "Auth DATA request = " + tImageRes_obj.toString());
			
		} catch (JSONException e) {
			DLog.d(TAG, "JSON Request Exception = " + e.toString());
		}
		
		return tImageRes_obj;
	}
	
	public String getAppCode() {
        return this.mAppCode;
    }
    public void setAppCode(String code) {
    	mAppCode = code;
    }
    
    public String getDeviceId() {
        return this.mDevId;
    }
    public void setDeviceId(String id) {
    	mDevId = id;
    }
    
    public String getResolution() {
    	return this.mResolution;
    }
    public void setResolution(String resolution) {
    	mResolution = resolution;
    }
    
    public String getVersion() {
    	return this.mVersion;
    }
    public void setVersion(String version) {
    	mVersion = version;
    }
}
