/*
 * Bundles one captured frame with what was learned from it: the OpenCV image, a timestamp, the tag
 * code, the holotag reader's result, the contour rectangle ratio and a certification result. It is
 * a plain holder. The six-argument constructor routes each value through its setter, and nothing
 * here validates or copies the values.
 */
package daldedor.icraft.android.ui.data;

import com.norsavia.holotag.reader.HolotagData;

import org.opencv.core.Mat;

public class CollectMat {
	
	private Mat 			originMat;		// origin image data
	private	long			date;			// operation performed time
	private String 			tagCode;		// store TAG code, ILLEGAL, "", REJECT
	private HolotagData 	mResult;		// recognition result
	private float			edgeRectRatio;	// contour rectangle ratio
	private	int 			cert_result;	// Certification result

	public CollectMat()
	{
		
	}

	/**
	 * The colorCode argument becomes tagCode. The Mat and the HolotagData are stored by reference,
	 * so later changes the caller makes to them are visible through this object.
	 */
	public CollectMat(int cert_result, Mat originMat, HolotagData result, long date, String colorCode, float edgeRectRatio)
	{
		setCertResult(cert_result);
		setOriginMat(originMat);
		setReadResult(result);
		setDate(date);
		setTagCode(colorCode);
		setEdgeRectRatio(edgeRectRatio);
	}
	
	public Mat getOriginMat() {
		return originMat;
	}
	public void setOriginMat(Mat originMat) {
		this.originMat = originMat;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public String getTagCode() {
		return tagCode;
	}
	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}
	public HolotagData getReadResult() {
		return mResult;
	}
	public void setReadResult(HolotagData mResult) {
		this.mResult = mResult;
	}
	public float getEdgeRectRatio() {
		return edgeRectRatio;
	}
	public void setEdgeRectRatio(float edgeRectRatio) {
		this.edgeRectRatio = edgeRectRatio;
	}

	public int getCertResult() {
		return cert_result;
	}
	public void setCertResult(int cert_result) {
		this.cert_result = cert_result;
	}
}
