/*
 * Plain holder of a device id and an integer action type; it builds no JSON and checks neither
 * value.
 */
package daldedor.icraft.android.http.data.req;

public class UserActionRequestInfo {

	String					mDevId;
	int						mType;
	
	public String getDeviceId(){
		return mDevId;
	}
	
	public void setDeviceId(String id){
		mDevId = id;
	}
	
	public int getType(){
		return mType;
	}
	
	public void setType(int type){
		mType = type;
	}
	
}
