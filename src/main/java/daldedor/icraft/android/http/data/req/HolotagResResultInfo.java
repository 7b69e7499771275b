/*
 * Plain holder for a holotag lookup result: the domain code, tag code, type and version, all set
 * by the constructor and changeable through the setters.
 */
package daldedor.icraft.android.http.data.req;

public class HolotagResResultInfo {

	private String mDomainCode;
	private String mHolotagCode;
	private int mHolotagType; ///  0:Holo, 1:Holo+Barcode, 2:Holo+Hybrid
	private String mHolotagVer;
	
	public HolotagResResultInfo(String domain, String code, int type, String version){
		mDomainCode = domain;
		mHolotagCode = code;
		mHolotagType = type;
		mHolotagVer = version;
	}
	                    
	public String getDomainCode(){
        return mDomainCode;
    }
	public void setDomainCode(String code){
		mDomainCode = code;
	}
	
	public String getHolotagCode(){
        return mHolotagCode;
    }
	public void setHolotagCode(String code){
		mHolotagCode = code;
	}
	
	public int getHolotagType(){
        return mHolotagType;
    }
	
	/**
	 * No range check is made, so any int is stored as given.
	 */
	public void setHolotagType(int type){
		mHolotagType = type;
	}
	
	/**
	 * The getter is named getHolotagVerion while the setter is setHolotagVersion; callers must use
	 * these exact names.
	 */
	public String getHolotagVerion(){
        return mHolotagVer;
    }
	
	public void setHolotagVersion(String version){
		mHolotagVer = version;
	}
}
