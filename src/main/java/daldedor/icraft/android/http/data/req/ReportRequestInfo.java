/*
 * Gathers a user report, its contact and purchase details, the scanned tag data and a GPS
 * position, and turns them into one JSON request body. Callers set the fields through the setters
 * and then call getJSONObject. That method writes push token, type, content, email and barcode at
 * the top level and nests messageInfo, tagInfo and gps objects keyed by _PARSE. _FILED_ENUM lists
 * the int codes meant for the report type, message category and tag type fields, but the setters
 * accept any int.
 */
package daldedor.icraft.android.http.data.req;

import daldedor.icraft.android.utill.DLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportRequestInfo {

	/**
	 * The tag is taken from AuthRequestInfo, so this class's log lines appear under that class
	 * name.
	 */
	private static final String TAG = AuthRequestInfo.class.getSimpleName();
	
	private String pushToken;
	/**
	 * Report kind, meant to be one of the REPORT_TYPE_ codes 0 to 3; when unset it defaults to 0,
	 * REPORT_TYPE_INFORMARION.
	 */
	private int type; 
	private String content;
	private String email;
	
	/**
	 * Defaults to 0, which is none of the MESSAGE_CATEGODY_ codes 1 to 3.
	 */
	private int messageInfo_category;
	private String messageInfo_contact;
	private String messageInfo_purchasePlace;
	private String messageInfo_purchaseDate;
	private String barcode;
	
	/**
	 * Tag type uses the same 0, 1, 2 scheme as HolotagResResultInfo's type field: holo, holo with
	 * barcode, and holo with hybrid.
	 */
	private int tagInfo_type;
	private String tagInfo_companyCode;
	private String tagInfo_holotagCode;
	private String tagInfo_holotagVersion;
	private String tagInfo_resolution;
	/**
	 * Sent inside tagInfo under the "hybridCode" key.
	 */
	private String tagInfo_PaperCode;
	
    private double mLatitude;
    private double mLongitude;
    
	public class _FILED_ENUM {
		public static final int REPORT_TYPE_INFORMARION = 0;
		public static final int REPORT_TYPE_REPORT_TERMINATION_OF_A_TERM = 1;
		public static final int REPORT_TYPE_SHARE = 2;
		public static final int REPORT_TYPE_REPORT_NOT_ACTIVE = 3;  
		
		public static final int MESSAGE_CATEGODY_01 = 1; 
		public static final int MESSAGE_CATEGODY_02 = 2; 
		public static final int MESSAGE_CATEGODY_03 = 3; 
		
		public static final int TAGTYPE_HOLO = 0; 
		public static final int TAGTYPE_HOLO_BARCODE = 1; 
		public static final int TAGTYPE_HOLO_HYBRID = 2; 
	}
	
	/**
	 * Key names for getJSONObject. "type" is used twice: once for the report type at the top level
	 * and once for the tag type inside tagInfo. Because they sit in different objects, the two
	 * never collide.
	 */
	public class _PARSE {
		public static final String DEVICE_PUSHTOKEN = "pushToken"; 
		public static final String REPORT_TYPE = "type";
		public static final String REPORT_CONTENT = "content";
		public static final String EMAIL = "email";
		
		public static final String DIR_MESSAGE_INFO = "messageInfo";
		public static final String MESSAGE_INFO_CATEGORY = "category";
		public static final String MESSAGE_INFO_CONTACT = "contact";
		public static final String MESSAGE_INFO_PURCHASEPLACE = "purchasePlace";
		public static final String MESSAGE_INFO_PURCHASEDATE = "purchaseDate";
		/**
		 * Listed with the message info keys, but getJSONObject writes barcode at the top level,
		 * not inside messageInfo.
		 */
		public static final String BARCODE = "barcode";
		
		public static final String DIR_TAG_INFO = "tagInfo";  
		public static final String TAG_INFO_TYPE = "type";
		public static final String TAG_INFO_COMPANY_CODE = "companyCode";
		public static final String TAG_INFO_HOLOTAG_CODE = "holotagCode";
		public static final String TAG_INFO_HOLOTAG_VERSION = "holotagVersion";
		public static final String TAG_INFO_RESOLUTION = "resolution";
		public static final String TAG_INFO_PAPER_CODE = "hybridCode";
		
		public static final String DIR_GPS = "gps"; 
		public static final String GPS_LATITUDE = "latitude"; 
		public static final String GPS_LONGITUDE = "longitude";
	}
	
	public ReportRequestInfo() {}
	
	/**
	 * Produces, for example, {"pushToken":…, "type":1, "content":…, "email":…,
	 * "messageInfo":{"category":2,…}, "barcode":…, "tagInfo":{"type":0,…},
	 * "gps":{"latitude":1.5,"longitude":2.5}}. Each sub-object is filled before it is attached. A
	 * NaN or infinite coordinate makes org.json throw, so gps is left off. With org.json, null
	 * strings are dropped as keys.
	 */
	public JSONObject getJSONObject() {
		JSONObject tReport_obj = new JSONObject();
		
		try {
			tReport_obj.put(_PARSE.DEVICE_PUSHTOKEN, this.pushToken);
			tReport_obj.put(_PARSE.REPORT_TYPE, this.type);
			tReport_obj.put(_PARSE.REPORT_CONTENT, this.content);
			tReport_obj.put(_PARSE.EMAIL, this.email);
			
			JSONObject messageInfo = new JSONObject();
			messageInfo.put(_PARSE.MESSAGE_INFO_CATEGORY, this.messageInfo_category);
			messageInfo.put(_PARSE.MESSAGE_INFO_CONTACT, this.messageInfo_contact);
			messageInfo.put(_PARSE.MESSAGE_INFO_PURCHASEPLACE, this.messageInfo_purchasePlace);
			messageInfo.put(_PARSE.MESSAGE_INFO_PURCHASEDATE, this.messageInfo_purchaseDate);
			tReport_obj.put(_PARSE.DIR_MESSAGE_INFO, messageInfo);
			
			tReport_obj.put(_PARSE.BARCODE, this.barcode);
			
			JSONObject tagInfo = new JSONObject();
			tagInfo.put(_PARSE.TAG_INFO_TYPE, this.tagInfo_type);
			tagInfo.put(_PARSE.TAG_INFO_COMPANY_CODE, this.tagInfo_companyCode);
			tagInfo.put(_PARSE.TAG_INFO_HOLOTAG_CODE, this.tagInfo_holotagCode);
			tagInfo.put(_PARSE.TAG_INFO_HOLOTAG_VERSION, this.tagInfo_holotagVersion);
			tagInfo.put(_PARSE.TAG_INFO_RESOLUTION, this.tagInfo_resolution);
			tagInfo.put(_PARSE.TAG_INFO_PAPER_CODE, this.tagInfo_PaperCode);
			tReport_obj.put(_PARSE.DIR_TAG_INFO, tagInfo);
			
			JSONObject gpsObj = new JSONObject();
			gpsObj.put(_PARSE.GPS_LATITUDE, this.mLatitude);
			gpsObj.put(_PARSE.GPS_LONGITUDE, this.mLongitude);
			tReport_obj.put(_PARSE.DIR_GPS, gpsObj);
			
			DLog.d(TAG, "Report DATA request = " + tReport_obj.toString());
			
		} catch (JSONException e) {
			DLog.d(TAG, "JSON Request Exception = " + e.toString());
		}
		
		return tReport_obj;
	}
	
	public String getPushToken() {
		return this.pushToken;
	}
	
	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getMessageInfoCategory() {
		return messageInfo_category;
	}

	public void setMessageInfoCategory(int messageInfo_category) {
		this.messageInfo_category = messageInfo_category;
	}

	public String getMessageInfoContact() {
		return messageInfo_contact;
	}

	public void setMessageInfoContact(String messageInfo_contact) {
		this.messageInfo_contact = messageInfo_contact;
	}

	public String getMessageInfoPurchasePlace() {
		return messageInfo_purchasePlace;
	}

	public void setMessageInfoPurchasePlace(String messageInfo_purchasePlace) {
		this.messageInfo_purchasePlace = messageInfo_purchasePlace;
	}

	public String getMessageInfoPurchaseDate() {
		return messageInfo_purchaseDate;
	}

	public void setMessageInfoPurchaseDate(String messageInfo_purchaseDate) {
		this.messageInfo_purchaseDate = messageInfo_purchaseDate;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public int getTagInfoType() {
		return tagInfo_type;
	}

	public void setTagInfoType(int tagInfo_type) {
		this.tagInfo_type = tagInfo_type;
	}

	public String getTagInfoCompanyCode() {
		return tagInfo_companyCode;
	}

	public void setTagInfoCompanyCode(String tagInfo_companyCode) {
		this.tagInfo_companyCode = tagInfo_companyCode;
	}

	public String getTagInfoHolotagCode() {
		return tagInfo_holotagCode;
	}

	public void setTagInfoHolotagCode(String tagInfo_holotagCode) {
		this.tagInfo_holotagCode = tagInfo_holotagCode;
	}

	public String getTagInfoHolotagVersion() {
		return tagInfo_holotagVersion;
	}

	public void setTagInfoHolotagVersion(String tagInfo_holotagVersion) {
		this.tagInfo_holotagVersion = tagInfo_holotagVersion;
	}

	public String getTagInfoResolution() {
		return tagInfo_resolution;
	}

	public void setTagInfoResolution(String tagInfo_resolution) {
		this.tagInfo_resolution = tagInfo_resolution;
	}
	
	public String getTagInfo_PaperCode() {
		return this.tagInfo_PaperCode;
	}
	
	public void setTagInfo_PaperCode(String tagInfo_PaperCode) {
		this.tagInfo_PaperCode = tagInfo_PaperCode;
	}
	
	/**
	 * The position accessors keep the m prefix in their names (getmLatitude, setmLongitude),
	 * unlike CertRequestInfo's getLatitude; callers must use these exact names.
	 */
	public double getmLatitude() {
		return mLatitude;
	}

	public void setmLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}

	public double getmLongitude() {
		return mLongitude;
	}

	public void setmLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}

}
