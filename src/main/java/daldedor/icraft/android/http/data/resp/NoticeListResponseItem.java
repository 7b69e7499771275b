/*
 * Holds one notice entry (an integer index, a publish date, and a title and body in each of three
 * languages: kr, en and zh) and lets it pass between Android components as a Parcelable. Getters
 * and setters fill and read the fields. writeToParcel flattens them in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package daldedor.icraft.android.http.data.resp;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeListResponseItem implements Parcelable {

	private int index;
	private String datePublish;

	private String kr_title;
	private String kr_content;

	private String en_title;
	private String en_content;

	private String zh_title;
	private String zh_content;

	/**
	 * The six text fields start as empty strings, but datePublish stays null and index stays 0.
	 */
	public NoticeListResponseItem() {
		kr_title = "";
		kr_content = "";

		en_title = "";
		en_content = "";

		zh_title = "";
		zh_content = "";
	}

	/**
	 * Every field is taken from the parcel, so the empty-string defaults are not applied here and
	 * a null that was written comes back as null.
	 */
	public NoticeListResponseItem(Parcel in) {
		readFromParcel(in);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getDatePublish() {
		return datePublish;
	}

	public void setDatePublish(String datePublish) {
		this.datePublish = datePublish;
	}

	public String getKrTitle() {
		return kr_title;
	}

	public void setKrTitle(String kr_title) {
		this.kr_title = kr_title;
	}

	public String getKrContent() {
		return kr_content;
	}

	public void setKrContent(String kr_content) {
		this.kr_content = kr_content;
	}

	public String getEnTitle() {
		return en_title;
	}

	public void setEnTitle(String en_title) {
		this.en_title = en_title;
	}

	public String getEnContent() {
		return en_content;
	}

	public void setEnContent(String en_content) {
		this.en_content = en_content;
	}

	public String getZhTitle() {
		return zh_title;
	}

	public void setZhTitle(String zh_title) {
		this.zh_title = zh_title;
	}

	public String getZhContent() {
		return zh_content;
	}

	public void setZhContent(String zh_content) {
		this.zh_content = zh_content;
	}

	// ////////////////////////////////////////////////////////
	// Parcelable
	// ////////////////////////////////////////////////////////

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		// Rebuilds an item by calling the Parcel constructor, which reads fields in the order
		// writeToParcel wrote them.
		public NoticeListResponseItem createFromParcel(Parcel in) {
			return new NoticeListResponseItem(in);
		}

		public NoticeListResponseItem[] newArray(int size) {
			return new NoticeListResponseItem[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because the flattened form holds only an int and strings, with no special
		// objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match readFromParcel exactly: one int, then seven strings. A new field
		// has to go in the same position in both methods.
		dest.writeInt(index);
		dest.writeString(datePublish);

		dest.writeString(kr_title);
		dest.writeString(kr_content);

		dest.writeString(en_title);
		dest.writeString(en_content);

		dest.writeString(zh_title);
		dest.writeString(zh_content);
	}

	private void readFromParcel(Parcel in) {
		index = in.readInt();
		datePublish = in.readString();

		kr_title = in.readString();
		kr_content = in.readString();

		en_title = in.readString();
		en_content = in.readString();

		zh_title = in.readString();
		zh_content = in.readString();
	}
}
