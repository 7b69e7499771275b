/*
 * Holds the app, OS and device details for an auth request and turns them into a JSON body.
 * Callers fill the fields through the setters and then call getJSONObject. That method writes the
 * app fields at the top level, nests the OS fields under "os" and nests the device fields under
 * "device", using the key names in _PARSE. _FILED_ENUM gives the int and string codes expected for
 * the OS type, tag type and language fields, but nothing here checks that a set value is one of
 * them.
 */
package daldedor.icraft.android.http.data.req;

import daldedor.icraft.android.utill.DLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequestInfo {

	private static final String TAG = AuthRequestInfo.class.getSimpleName();
	
	private String appCode;
	private String appVersion;
	private String appTagType;
	
	private int os_type;
	private String os_version;
	
	private String device_model;
	private String device_push_token;
	private String device_resolution;
	
	/**
	 * Int fields default to 0 when never set. For this field 0 is LANGUAGE_CODE_KR, so a request
	 * that never sets it still reports the kr code. os_type also defaults to 0, which matches no
	 * OS_TYPE_ value.
	 */
	private int device_lanuage_code;
	private String device_language;
	
	
	/**
	 * JSON key names used by getJSONObject. OS_TYPE and OS_VERSION are written inside the DIR_OS
	 * object, and the DEVICE_ keys inside the DIR_DEVICE object.
	 */
	public class _PARSE {
		public static final String APP_CODE = "appCode"; 
		public static final String APP_VERSION = "appVersion";
		public static final String APP_TAGTYPE = "appTagType"; 
		
		public static final String DIR_OS = "os";  
		public static final String OS_TYPE = "type"; 
		public static final String OS_VERSION = "version"; 
		
		public static final String DIR_DEVICE = "device"; 
		public static final String DEVICE_MODEL = "model"; 
		public static final String DEVICE_PUSHTOKEN = "pushToken"; 
		public static final String DEVICE_RESOLUTION = "resolution";
		public static final String DEVICE_LAN_CODE = "languageCode";
		public static final String DEVICE_LAN = "language";
	}
	
	/**
	 * Codes meant for the typed fields: OS_TYPE_ values for setOS_Type, APP_TAGTYPE_ values for
	 * setAppTagType, and LANGUAGE_CODE_ ints for setDeviceLanuageCode with the matching
	 * LANGUAGE_CODE_STR_ strings for setDeviceLanguage.
	 */
	public class _FILED_ENUM {
		public static final int OS_TYPE_IOS = 10; 
		public static final int OS_TYPE_ANDROID = 20; 
		public static final int OS_TYPE_ETC = 99; 
		
		public static final String APP_TAGTYPE_HYBRID = "Y"; 
		public static final String APP_TAGTYPE_HOLO = "H";
		
		public static final int LANGUAGE_CODE_KR  = 0;
		public static final String LANGUAGE_CODE_STR_KR  = "kr";
		
		public static final int LANGUAGE_CODE_EN  = 1;
		public static final String LANGUAGE_CODE_STR_EN  = "en";
		
		public static final int LANGUAGE_CODE_ZH  = 2;
		public static final String LANGUAGE_CODE_STR_ZH  = "zh";
		
		public static final int LANGUAGE_CODE_ETC  = 99;		
	}
	
	public AuthRequestInfo() {}
	
	
	/**
	 * Builds a fresh object on each call, so setter calls made afterwards show up only in later
	 * results. For example, os_type 20 with os_version "9" gives "os":{"type":20,"version":"9"}.
	 * With the platform org.json, putting a null String removes the key, so fields left unset are
	 * omitted rather than sent as null.
	 */
	public JSONObject getJSONObject() {
		JSONObject tAuth_obj = new JSONObject();
		
		try {
			tAuth_obj.put(_PARSE.APP_CODE, this.appCode);
			tAuth_obj.put(_PARSE.APP_VERSION, this.appVersion);
			tAuth_obj.put(_PARSE.APP_TAGTYPE, this.appTagType);
			
			JSONObject tOs_Info_obj = new JSONObject();
			tOs_Info_obj.put(_PARSE.OS_TYPE, this.os_type);
			tOs_Info_obj.put(_PARSE.OS_VERSION, this.os_version);
			tAuth_obj.put(_PARSE.DIR_OS, tOs_Info_obj);
			
			JSONObject tDevice_Obj = new JSONObject();
			tDevice_Obj.put(_PARSE.DEVICE_MODEL, this.device_model);
			tDevice_Obj.put(_PARSE.DEVICE_PUSHTOKEN, this.device_push_token);
			tDevice_Obj.put(_PARSE.DEVICE_RESOLUTION, this.device_resolution);
			tDevice_Obj.put(_PARSE.DEVICE_LAN_CODE, this.device_lanuage_code);
			tDevice_Obj.put(_PARSE.DEVICE_LAN, this.device_language);
			tAuth_obj.put(_PARSE.DIR_DEVICE, tDevice_Obj);

			DLog.d(TAG, "Auth DATA request = " + tAuth_obj.toString());
			
		} catch (JSONException e) {
			DLog.d(TAG, "JSON Request Exception = " + e.toString());
		}
		
		return tAuth_obj;
	}
	
	public String getAppCode() {
		return this.appCode;
	}
	
	public String getAppVersion() {
		return this.appVersion;
	}

	public String getAppTagType() {
		return this.appTagType;
	}
	
	public int getOS_Type() {
		return this.os_type;
	}
	
	public String getOS_Version() {
		return this.os_version;
	}
	
	public String getDeviceModel() {
		return this.device_model;
	}
	
	public String getDevicePushToken() {
		return this.device_push_token;
	}
	
	public String getDeviceResolution() {
		return this.device_resolution;
	}
	
	public int getDeviceLanuageCode() {
		return this.device_lanuage_code;
	}
	
	public String getDeviceLanguage() {
		return this.device_language;
	}
	
	
	
	
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}
	
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	
	public void setAppTagType(String appTagType) {
		this.appTagType = appTagType;		
	}
	
	public void setOS_Type(int os_type) {
		this.os_type = os_type;
	}
	
	public void setOS_Version(String os_version) {
		this.os_version = os_version;
	}
	
	public void setDeviceModel(String device_model) {
		this.device_model = device_model;
	}
	
	public void setDevicePushToken(String device_push_token) {
		this.device_push_token = device_push_token;
	}
	
	public void setDeviceResolution(String device_resolution) {
		this.device_resolution = device_resolution;		
	}
	
	public void setDeviceLanuageCode(int device_lanuage_code) {
		this.device_lanuage_code = device_lanuage_code;		
	}
	
	public void setDeviceLanguage(String device_language) {
		this.device_language = device_language;		
	}
	
}
