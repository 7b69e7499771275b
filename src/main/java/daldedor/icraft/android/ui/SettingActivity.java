/*
 * Builds a settings screen whose list header holds a volume slider, a vibration toggle and a link
 * button, and whose expandable list carries one service-agreement entry. On creation it wires the
 * header controls to stored preferences and starts two background tasks: one reports a user action
 * to the server, the other asks the server for the terms history. A successful terms reply
 * supplies a path that DownloadThread fetches, and the downloaded text then replaces the list
 * adapter on the UI thread. The right-menu screen is opened for a result so that its finish
 * request can be passed back to this screen's caller.
 */
package daldedor.icraft.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import daldedor.icraft.android.R;
import daldedor.icraft.android.http.ServiceClient;
import daldedor.icraft.android.http.ServiceClient_HTTPDEV;
import daldedor.icraft.android.http.data.req.ServiceHistoryRequestInfo;
import daldedor.icraft.android.http.data.req.UserActionRequestInfo;
import daldedor.icraft.android.http.data.resp.ResultValue;
import daldedor.icraft.android.http.data.resp.ServiceHistoryResponseData;
import daldedor.icraft.android.ui.data.ClauseInfo;
import daldedor.icraft.android.ui.element.SettingPanelAdapter;
import daldedor.icraft.android.utill.AppPreferenceManager;
import daldedor.icraft.android.utill.DLog;
import daldedor.icraft.android.utill.Funcs;
import daldedor.icraft.android.utill.Installation;
import daldedor.icraft.android.utill.Vars;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SettingActivity extends Activity {
	private static final String TAG = SettingActivity.class.getSimpleName();
	
	private TextView txt_common_title;
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private Button btnIntroduceCompany;
	
	/**
	 * REQUEST_PROCESS_FINISH is the request code used when opening the right menu; RESULT_GO_HOME
	 * and RESULT_APP_FINISH are values of the "finish_mode" extra read back in onActivityResult.
	 */
	public static final int REQUEST_PROCESS_FINISH = 1000;
	public static final int RESULT_GO_HOME = 1001;
	public static final int RESULT_APP_FINISH = 1002;
	
	/**
	 * The request objects are rebuilt inside the background tasks before each send;
	 * serviceRespInfo stays null until a terms reply other than the timeout marker is parsed, and
	 * onPostExecute uses that null to skip all handling.
	 */
	private UserActionRequestInfo actionInfo; 
	private ServiceHistoryRequestInfo serviceInfo = null;
	private ServiceHistoryResponseData serviceRespInfo = null;

	private View mSetting_pannel_header;
	
	private ImageView mIv_volume_state;
	
	private CheckBox mCkb_vib_onoff;
	private LinearLayout mLl_vib_onoff;
	
	private SeekBar mSkb_soundVolum;
	private ExpandableListView mExp_list_setting_pannel;
	private SettingPanelAdapter mSetting_pannel;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI looks up any views by id.
        setContentView(R.layout.activity_setting);
        
		initUI();
		
		// Reports action type 256 as soon as the screen opens, then fetches the terms history;
		// until that arrives the agreement body shown is empty.
		new UserActionTask(256).execute();
		new ServiceTermHistoryTask().execute();
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_APP_FINISH is acted on: the mode is copied into this activity's own intent
		// and returned with RESULT_OK so the caller can close too; a missing extra defaults to
		// RESULT_GO_HOME and leaves this screen open.
		switch (requestCode) {
		case REQUEST_PROCESS_FINISH:
			if(data != null){
				int finish_mode = data.getIntExtra("finish_mode", RESULT_GO_HOME);
				switch (finish_mode) {
				case RESULT_APP_FINISH:
					Intent intent = getIntent();
					intent.putExtra("finish_mode", RESULT_APP_FINISH);
					setResult(RESULT_OK, intent);
					SettingActivity.this.finish();
					break;
				}
			}
			break;
		}

	}
	
	private void initTitleBar() {
		// Each title view is looked up inside the top area container, so the ids resolve to this
		// screen's title bar.
		txt_common_title = (TextView) ((LinearLayout) findViewById(R.id.ll_root_top_area)).findViewById(R.id.txt_common_title);
		mBtnBack = (ImageButton) ((LinearLayout) findViewById(R.id.ll_root_top_area)).findViewById(R.id.iBtn_left_back);
		mBtnRight = (ImageButton) ((LinearLayout) findViewById(R.id.ll_root_top_area)).findViewById(R.id.iBtn_right_menu);
		
		// One listener serves both title buttons, told apart by view id.
		View.OnClickListener onClickTitle = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.iBtn_right_menu)
				{
					goRightMenuActivity();
				}else
				if(v.getId() == R.id.iBtn_left_back)
				{
					SettingActivity.this.finish();
				}
			}
		};
		
		txt_common_title.setText(getString(R.string.page_title_setting));
		
		txt_common_title.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.ll_root_top_area)).findViewById(R.id.ll_default_title_logo).setVisibility(View.GONE);
		
		mBtnBack.setOnClickListener(onClickTitle);
		
		mBtnRight.setOnClickListener(onClickTitle);
		// The right menu button keeps its listener but is INVISIBLE, so it still takes layout
		// space yet receives no taps.
		mBtnRight.setVisibility(View.INVISIBLE);
	}
	
	private void initUI(){
		initTitleBar();
		
		mExp_list_setting_pannel = (ExpandableListView) findViewById(R.id.exp_list_setting_pannel);
		// The controls header is inflated without a parent and added before setAdapter is called,
		// so it scrolls as the first row above the agreement group.
		mSetting_pannel_header = getLayoutInflater().inflate(R.layout.h_setting_controller, null, false);
		mExp_list_setting_pannel.addHeaderView(mSetting_pannel_header);
		
		mIv_volume_state = (ImageView) mSetting_pannel_header.findViewById(R.id.iv_volume_state);
		mSkb_soundVolum = (SeekBar) mSetting_pannel_header.findViewById(R.id.skb_soundVolum);
		
		mLl_vib_onoff = 	(LinearLayout) mSetting_pannel_header.findViewById(R.id.ll_vib_onoff);
		mCkb_vib_onoff = (CheckBox) mSetting_pannel_header.findViewById(R.id.ckb_vib_onoff);
		btnIntroduceCompany = 	(Button) mSetting_pannel_header.findViewById(R.id.btnIntroduceCompany);
		
		// Starts with one agreement group and an empty body; setServiceTermBody later swaps in an
		// adapter carrying the downloaded text.
		ArrayList<ClauseInfo> items = new ArrayList<ClauseInfo>();
		items.add(new ClauseInfo(getString(R.string.setting_title_service_agreement), ""));
		
		mSetting_pannel = new SettingPanelAdapter(this, items);
		mExp_list_setting_pannel.setAdapter(mSetting_pannel);
		
		// Every group tap reports action type 2048; returning false lets the list still expand or
		// collapse the group.
		mExp_list_setting_pannel.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					new UserActionTask(2048).execute();

				return false;
			}
		});
		

		
		// Each change of the box, whether from a row tap or from restoring the stored value at the
		// end of initUI, writes the vibration preference.
		mCkb_vib_onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreferenceManager.setVibratePrefs(SettingActivity.this, isChecked);
			}
		});
		// The whole row toggles the checkbox, so the checkbox itself does not take clicks.
		mCkb_vib_onoff.setClickable(false);
		
		mLl_vib_onoff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCkb_vib_onoff.setChecked(!mCkb_vib_onoff.isChecked());
				
			}
		});
		
		btnIntroduceCompany.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				
				Uri uri = Uri.parse("http://www.service.example/");
				Intent it  = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		
		// The slider range is the music stream's maximum volume from AudioManager and its start is
		// the stored sound volume, so a maximum of 15 with a stored 7 puts the thumb near the
		// middle.
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curr_vol = AppPreferenceManager.getSoundVolume(this);
		
		Log.v("HCI", "maxVol : " + maxVol + ", curr_vol : " + curr_vol);
		mSkb_soundVolum.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mSkb_soundVolum.setProgress(AppPreferenceManager.getSoundVolume(this));
		
		// Attached after setProgress, so restoring the stored value does not trigger it; from then
		// on every progress change is saved as the sound preference.
		mSkb_soundVolum.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress <= 0) {
					mIv_volume_state.setImageResource(R.drawable.icon_speaker);
				} else {
					mIv_volume_state.setImageResource(R.drawable.icon_speaker);
				}
				DLog.e("HCI", " >>> progress : "+progress);
				AppPreferenceManager.setSoundPrefs(SettingActivity.this, progress);
			}
		});
		
		if (mSkb_soundVolum.getProgress() <= 0) {
			mIv_volume_state.setImageResource(R.drawable.icon_speaker);
		} else {
			
			mIv_volume_state.setImageResource(R.drawable.icon_speaker);
		}
		
		// Runs after the checkbox listener is attached, so restoring the stored value also writes
		// it back unchanged.
		mCkb_vib_onoff.setChecked(AppPreferenceManager.getCheckVibrate(this));
		
	}
	
	private void setServiceTermHistoryInfo(){
		// Each call creates a fresh request holding only this installation's device id.
		serviceInfo = new ServiceHistoryRequestInfo();
		serviceInfo.setDeviceId(Installation.id(getBaseContext()));
	}
	
	private void setServiceTermBody(final String term){
		// Called from DownloadThread, so the adapter swap is posted to the UI thread; a new
		// adapter replaces the old one rather than updating its item.
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				ArrayList<ClauseInfo> items = new ArrayList<ClauseInfo>();
				items.add(new ClauseInfo(getString(R.string.setting_title_service_agreement), term));
				
				mSetting_pannel = new SettingPanelAdapter(SettingActivity.this, items);
				mExp_list_setting_pannel.setAdapter(mSetting_pannel);
				mExp_list_setting_pannel.invalidate();
				
			}
			
		});
		
	}
	
	/**
	 * Sends the terms-history request off the UI thread and parses the reply; onPostExecute
	 * branches on the parsed result code.
	 */
	private class ServiceTermHistoryTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... urls) {
			setServiceTermHistoryInfo();
			ServiceClient svc = new ServiceClient();
			String response;
			// Debug builds take the URL from the stored server mode, and TEST_PC mode uses the dev
			// HTTP client; other builds use the fixed production endpoint.
			if(Vars.DEV_DEBUG_MODE){
				String url = Funcs.getServerUrl(Funcs.getPreference_ServerMode(SettingActivity.this), "api/termHistory");
				if(Funcs.getPreference_ServerMode(SettingActivity.this) == Vars._CONNECT_MODE.TEST_PC){
					ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
					response = svc_http.sendTermHistoryInfo(url, serviceInfo);
				}else{
					response = svc.sendTermHistoryInfo(url, serviceInfo);
				}
			}else{
				response = svc.sendTermHistoryInfo("https://idc.service.example:443/api/termHistory", serviceInfo);
			}
			DLog.d(TAG, "Service History DATA response = " + response);
			// A null response leaves serviceRespInfo null so onPostExecute returns early; the
			// timeout marker shows an error and finishes the screen; any other reply is parsed as
			// JSON.
			if(response != null){
				if(response.equals(ServiceClient.IS_TIME_OUT)){
					Funcs.showServerErrorMsg(SettingActivity.this, getString(R.string.no_response_from_the_server));
					SettingActivity.this.finish();
				}else{
					serviceRespInfo = new ServiceHistoryResponseData();
					serviceRespInfo.parseJSON(response);
				}
			}
		
			return response;
		}
		

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(serviceRespInfo == null){
				return;
			}
			ResultValue mResult = serviceRespInfo.getResponseResult();
			
			// Codes 1000 to 1999 count as success; the agreement path from the reply is appended
			// to a host picked by the same debug and server-mode rule as the request, so a path
			// "terms/a.txt" becomes that host followed by "terms/a.txt".
			if(mResult.getCode() >= 1000 && mResult.getCode() < 2000){	// 1000~ 1999   처리 성공
					
					String termurl;
					if(Vars.DEV_DEBUG_MODE){
						if(Funcs.getPreference_ServerMode(SettingActivity.this) == Vars._CONNECT_MODE.TEST_PC){
							termurl = "http://203.0.113.10:9080/"+serviceRespInfo.getAgreementInTermURL();
						}else{
							termurl = "https://dev.service.example:443/"+serviceRespInfo.getAgreementInTermURL();
						}
					}else{
						termurl = "https://idc.service.example:443/"+serviceRespInfo.getAgreementInTermURL();
					}
					// onPostExecute runs on the UI thread, so the download is handed to a separate
					// thread.
					Thread thread = new DownloadThread(termurl);
		            thread.start();
					
			}else if(mResult != null && mResult.getCode() == 2114){		// 서버 코드에 2114가 넘어오면 강제 업데이트 해야 함.
					Funcs.goMarket(SettingActivity.this);	
					
			}else{																				// 서버 에러
					// Any other code shows the code and message, marks the intent with
					// finish_flag, returns RESULT_OK and closes the screen.
					Funcs.showServerErrorMsg(SettingActivity.this, mResult.getCode()+" : "+ mResult.getMsg());
					Intent intent = getIntent();
					intent.putExtra("finish_flag", true);
					SettingActivity.this.setResult(RESULT_OK, intent);
					SettingActivity.this.finish();
			}
			
		}
	}
	
	
	
	
	// Downloads the service terms text and shows it in the settings panel.
	class DownloadThread extends Thread {
		/**
		 * Full URL to fetch, fixed when the thread is built.
		 */
		String pathTerm = "";
        DownloadThread (String sPath) {
        	pathTerm = sPath;
        }
        
        /**
         * Reads the whole response body as a string and passes it to setServiceTermBody; any
         * exception is only printed, leaving the empty agreement body in place.
         */
        public void run() {
        	try {
                HttpClient client = new DefaultHttpClient();
                DLog.e("HCI", "path : "+ pathTerm );
                HttpGet get = new HttpGet(pathTerm);
                HttpResponse responseGet = client.execute(get);  
                HttpEntity resEntityGet = responseGet.getEntity();  
                if (resEntityGet != null) {  
                    //Get the response 
                    setServiceTermBody(EntityUtils.toString(resEntityGet));
                }
            
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
	}
	
	
	
	private void goRightMenuActivity() {
		// CLEAR_TOP with SINGLE_TOP reuses an existing right-menu instance in the task rather than
		// stacking a new one; the request code routes its result to onActivityResult.
		Intent i = new Intent(SettingActivity.this,RightMenuActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		startActivityForResult(i, REQUEST_PROCESS_FINISH);
		// Fades the menu in while this screen holds still.
		overridePendingTransition(R.anim.fade_in, R.anim.hold_in);
	}
	
	private void setUserActionInfo(int type){
		// Rebuilt on each call with the device id and the action type the task was given.
		actionInfo = new UserActionRequestInfo();
		actionInfo.setDeviceId(Installation.id(getBaseContext()));
		actionInfo.setType(type);
	}
	
	/**
	 * Reports one user action of the given type; the parsed result is kept in mResult but
	 * onPostExecute does nothing with it.
	 */
	private class UserActionTask extends AsyncTask<String, Void, String>{
		private ResultValue mResult;
		private int type = 0;
		public UserActionTask(int type){
			this.type = type;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// mResult starts as an empty ResultValue, so it is not null even when no response
			// arrives.
			mResult = new ResultValue();
		}
		
		@Override
		protected String doInBackground(String... urls) {
			setUserActionInfo(type);
			ServiceClient svc = new ServiceClient();
			String response;
			if(Vars.DEV_DEBUG_MODE){
				String url = Funcs.getServerUrl(Funcs.getPreference_ServerMode(SettingActivity.this), "api/action");
				if(Funcs.getPreference_ServerMode(SettingActivity.this) == Vars._CONNECT_MODE.TEST_PC){
					ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
					response = svc_http.sendUserActionInfo(url, actionInfo);
				}else{
					response = svc.sendUserActionInfo(url, actionInfo);
				}
			}else{
				response = svc.sendUserActionInfo("https://idc.service.example:443/api/action", actionInfo);
			}
			DLog.d(TAG, "User Action DATA response = " + response);
			// Same handling as the terms task: the timeout marker shows an error and finishes the
			// screen, and any other non-null reply is parsed into a new mResult.
			if(response != null){
				if(response.equals(ServiceClient.IS_TIME_OUT)){
					Funcs.showServerErrorMsg(SettingActivity.this, getString(R.string.no_response_from_the_server));
					SettingActivity.this.finish();
				}else{
					mResult = new ResultValue();
					mResult.parseJSON(response);
				}
			}
		
			return response;
		}
		

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

}
