/*
 * Builds the flat JSON body for a paged notice list request from a device id, a page size and a
 * page number. All three are set through the setters before getJSONObject is called.
 */
package daldedor.icraft.android.http.data.req;

import daldedor.icraft.android.utill.DLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListRequestInfo {

	private static final String TAG = NoticeListRequestInfo.class.getSimpleName();
	
	String mDevId;
	/**
	 * Count and page default to 0 when unset and are sent as given; no range is enforced here.
	 */
	int mCount;
	int mPage;
	
	public class _PARSE {
		public static final String PUSH_TOKEN = "pushToken"; 
		public static final String COUNT = "count";
		public static final String PAGE = "page";
	}
	
	public NoticeListRequestInfo() {}
	
	public JSONObject getJSONObject() {
		JSONObject noticeObject = new JSONObject();
		
			try {
				// The device id is sent under the pushToken key; with org.json, a null id drops
				// the key.
				noticeObject.put(_PARSE.PUSH_TOKEN, mDevId);
				noticeObject.put(_PARSE.COUNT, mCount);
				noticeObject.put(_PARSE.PAGE, mPage);
				
				DLog.d(TAG, "NoticeList DATA request = " + noticeObject.toString());
				
			} catch (JSONException e) {
				DLog.d(TAG, "JSON Request Exception = " + e.toString());
			}
			
		return noticeObject;
	}
	
	public String getDeviceId() {
        return this.mDevId;
    }
    public void setDeviceId(String id) {
    	this.mDevId = id;
    }
    
    public int getCount() {
		return this.mCount;
	}
	
	public void setCount(int count) {
		this.mCount =count;
	}
    
    public int getPage() {
		return this.mPage;
	}
	
	public void setPage(int page) {
		this.mPage =page;
	}
}
