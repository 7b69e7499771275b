/*
 * Carries one certification round trip as a Parcelable so it can be passed between Android
 * components: the request inputs, the server's verdict and the maker details. setData fills every
 * field from a CertRequestInfo and a CertResponseData, and the getters then serve those values to
 * screens. writeToParcel and readFromParcel walk the same sixteen fields in the same order.
 * CREATOR, through the Parcel constructor, rebuilds an equal instance on the receiving side.
 */
package daldedor.icraft.android.ui.data;

import android.os.Parcel;
import android.os.Parcelable;

import daldedor.icraft.android.http.data.req.CertRequestInfo;
import daldedor.icraft.android.http.data.resp.CertResponseData;

public class CertDataInfo implements Parcelable {
	//
	// 요청 정보
    private String puchToken;
    private String paperDataCode;     			// HOLOTAG Data
    /**
     * setData always stores an empty string here, so only setmResolution can give this field
     * another value.
     */
    private String mResolution;                 // resolution
    private double mLatitude;               	// gps for Latitude
    private double mLongitude;              	// gps for Longitude
    //
    // 결과 정보
    private int cert_result;                    // SUCCESS / REJECT / FAIL
    /**
     * Result codes and score are copied from the response as received; nothing in this class
     * checks them against a range or a set of known values.
     */
    private int cert_resultDetail;              // HOLOTAG SUCCESS / REJECT / FAIL
    private double cert_score;                  // 판독 결과 score
    private String company_ci;                  // 메이커 Company Code
    private String company_url;               	// 메이커 상세정보 페이지
    private String company_kr_name;             // 메이커명(한글)
    private String company_kr_desc;             // 메이커 설명(한글)
    private String company_en_name;             // 메이커명(영어)
    private String company_en_desc;             // 메이커 설명(영어)
    private String company_zh_name;             // 메이커명(중국어)
    private String company_zh_desc;             // 메이커 설명(중국어)

	/**
	 * Android finds this public static field by name when it unparcels, so its name and type must
	 * stay as they are. newArray only allocates, and each slot starts as null.
	 */
	public static final Creator<CertDataInfo> CREATOR = new Creator<CertDataInfo>() {  
	    public CertDataInfo createFromParcel(Parcel in) {            
	        return new CertDataInfo(in);  
	    }  
	  
	    public CertDataInfo[] newArray(int size) {  
	        return new CertDataInfo[size];  
	    }  
	};  
	    
    public CertDataInfo(){
    	
    }
    
    /**
     * Expects a parcel positioned at the start of data written by writeToParcel. CREATOR uses this
     * constructor for each incoming instance.
     */
    public CertDataInfo(Parcel in) {              
        readFromParcel(in);  
    }
    	

	/**
	 * None of the fields is a file descriptor, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The flags argument is ignored, so every value is written the same way whatever the caller
	 * passes.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format, and readFromParcel reads the sixteen values in
        // exactly this sequence. Adding, removing or reordering a field here must be mirrored
        // there. For example, moving mLatitude ahead of mResolution would make readFromParcel read
        // the double's bytes as a string and shift every later value.
        dest.writeString(puchToken);
        dest.writeString(paperDataCode);
        dest.writeString(mResolution);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);

        dest.writeInt(cert_result);
        dest.writeInt(cert_resultDetail);
        dest.writeDouble(cert_score);
        dest.writeString(company_ci);
        dest.writeString(company_url);
        dest.writeString(company_kr_name);
        dest.writeString(company_kr_desc);
        dest.writeString(company_en_name);
        dest.writeString(company_en_desc);
        dest.writeString(company_zh_name);
        dest.writeString(company_zh_desc);
        
	}
	
	/**
	 * Parcel stores no field names, so values are matched purely by position against
	 * writeToParcel; the two methods must change together.
	 */
	private void readFromParcel(Parcel in) {
        puchToken = in.readString();
        paperDataCode = in.readString();
        mResolution = in.readString();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        
        cert_result = in.readInt();
        cert_resultDetail  = in.readInt();
        cert_score = in.readDouble();
        company_ci = in.readString();
        company_url  = in.readString();
        company_kr_name = in.readString();
        company_kr_desc = in.readString();
        company_en_name = in.readString();
        company_en_desc = in.readString();
        company_zh_name = in.readString();
        company_zh_desc = in.readString();
        
	}
    
    /**
     * Overwrites every field. The request supplies the token, paper code and coordinates, and the
     * response supplies the result codes, score and maker fields. Both arguments must be non-null,
     * because the first getter call on a null argument throws NullPointerException.
     */
    public void setData(CertRequestInfo mCertInfo, CertResponseData mCertRespData)
    {

		//
		// 요청 정보
		this.setPuchToken(mCertInfo.getPuchToken());				// HOLOTAG Push Token
        this.setPaperDataCode(mCertInfo.getPaperDataCode());     	// HOLOTAG PaperDataCode
        // Resolution is reset to empty instead of being read from the request, so any earlier
        // value is lost on each setData call.
        this.setmResolution("");                 					// resolution
        this.setmLatitude(mCertInfo.getLatitude());               	// gps for Latitude
        this.setmLongitude(mCertInfo.getLongitude());              	// gps for Longitude
        
        //
        // 결과 정보
        this.setCert_result(mCertRespData.getCertResult());				// SUCCESS / REJECT / FAIL
        // Response values are copied as-is, with no null substitution. A null maker name or URL
        // therefore stays null for whatever reads it later.
        this.setCert_resultDetail(mCertRespData.getCertResultDetail());	// HOLOTAG SUCCESS / REJECT / FAIL
        this.setCert_score(mCertRespData.getCertScore());         	// 판독 결과 score
        this.setCompany_ci(mCertRespData.getCompanyCI());			// 메이커 Company Code
        this.setCompany_url(mCertRespData.getCompanyUrl());       	// 메이커 상세정보 페이지
        this.setCompany_kr_name(mCertRespData.getCompanyKR_Name());
        this.setCompany_kr_desc(mCertRespData.getCompanyKR_Desc());
        this.setCompany_en_name(mCertRespData.getCompanyEN_Name());
        this.setCompany_en_desc(mCertRespData.getCompanyEN_Desc());
        this.setCompany_zh_name(mCertRespData.getCompanyZH_Name());
        this.setCompany_zh_desc(mCertRespData.getCompanyZH_Desc());
         
    }
    
	public String getPuchToken() {
		return puchToken;
	}
	public String getPaperDataCode() {
		return paperDataCode;
	}
	public String getmResolution() {
		return mResolution;
	}
	public double getmLatitude() {
		return mLatitude;
	}
	public double getmLongitude() {
		return mLongitude;
	}

	public int getCert_result() {
		return cert_result;
	}
	public int getCert_resultDetail() {
		return cert_resultDetail;
	}
	public double getCert_score() {
		return cert_score;
	}
	public String getCompany_ci() {
		return company_ci;
	}
	public String getCompany_url() {
		return company_url;
	}
	public String getCompany_kr_name() {
		return company_kr_name;
	}
	public String getCompany_kr_desc() {
		return company_kr_desc;
	}
	public String getCompany_en_name() {
		return company_en_name;
	}
	public String getCompany_en_desc() {
		return company_en_desc;
	}
	public String getCompany_zh_name() {
		return company_zh_name;
	}
	public String getCompany_zh_desc() {
		return company_zh_desc;
	}

	public void setPuchToken(String puchToken) {
		this.puchToken = puchToken;
	}
	public void setPaperDataCode(String paperDataCode) {
		this.paperDataCode = paperDataCode;
	}
	public void setmResolution(String mResolution) {
		this.mResolution = mResolution;
	}
	public void setmLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}
	public void setmLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}

	public void setCert_result(int cert_result) {
		this.cert_result = cert_result;
	}
	public void setCert_resultDetail(int cert_resultDetail) {
		this.cert_resultDetail = cert_resultDetail;
	}
	public void setCert_score(double cert_score) {
		this.cert_score = cert_score;
	}
	public void setCompany_ci(String company_ci) {
		this.company_ci = company_ci;
	}
	public void setCompany_url(String company_url) {
		this.company_url = company_url;
	}
	public void setCompany_kr_name(String company_kr_name) {
		this.company_kr_name = company_kr_name;
	}
	public void setCompany_kr_desc(String company_kr_desc) {
		this.company_kr_desc = company_kr_desc;
	}
	public void setCompany_en_name(String company_en_name) {
		this.company_en_name = company_en_name;
	}
	public void setCompany_en_desc(String company_en_desc) {
		this.company_en_desc = company_en_desc;
	}
	public void setCompany_zh_name(String company_zh_name) {
		this.company_zh_name = company_zh_name;
	}
	public void setCompany_zh_desc(String company_zh_desc) {
		this.company_zh_desc = company_zh_desc;
	}
	
	
}
