/*
 * Holds only a device id for a notice request and has no JSON conversion of its own.
 */
package daldedor.icraft.android.http.data.req;

public class NoticeRequestInfo {

	String mDevId;
	
	public NoticeRequestInfo() {}
	
	public String getDeviceId() {
        return this.mDevId;
    }
    public void setDeviceId(String id) {
    	this.mDevId = id;
    }
}
