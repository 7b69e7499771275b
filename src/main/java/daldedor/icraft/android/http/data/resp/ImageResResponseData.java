/*
 * Parses an image-resource reply into a ResultValue plus the code of one domain and the attributes
 * of one image under it. Callers run parseJSON and then read the getters. Each level is read as a
 * single nested object, domains.domain and images.image, never as an array.
 */
package daldedor.icraft.android.http.data.resp;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageResResponseData {
	private static final String TAG = ImageResResponseData.class.getSimpleName();
		
	public class _PARSE {
		public static final String DIR_RESULT 	= "result";
		public static final String DIR_DOMAINS 	= "domains";
		public static final String DOMAINS_DIR_DOMAIN 	= "domain";
		public static final String DOMAIN_CODE 	= "code";
		public static final String DOMAIN_DIR_IMAGES 	= "images";
		public static final String IMAGES_DIR_IMAGE = "image";
		public static final String IMAGE_TYPE 	= "type";
		public static final String IMAGE_RESOLTION 	= "resolution";
		public static final String IMAGE_VERSION 	= "version";
		public static final String IMAGE_URL 	= "url";
		public static final String IMAGE_SIZE 	= "size";
		
	}
	
	/**
	 * Null until parseJSON reaches the "result" object.
	 */
	private ResultValue			mResult = null;
	
	private String				mDomainCode;
	
	private int					mImageType;
	private String				mImageResolution;
	private String				mImageVer;
	private String				mImageUrl;
	private int					mImageSize;
	
	/**
	 * Returns true when the text parsed, and false for null input or a JSONException. "result" is
	 * required and stored before its contents are parsed. The domain path is read only when
	 * "domains" is present and not JSON null; otherwise the domain and image fields keep their
	 * earlier values.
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
				
				if(!jObject.isNull(_PARSE.DIR_DOMAINS)){
					JSONObject DomainObj;
					JSONObject ImageObj;
					JSONObject sImageObj;
					
					// One variable is reused as the parse descends, so after these two lines it
					// holds the inner "domain" object of {"domains":{"domain":{"code":...,
					// "images":{"image":{...}}}}}.
					DomainObj = jObject.getJSONObject(_PARSE.DIR_DOMAINS);
					DomainObj = DomainObj.getJSONObject(_PARSE.DOMAINS_DIR_DOMAIN);
					mDomainCode = DomainObj.getString(_PARSE.DOMAIN_CODE);
					
					ImageObj = DomainObj.getJSONObject(_PARSE.DOMAIN_DIR_IMAGES);
					// All five image keys are required; a missing one throws, leaving the keys
					// read before it stored while the method returns false.
					sImageObj = ImageObj.getJSONObject(_PARSE.IMAGES_DIR_IMAGE);
					mImageType = sImageObj.getInt(_PARSE.IMAGE_TYPE);
					mImageResolution = sImageObj.getString(_PARSE.IMAGE_RESOLTION);
					mImageVer = sImageObj.getString(_PARSE.IMAGE_VERSION);
					mImageUrl = sImageObj.getString(_PARSE.IMAGE_URL);
					mImageSize = sImageObj.getInt(_PARSE.IMAGE_SIZE);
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
	
	public String getDomainCode() {
		return mDomainCode;
	}

	public void setDomainCode(String mDomainCode) {
		this.mDomainCode = mDomainCode;
	}

	public int getImageType() {
		return mImageType;
	}

	public void setImageType(int mImageType) {
		this.mImageType = mImageType;
	}

	public String getImageResolution() {
		return mImageResolution;
	}

	public void setImageResolution(String mImageResolution) {
		this.mImageResolution = mImageResolution;
	}

	public String getImageVersion() {
		return mImageVer;
	}

	public void setImageVersion(String mImageVer) {
		this.mImageVer = mImageVer;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}

	public int getImageSize() {
		return mImageSize;
	}

	public void setImageSize(int mImageSize) {
		this.mImageSize = mImageSize;
	}
}
