/*
 * Holds one help entry: a title, body text and an image resource id, read through getTitle,
 * getBody and getImage. It can be passed as a Parcelable, but only the title and content are
 * written. The image id and the context therefore do not survive a round trip.
 */
package daldedor.icraft.android.ui.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class HelpListItem implements Parcelable {

	/**
	 * Title and content start empty rather than null, so items made by the no-arg or Context
	 * constructor return empty text from the getters.
	 */
	private String title = "";
	private String content = "";
	private int resId;
	
	Context mContext = null;
	
	public HelpListItem() {
	}
	
	public HelpListItem(int imgId, String title, String content) {
		this.title = title;
		this.resId = imgId;
		this.content = content;
	}
	
	/**
	 * Sets only the context; title and content stay empty and resId is 0.
	 */
	public HelpListItem(Context context) {
		mContext = context;
	}
	
	public HelpListItem(Parcel in){  
        readFromParcel(in);  
    }  
  
    public static final Parcelable.Creator<HelpListItem> CREATOR = new Creator<HelpListItem>() {  
        public HelpListItem createFromParcel(Parcel source) {  
            return new HelpListItem(source);  
        }  
  
        public HelpListItem[] newArray(int size) {  
            return new HelpListItem[size];  
        }  
    };  
    
    @Override  
    public int describeContents() {  
        return 0;  
    }  
    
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
	
	public String getBody() {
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
	
	public void setBody(String content) {
		this.content = content;
	}
}
