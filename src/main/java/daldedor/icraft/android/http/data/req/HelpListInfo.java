package daldedor.icraft.android.http.data.req;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Help list entry; only title and content cross a Parcel.
 */
public class HelpListInfo implements Parcelable {

	private String title = "";
	private String content = "";
	private int resId;
	
	/**
	 * The context is not parcelled and is null in every instance made by any constructor other
	 * than the Context one.
	 */
	Context mContext = null;
	
	public HelpListInfo(int imgId, String title, String content) {
		this.title = title;
		this.resId = imgId;
		this.content = content;
	}
	
	public HelpListInfo(Context context) {
		mContext = context;
	}
	
	public HelpListInfo(Parcel in){  
        readFromParcel(in);  
    }  
  
    public static final Parcelable.Creator<HelpListInfo> CREATOR = new Creator<HelpListInfo>() {  
        public HelpListInfo createFromParcel(Parcel source) {  
            return new HelpListInfo(source);  
        }  
  
        public HelpListInfo[] newArray(int size) {  
            return new HelpListInfo[size];  
        }  
    };  
    
    @Override  
    public int describeContents() {  
        return 0;  
    }  
    
    /**
     * The image id is not written, so an entry read back from a Parcel has resId 0.
     */
    @Override  
    public void writeToParcel(Parcel dest, int flags) {  
    	dest.writeString(this.title);      	
    	dest.writeString(this.content);      	
    }  
  
    private void readFromParcel(Parcel in) {  
    	this.title  = in.readString();
    	this.content = in.readString();
   }  
	
	public String getTitle() {
		return this.title;
	}
	
	public String getContent() {
		return this.content;
	}
	
	public int getImage() {
		return this.resId;
	}
	
	public void setImage(int imgId) {
		this.resId = imgId;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
}
