/*
 * Shows the service terms, makes the user tick the agreement box, sends the agreement to the
 * server and, on success, sends an image-resource request before opening the tutorial screen.
 * onCreate reads the launch extras and calls initUI, which sets up the title-bar close dialog and
 * the OK button. The OK button starts ServiceAgreementTask, whose onPostExecute starts
 * ImageResTask only for result codes 1000 to 1999. Both tasks share the ll_progress layout: the
 * first shows it and the second hides it. In either step, code 2114 calls Funcs.goMarket, and
 * other codes show an error and finish.
 */
package daldedor.icraft.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import daldedor.icraft.android.R;
import daldedor.icraft.android.http.ServiceClient;
import daldedor.icraft.android.http.ServiceClient_HTTPDEV;
import daldedor.icraft.android.http.data.req.ImageResRequestInfo;
import daldedor.icraft.android.http.data.req.ServiceAgreeRequestInfo;
import daldedor.icraft.android.http.data.resp.ImageResResponseData;
import daldedor.icraft.android.http.data.resp.ResultValue;
import daldedor.icraft.android.ui.element.BSDialog;
import daldedor.icraft.android.utill.DLog;
import daldedor.icraft.android.utill.Funcs;
import daldedor.icraft.android.utill.Installation;
import daldedor.icraft.android.utill.Vars;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ServiceAgreementActivity extends Activity {

	private static final String TAG = ServiceAgreementActivity.class.getSimpleName();

	private TextView txt_common_title;// 타이틀부분_title
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private LinearLayout ll_progress;

	private CheckBox mCb_1;
	private TextView mTxtAgreement1;
	private Button mBtnOk;

	/**
	 * Intent extra keys for the launcher's term state, agreement date and term text; of the three
	 * values, only the term text is shown on screen.
	 */
	public static final String EXTRA_CHKTERM = "chkTerm";
	public static final String EXTRA_AGREE_DATE = "agreeDate";
	public static final String EXTRA_TERM_BODY = "termBody";

	private boolean mChkTerm;
	private String mAgreeDate;
	private String mTermBody;

	/**
	 * REQUEST_PROCESS_FINISH is the request code checked in onActivityResult, while RESULT_GO_HOME
	 * and RESULT_APP_FINISH are values of the "finish_mode" extra, not Activity result codes.
	 */
	public static final int REQUEST_PROCESS_FINISH = 1000;
	public static final int RESULT_GO_HOME = 1001;
	public static final int RESULT_APP_FINISH = 1002;

	/**
	 * setAgreementInfo and setImageResInfo build these request objects on the task's background
	 * thread; mImageResRespData stays null until an image response is parsed, and
	 * ImageResTask.onPostExecute treats that null as a failure.
	 */
	private ServiceAgreeRequestInfo agreeInfo;
	private ImageResRequestInfo mImageResInfo = null;
	private ImageResResponseData mImageResRespData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_agreement);

		Intent tIntent = getIntent();
		mChkTerm = tIntent.getBooleanExtra(ServiceAgreementActivity.EXTRA_CHKTERM, false);
		mAgreeDate = tIntent.getStringExtra(ServiceAgreementActivity.EXTRA_AGREE_DATE);
		mTermBody = tIntent.getStringExtra(ServiceAgreementActivity.EXTRA_TERM_BODY);

		initUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_APP_FINISH is passed back: it is put on this activity's own launching intent
		// and returned with RESULT_OK so the caller can close too; a null data intent or any other
		// mode (the default is RESULT_GO_HOME) leaves this screen open.
		switch (requestCode) {
		case REQUEST_PROCESS_FINISH:

			if (data != null) {
				int finish_mode = data.getIntExtra("finish_mode", RESULT_GO_HOME);

				switch (finish_mode) {
				case RESULT_APP_FINISH:
					Intent intent = getIntent();
					intent.putExtra("finish_mode", RESULT_APP_FINISH);
					this.setResult(RESULT_OK, intent);
					this.finish();
					break;
				}
			}
			break;
		}
	}

	private void initTitleBar() {
		// 타이틀바
		txt_common_title = (TextView) findViewById(R.id.txt_common_title);
		mBtnRight = (ImageButton) findViewById(R.id.iBtn_right_menu);
		// The right title button asks for confirmation before closing, and its OK action finishes
		// only this activity.
		View.OnClickListener onClickTitle = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BSDialog dialog = new BSDialog(ServiceAgreementActivity.this);

				dialog.setTitleText(getString(R.string.application_close_title));
				dialog.setBodyText(getString(R.string.application_close_msg));
				dialog.setCancelable(false);

				dialog.setOKButtonAction(null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ServiceAgreementActivity.this.finish();
					}
				});

				dialog.setCancelButtonText(null);
				dialog.show();
			}
		};

		txt_common_title.setText(getString(R.string.page_title_service));
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(onClickTitle);
	}

	private void initUI() {
		initTitleBar();

		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		mCb_1 = (CheckBox) findViewById(R.id.cv_1);
		mTxtAgreement1 = (TextView) findViewById(R.id.txtAgreement1);

		mBtnOk = (Button) findViewById(R.id.btnOk);

		View.OnClickListener onClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BSDialog dialog = new BSDialog(ServiceAgreementActivity.this);

				if (v.getId() == R.id.btnOk) {
					// While the box is unticked, pressing OK only shows an explanatory dialog and
					// nothing is sent.
					if (!mCb_1.isChecked()) {
						dialog.setTitleText(getString(R.string.service_agree_title));
						dialog.setBodyText(getString(R.string.service_agree_msg));
						dialog.setCancelable(false);
						dialog.setOKButtonText(null);
						dialog.show();
					} else {
						// The network is checked before the task starts, so with no connection the
						// user gets a toast and can press OK again later.
						if (!Funcs.checkingNetwork(getApplicationContext())) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(ServiceAgreementActivity.this, R.string.network_not_enable, Toast.LENGTH_SHORT).show();

								}
							});
						} else {
							new ServiceAgreementTask().execute();
						}
					}
				}
			}
		};

		mBtnOk.setOnClickListener(onClick);

		// With a null term body the text view keeps the text from its layout.
		if (mTermBody != null) {
			mTxtAgreement1.setText(mTermBody);
		}

		// The progress layout stays hidden until ServiceAgreementTask.onPreExecute shows it.
		ll_progress.setVisibility(View.GONE);

	}

	/**
	 * Runs inside doInBackground and reads the checkbox there; the OK handler starts the task only
	 * when the box is ticked, and location is sent as true in every case.
	 */
	private void setAgreementInfo() {

		agreeInfo = new ServiceAgreeRequestInfo();

		agreeInfo.setDeviceId(Installation.id(getBaseContext()));
		agreeInfo.setTerm(mCb_1.isChecked());
		agreeInfo.setLocation(true);

	}

	/**
	 * 이미지 요청정보 data 생성
	 */
	public void setImageResInfo() {
		// Builds the image request from a fixed app code, the device id, the screen size and a
		// locally stored version string.
		mImageResInfo = new ImageResRequestInfo();

		mImageResInfo.setAppCode("AYCA199999"); // 앱코드
		mImageResInfo.setDeviceId(Installation.id(getBaseContext())); // 디바이스 아이디

		Display display = getWindowManager().getDefaultDisplay();

		int width = 0, height = 0;
		// API 13 and below have no Display.getSize, so the deprecated getters are used there; a
		// 1080 by 1920 display gives the resolution "1080_1920".
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = display.getWidth(); // deprecated
			height = display.getHeight(); // deprecated
		} else {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		}

		String devResolution = String.valueOf(width) + "_" + String.valueOf(height);

		mImageResInfo.setResolution(devResolution); // 현재 디바이스 사용 해상도

		// 각 하위 폴더의 version.txt 첫 줄을 읽음 (마지막으로 찾은 값 사용)
		String version = null;
		String name = "version.txt";
		// Each subfolder of "ixlefen" on external storage may hold a version.txt, and folders are
		// visited in listFiles order. A missing directory makes listFiles return null and the
		// version stays null. An empty file or a read error sets version to null, which replaces
		// any value found earlier.
		String root_path = Environment.getExternalStorageDirectory() + "/ixlefen/";
		File file = new File(root_path);
		File[] list = file.listFiles();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				String folders = list[i].getName();
				File vFile = new File(root_path + folders + "/" + name);
				if (vFile.exists()) {

					String version_num = null;

					try {
						// Only the first line is read.
						BufferedReader br = new BufferedReader(new FileReader(vFile));
						version_num = br.readLine();
						br.close();
					} catch (IOException e) {
					}
					version = version_num;
				}
			}
		}

		mImageResInfo.setVersion(version); // 현재 가지고 있는 버전

	}

	/**
	 * CLEAR_TOP together with SINGLE_TOP reuses a TutorialActivity already in the task and removes
	 * the activities above it; finishing here keeps Back from returning to this screen.
	 */
	private void goTutorialActivity() {
		Intent i = new Intent(this, TutorialActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
	
	/**
	 * Called from doInBackground, so the toast is posted to the UI thread.
	 */
	private void showNoResponseFromTheServer() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ServiceAgreementActivity.this, R.string.no_response_from_the_server, Toast.LENGTH_SHORT).show();
			}

		});
	}

	private class ServiceAgreementTask extends AsyncTask<String, Void, String> {

		private ResultValue mResult;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// mResult is created before the request, so a null or timed-out response leaves it
			// unparsed, and onPostExecute then branches on the code held by this fresh
			// ResultValue.
			mResult = new ResultValue();

			ll_progress.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... params) {
			setAgreementInfo();
			ServiceClient svc = new ServiceClient();
			String response;
			// In debug mode the URL comes from the stored server mode: TEST_PC mode uses the
			// separate HTTP dev client and every other mode uses ServiceClient; outside debug mode
			// the fixed production URL is used.
			if (Vars.DEV_DEBUG_MODE) {

				String url = Funcs.getServerUrl(Funcs.getPreference_ServerMode(ServiceAgreementActivity.this), "api/agree");

				if (Funcs.getPreference_ServerMode(ServiceAgreementActivity.this) == Vars._CONNECT_MODE.TEST_PC) {
					ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
					response = svc_http.sendAgreeInfo(url, agreeInfo);
				} else {
					// 개발계
					response = svc.sendAgreeInfo(url, agreeInfo);

				}

			} else {
				// 운영계
				response = svc.sendAgreeInfo("https://api.service.example:443/api/agree", agreeInfo);
			}

			DLog.d(ServiceAgreementActivity.TAG, "Agreement DATA response = " + response);

			// A timeout marker shows a toast and calls finish from the background thread, but
			// onPostExecute still runs afterward.
			if (response != null) {
				if (response.equals(ServiceClient.IS_TIME_OUT)) {
					showNoResponseFromTheServer();
					finish();
				} else {
					mResult.parseJSON(response);
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (mResult == null) {
				Funcs.showServerErrorMsg(ServiceAgreementActivity.this, "Server Error");
				finish();
			} else {
				// Codes from 1000 to 1999 count as success, so 1000 or 1999 continues with
				// ImageResTask while 2000 does not; any code other than 2114 sets finish_flag true
				// on the launching intent and returns RESULT_OK.
				if (mResult.getCode() >= 1000 && mResult.getCode() < 2000) {
					new ImageResTask().execute();
				} else {
					if(mResult != null && mResult.getCode() == 2114){
						Funcs.goMarket(ServiceAgreementActivity.this);
					}else{
						// 그 모든 상황외에에는 앱종료시켜야함
						Funcs.showServerErrorMsg(ServiceAgreementActivity.this, mResult.getCode() + " : " + mResult.getMsg());
						
						Intent intent = getIntent();
						intent.putExtra("finish_flag", true);
						ServiceAgreementActivity.this.setResult(RESULT_OK, intent);
						
						finish();
					}
				}

			}
		}
	}
	
	/**
	 * 이미지 업데이트 사용자 확인 요청 : AsyncTask<Params, Progress, Result>
	 * 
	 */
	private class ImageResTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String response = null;
			
			// The image request is built on this background thread, including the file reads from
			// external storage.
			setImageResInfo();
			
			ServiceClient svc = new ServiceClient();
			
			if (Vars.DEV_DEBUG_MODE) {
				
				String url = Funcs.getServerUrl(Funcs.getPreference_ServerMode(ServiceAgreementActivity.this),
						"api/imageResource");
				
				if(Funcs.getPreference_ServerMode(ServiceAgreementActivity.this) == Vars._CONNECT_MODE.TEST_PC) {
					ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
					response = svc_http.sendImageResInfo(url, mImageResInfo);	
				}
				else {
					
					response = svc.sendImageResInfo(url, mImageResInfo);
				}
				
			} else {
				// 운영계
				response = svc.sendImageResInfo("https://api.service.example:443/api/imageResource", mImageResInfo);
				
			}
			
			DLog.d(TAG, "Image Resource DATA response = " + response);
			
			if (response != null) {
				if (response.equals(ServiceClient.IS_TIME_OUT)) {
					
					showNoResponseFromTheServer();
					finish();
					
				} else {
					
					// The response object is created only for a non-null response that is not a
					// timeout, so either of those cases reaches onPostExecute with a null field
					// and finishes without an error dialog.
					mImageResRespData = new ImageResResponseData();
					mImageResRespData.parseJSON(response);
					
				}
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// This is where the progress layout that ServiceAgreementTask showed is hidden; on the
			// agreement task's failure paths it stays visible until the activity finishes.
			ll_progress.setVisibility(View.GONE);
			
			if (mImageResRespData == null) {
				finish();
			} 
			else {
				
				// The same code ranges as in the agreement step apply: 1000 to 1999 opens the
				// tutorial, 2114 goes to the market, and other codes show the code and message
				// before finishing.
				ResultValue tResult = mImageResRespData.getResponseResult();
				if (tResult == null) {
					Funcs.showServerErrorMsg(ServiceAgreementActivity.this, "Server Error");
					finish();
					
				} 
				else if (tResult.getCode() >= 1000 && tResult.getCode() < 2000) {
					
					goTutorialActivity();
				}
				else if(tResult != null && tResult.getCode() == 2114){
					
					Funcs.goMarket(ServiceAgreementActivity.this);
				}
				else {
					
					// 그 모든 상황외에에는 앱종료시켜야함 
					Funcs.showServerErrorMsg(ServiceAgreementActivity.this, tResult.getCode() + " : " + tResult.getMsg());
					finish();
				}
			}
		}
	}
}
