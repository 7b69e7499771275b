/*
 * Carries the result of one certification attempt (result codes, message, code and score), the try
 * count, the device push token and a GPS position. It can pass between Android components as a
 * Parcelable. writeToParcel and readFromParcel move the nine fields in one fixed order, and the
 * Parcel constructor used by CREATOR relies on that order. getJSONObject builds the request body
 * with the push token at the top level and certification, action and gps sub-objects keyed by
 * _PARSE.
 */
package daldedor.icraft.android.http.data.req;

import android.os.Parcel;
import android.os.Parcelable;

import daldedor.icraft.android.utill.DLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CertRequestInfo implements Parcelable {

	private static final String TAG = CertRequestInfo.class.getSimpleName();
	
	/**
	 * Sent under the pushToken key and written first to the Parcel.
	 */
	private String puchToken;
	
	private int result;
	private int resultDatil;
	private String msg;
	private String paperDataCode;
	private double score;	
	
	private int tryTime;
	
	private double mLatitude;
	private double mLongitude;
	
	/**
	 * Key names for getJSONObject. CERT_PAPER_CODE writes paperDataCode under "hybridCode".
	 */
	public class _PARSE {
		public static final String DEVICE_PUSHTOKEN = "pushToken"; 
		
		public static final String DIR_CERTIFICATION = "certification"; 
		public static final String CERT_RESULT = "result"; 
		public static final String CERT_RESULT_DETAIL = "resultDetail";
		public static final String CERT_MSG = "msg";
		public static final String CERT_PAPER_CODE = "hybridCode";
		public static final String CERT_SCORE = "score";
		
		public static final String DIR_ACTION = "action"; 
		public static final String ACTION_TRY_TIME = "tryTime"; 
		
		public static final String DIR_GPS = "gps"; 
		public static final String GPS_LATITUDE = "latitude"; 
		public static final String GPS_LONGITUDE = "longitude";
	}
	
	public CertRequestInfo() {}
	
	/**
	 * All fields are filled by readFromParcel, so this only works on a Parcel written by
	 * writeToParcel.
	 */
	public CertRequestInfo(Parcel in) {
		readFromParcel(in);
	}
	
	public static final Parcelable.Creator<CertRequestInfo> CREATOR = new Creator<CertRequestInfo>() {  
        public CertRequestInfo createFromParcel(Parcel source) {  
            return new CertRequestInfo(source);  
        }  
  
        public CertRequestInfo[] newArray(int size) {  
            return new CertRequestInfo[size];  
        }  
    };  
	
    @Override  
    public int describeContents() {  
        // Returns 0 because no file descriptors are written.
        return 0;  
    }  
    
    @Override  
    public void writeToParcel(Parcel dest, int flags) {  
    	dest.writeString(this.puchToken);
    	dest.writeInt(this.result);
    	dest.writeInt(this.resultDatil);
    	dest.writeString(this.msg);
    	dest.writeString(this.paperDataCode);
    	dest.writeDouble(this.score);
    	dest.writeInt(this.tryTime);
    	dest.writeDouble(this.mLatitude);
    	dest.writeDouble(this.mLongitude);
    }  
  
    /**
     * Reads the fields back in the writeToParcel order; a string written as null comes back as
     * null.
     */
    private void readFromParcel(Parcel in) {  
    	this.puchToken  = in.readString(); 
    	this.result  = in.readInt(); 
    	this.resultDatil  = in.readInt(); 
    	this.msg  = in.readString(); 
    	this.paperDataCode  = in.readString(); 
    	this.score  = in.readDouble(); 
    	this.tryTime  = in.readInt(); 
    	this.mLatitude  = in.readDouble(); 
    	this.mLongitude = in.readDouble(); 
    }  
	
	/**
	 * Builds a new tree on each call; for example, tryTime 3 gives "action":{"tryTime":3}.
	 * org.json throws on a NaN or infinite double, which lands in the catch below. A NaN score
	 * stops the build before certification is attached, so certification, action and gps are all
	 * missing from the result.
	 */
	public JSONObject getJSONObject() {
		JSONObject certObj = new JSONObject();
		JSONObject certInfoObj = new JSONObject();
		JSONObject actionObj = new JSONObject();
		JSONObject gpsObj = new JSONObject();
		
		try {
			certObj.put(_PARSE.DEVICE_PUSHTOKEN, this.puchToken);
			
			certInfoObj.put(_PARSE.CERT_RESULT, this.result);
			certInfoObj.put(_PARSE.CERT_RESULT_DETAIL, this.resultDatil);
			certInfoObj.put(_PARSE.CERT_MSG, this.msg);
			certInfoObj.put(_PARSE.CERT_PAPER_CODE, this.paperDataCode);
			certInfoObj.put(_PARSE.CERT_SCORE, this.score);
			
			
			
			certObj.put(_PARSE.DIR_CERTIFICATION, certInfoObj);
			
			actionObj.put(_PARSE.ACTION_TRY_TIME, this.tryTime);
			certObj.put(_PARSE.DIR_ACTION, actionObj);
			
			gpsObj.put(_PARSE.GPS_LATITUDE, this.mLatitude);
			gpsObj.put(_PARSE.GPS_LONGITUDE, this.mLongitude);
			
			certObj.put(_PARSE.DIR_GPS, gpsObj);
			

			DLog.d(TAG, "CERT DATA request Data = " + certObj.toString());
			
		} catch (JSONException e) {
			DLog.d(TAG, "JSON Request Exception = " + e.toString());
		}
		
		return certObj;
	}
	
	public String getPuchToken() {
		return this.puchToken;
	}
	
	public void setPuchToken(String puchToken) {
		this.puchToken = puchToken;
	}
	
	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getResultDatil() {
		return resultDatil;
	}

	public void setResultDatil(int resultDatil) {
		this.resultDatil = resultDatil;
	}
	
	
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getPaperDataCode() {
		return paperDataCode;
	}

	public void setPaperDataCode(String paperDataCode) {
		this.paperDataCode = paperDataCode;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}
	
	public int getTryTime() {
		return this.tryTime;
	}

	public void setTryTime(int tryTime) {
		this.tryTime = tryTime;
	}
	
	public double getLatitude() {
		return this.mLatitude;
	}
	
	public void setLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}
	
	public double getLongitude() {
		return this.mLongitude;
	}
	
	public void setLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}

}
