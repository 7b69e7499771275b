package daldedor.icraft.android.http.data.req;

import android.app.Application;

/**
 * Application subclass that keeps an app code and device id in memory only.
 */
public class HolotagResRequestInfo extends Application {

	private String mAppCode;
	private String mDevId;
	
	@Override
    public void onCreate() {
		// Both values start null on every process start and must be set again.
		mAppCode = null;
		mDevId = null;
		
		super.onCreate();
		
	}
	
	@Override
    public void onTerminate() {
        super.onTerminate();
    }
	
	
	public String getAppCode() {
        return this.mAppCode;
    }
    public void setAppCode(String code) {
    	mAppCode = code;
    }
    
    /**
     * Named getDevId because Context, which this class extends, already declares an int
     * getDeviceId(); the setter is setDeviceId.
     */
    public String getDevId() {
        return this.mDevId;
    }
    public void setDeviceId(String id) {
    	mDevId = id;
    }
}
