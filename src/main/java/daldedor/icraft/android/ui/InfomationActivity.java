/*
 * Collects a product information report and uploads it with a certification image and an optional
 * product photo. onCreate reads the CertDataInfo extra and any saved capture URI, then initUI
 * wires the form's listeners. The photo path runs camera capture, then crop, then a save to
 * PROD.png in the ixlefen folder on external storage. The send button shows a progress bar and
 * runs ReportTask, which builds the request in setReportInfo, copies HYBRID.png to CERT.png, posts
 * both files and parses the reply. onPostExecute then picks a success dialog, a market hand-off or
 * an error exit, and onDestroy deletes PROD.png and CERT.png.
 */
package daldedor.icraft.android.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import daldedor.icraft.android.R;
import daldedor.icraft.android.http.ServiceClient;
import daldedor.icraft.android.http.ServiceClient_HTTPDEV;
import daldedor.icraft.android.http.data.req.ReportRequestInfo;
import daldedor.icraft.android.http.data.resp.ResultValue;
import daldedor.icraft.android.ui.data.CertDataInfo;
import daldedor.icraft.android.ui.element.BSDialog;
import daldedor.icraft.android.utill.DLog;
import daldedor.icraft.android.utill.Funcs;
import daldedor.icraft.android.utill.Installation;
import daldedor.icraft.android.utill.Vars;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class InfomationActivity extends Activity {
	private static final String TAG = InfomationActivity.class.getSimpleName();

	/**
	 * Request codes for the two-step photo flow: the camera result starts a crop, and only the
	 * crop result yields the bitmap.
	 */
	private static final int PICK_FROM_CAMERA = 100;
	private static final int CROP_FROM_CAMERA = 101;

	public final static int RESULT_GO_HOME = 1001;
	public final static int RESULT_APP_FINISH = 1002;
	/**
	 * Request code for opening RightMenuActivity; onActivityResult has no case for it, so that
	 * screen's result is ignored here.
	 */
	public final static int REQUEST_PROCESS_FINISH = 1000;

	/**
	 * File the camera writes to, set in doTakePhotoAction. It is saved in onSaveInstanceState and
	 * restored in onCreate because the crop step needs it after the activity may have been
	 * recreated.
	 */
	Uri mImageCaptureUri;

	private TextView txt_common_title;
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;

	private LinearLayout ll_progress;

	private EditText mEdt_phone_number;
	private Spinner mSpn_infoCase;
	private EditText mEdt_buyMarket;
	private Button mBtnSelectDate;
	private EditText mEdt_etc;
	private ImageView mIv_info_photo_preview;
	private ImageButton mIbtn_takepicture;
	private ImageButton mIbtn_delpicture;
	private Button mBtnOkSend;
	/**
	 * Cropped photo shown in the preview; null until a crop succeeds and again after the delete
	 * button is pressed.
	 */
	private Bitmap btp_Info_Photo;

	/**
	 * Purchase date for the report; starts at the current time, is changed only by the date picker
	 * and is formatted in setReportInfo.
	 */
	private Calendar mCal_SelDate;

	private ReportRequestInfo mReportInfo;
	/**
	 * Parsed server reply; it stays null unless the response JSON parses, and onPostExecute
	 * branches on it.
	 */
	private ResultValue mResultValue;

	private String mReportIndex;
	/**
	 * Analysis result passed in under "RESULT_DATA"; setReportInfo reads its resolution, paper
	 * code and coordinates.
	 */
	private CertDataInfo certDataInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);

		certDataInfo = getIntent().getParcelableExtra("RESULT_DATA");
		// A non-null bundle means the activity is being recreated, so the pending capture URI is
		// put back.
		if (savedInstanceState != null) {
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		}
		initUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture or crop returns early, leaving the preview and buttons as they were.
		if(resultCode != RESULT_OK){
			return;
		}
		switch (requestCode) {
			case PICK_FROM_CAMERA:
				// The captured file is handed to a crop activity; "return-data" asks it to put the
				// cropped bitmap in the "data" extra read in the CROP_FROM_CAMERA case.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(mImageCaptureUri, "image/*");
				intent.putExtra("scale", true);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, CROP_FROM_CAMERA);
				break;
			case CROP_FROM_CAMERA:
				Bundle extras = data.getExtras();
				if (extras != null) {
					btp_Info_Photo = extras.getParcelable("data");
					// The bitmap is written to PROD.png because ReportTask uploads that file, not
					// the in-memory bitmap.
					String full_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixlefen/" + "PROD.png";
					Funcs.saveBitmapToFile(btp_Info_Photo, new File(full_path));
					mIv_info_photo_preview.setImageBitmap(btp_Info_Photo);

					// Only one photo is kept: take is hidden and delete shown until the delete
					// button reverses this.
					mIbtn_takepicture.setEnabled(false);
					mIbtn_takepicture.setVisibility(View.GONE);

					mIbtn_delpicture.setEnabled(true);
					mIbtn_delpicture.setVisibility(View.VISIBLE);
				}
				// mImageCaptureUri is set in doTakePhotoAction and kept across a recreation.
				File photoFile = new File(mImageCaptureUri.getPath());
				// The raw camera file is no longer needed once the crop result has been handled.
				if (photoFile.exists()) {
					photoFile.delete();
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both upload files are removed on exit so a later report cannot pick up this one's photo
		// or certificate image.
		File procFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixlefen/" + "PROD.png");
		if (procFile != null && procFile.exists()) {
			procFile.delete();
		}

		File certFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixlefen/" + "CERT.png");
		if (certFile != null && certFile.exists()) {
			certFile.delete();
		}
	}

	private void initTitleBar() {
		txt_common_title = (TextView) ((LinearLayout) findViewById(R.id.ll_root_top_area)).findViewById(R.id.txt_common_title);
		mBtnBack = (ImageButton) ((LinearLayout) findViewById(R.id.ll_root_top_area)).findViewById(R.id.iBtn_left_back);
		mBtnRight = (ImageButton) ((LinearLayout) findViewById(R.id.ll_root_top_area)).findViewById(R.id.iBtn_right_menu);

		View.OnClickListener onClickTitle = new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.iBtn_right_menu) {
					goRightMenuActivity();
				} else if (v.getId() == R.id.iBtn_left_back) {
					finish();
				}
			}
		};

		txt_common_title.setText(getString(R.string.page_title_imformation));
		txt_common_title.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.ll_root_top_area)).findViewById(R.id.ll_default_title_logo).setVisibility(View.GONE);

		// Only the back button gets the listener; the right menu button is hidden.
		mBtnBack.setOnClickListener(onClickTitle);
		mBtnRight.setVisibility(View.INVISIBLE);
	}

	private void initUI() {
		initTitleBar();

		// Defaults the purchase date to now, matching the label set on the date button below.
		mCal_SelDate = Calendar.getInstance();
		ll_progress = (LinearLayout)findViewById(R.id.ll_progress);
		mEdt_phone_number = (EditText)findViewById(R.id.edt_phone_number);
		mSpn_infoCase = (Spinner)findViewById(R.id.spn_infoCase);
		mEdt_buyMarket = (EditText)findViewById(R.id.edt_buyMarket);
		mBtnSelectDate = (Button)findViewById(R.id.btnSelectDate);
		mEdt_etc = (EditText)findViewById(R.id.edt_etc);
		mIv_info_photo_preview = (ImageView)findViewById(R.id.iv_info_photo_preview);
		mIbtn_takepicture = (ImageButton)findViewById(R.id.ibtn_takepicture);
		mIbtn_delpicture = (ImageButton)findViewById(R.id.ibtn_delpicture);
		mBtnOkSend = (Button)findViewById(R.id.btnOkSend);

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves all four buttons and dispatches on the view id.
				if (v.getId() == R.id.ibtn_takepicture) {
					//구매제품 사진 추가하기
					doTakePhotoAction();

				} else if (v.getId() == R.id.ibtn_delpicture) {
					//구매제품 사진 지우기
					btp_Info_Photo.recycle();
					// Clearing the bitmap and deleting PROD.png together keeps the next upload
					// from sending the removed photo.
					btp_Info_Photo = null;

					File procFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixlefen/" + "PROD.png");
					if (procFile != null && procFile.exists()) {
						procFile.delete();
					}

					mIv_info_photo_preview.setImageResource(android.R.color.transparent);
					mIbtn_takepicture.setEnabled(true);
					mIbtn_takepicture.setVisibility(View.VISIBLE);
					mIbtn_delpicture.setEnabled(false);
					mIbtn_delpicture.setVisibility(View.GONE);
				} else if (v.getId() == R.id.btnOkSend) {
					//문의 전송하기
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ll_progress.setVisibility(View.VISIBLE);
						}
					});
					// A fresh task per click, since an AsyncTask instance can execute only once.
					new InfomationActivity.ReportTask().execute();
				} else if (v.getId() == R.id.btnSelectDate) {
					//날짜선택
					DatePickerDialog dialog = new DatePickerDialog(
							InfomationActivity.this,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
									// DatePicker months are zero-based: monthOfYear 2 is stored as
									// is in the Calendar but shown as 3 on the button.
									mCal_SelDate.set(year, monthOfYear, dayOfMonth);
									mBtnSelectDate.setText(String.valueOf(year) + "/"+ (monthOfYear+1) + "/" + String.valueOf(dayOfMonth));
								}
							},
							mCal_SelDate.get(Calendar.YEAR),
							mCal_SelDate.get(Calendar.MONTH),
							mCal_SelDate.get(Calendar.DAY_OF_MONTH)
					);
					dialog.show();
				}
			}
		};

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Send is enabled only while contact, purchase place and content are all
				// non-empty; the category, date and photo are not checked.
				if (mEdt_phone_number.getText().toString().length() > 0
						&& mEdt_buyMarket.getText().toString().length() > 0
						&& mEdt_etc.getText().toString().length() > 0) {
					mBtnOkSend.setEnabled(true);
				} else {
					mBtnOkSend.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		Calendar cToday = Calendar.getInstance();
		// Shows today as year/month/day with the month shifted from zero-based, the same format
		// the date picker uses.
		mBtnSelectDate.setText(String.valueOf(cToday.get(Calendar.YEAR)) + "/"+ (cToday.get(Calendar.MONTH)+1) + "/" + String.valueOf(cToday.get(Calendar.DAY_OF_MONTH)));

		// Delete stays disabled until a crop succeeds, since there is no photo to remove.
		mIbtn_delpicture.setEnabled(false);
		mIbtn_delpicture.setOnClickListener(onClickListener);
		mIbtn_takepicture.setOnClickListener(onClickListener);
		mBtnOkSend.setOnClickListener(onClickListener);
		mBtnSelectDate.setOnClickListener(onClickListener);
		mEdt_phone_number.addTextChangedListener(textWatcher);
		mEdt_buyMarket.addTextChangedListener(textWatcher);
		mEdt_etc.addTextChangedListener(textWatcher);

		// Spinner entries come from R.array.information_case; setReportInfo maps their positions
		// to categories.
		String[] temp_InfoCase = getResources().getStringArray(R.array.information_case);
		ArrayList<String> caseList = new ArrayList<String>(Arrays.asList(temp_InfoCase));
		SpinnerAdapter infoCaseAdapter = new SpinnerAdapter(this, R.layout.spinner_item, caseList);
		mSpn_infoCase.setAdapter(infoCaseAdapter);
	}

	private void goRightMenuActivity() {
		Intent intent = new Intent(this, RightMenuActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing RightMenuActivity instead of stacking
		// another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent,REQUEST_PROCESS_FINISH);
		overridePendingTransition(R.anim.fade_in, R.anim.hold_in);
	}

	private void doTakePhotoAction() {
		// The capture target sits at the storage root, not in the ixlefen folder, and is deleted
		// after cropping.
		String url = "PROD_TEMP.png";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The capture target sits at the storage root, not in the ixlefen folder, and
		// is deleted after cropping.
		mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	/**
	 * Runs the upload off the UI thread; its result is the raw response text, or null.
	 */
	private class ReportTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads the form views from the background thread, so the request reflects the fields
			// at send time.
			setReportInfo();
			// The certificate image is uploaded under the name CERT.png; onDestroy deletes the
			// copy and leaves HYBRID.png.
			File certFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixlefen/" + "HYBRID.png");
			String copyPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixlefen/" + "CERT.png";
			Funcs.copyFile(certFile, copyPath);
			File reName_CertFile = new File(copyPath);
			String response;
			File procFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixlefen/" + "PROD.png");
			ServiceClient svc = new ServiceClient();
			// In debug mode the server comes from the saved server-mode preference, and TEST_PC
			// mode uses ServiceClient_HTTPDEV; otherwise a fixed production endpoint is used.
			if (Vars.DEV_DEBUG_MODE) {
				String url = Funcs.getServerUrl(Funcs.getPreference_ServerMode(InfomationActivity.this), "api/report");
				if(Funcs.getPreference_ServerMode(InfomationActivity.this) == Vars._CONNECT_MODE.TEST_PC){
					ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
					response = svc_http.sendReportInfo(url, reName_CertFile, procFile, mReportInfo);
				}else{
					response = svc.sendReportInfo(url, reName_CertFile, procFile, mReportInfo);
				}
			} else {
				response = svc.sendReportInfo("https://report.service.example:443/api/report", reName_CertFile,procFile, mReportInfo);
			}

			DLog.d(TAG,"Report DATA response = " + response);

			// On a null response or a timeout, mResultValue stays null, so onPostExecute also
			// takes its error branch.
			if (response != null) {
				if (response.equals(ServiceClient.IS_TIME_OUT)) {
					Funcs.showServerErrorMsg(InfomationActivity.this,getString(R.string.no_response_from_the_server));
					finish();
				} else {
					try {
						// Parsing into a JSONObject first means malformed text throws before
						// mResultValue is set. A missing "reportIndex" throws only after
						// mResultValue is already filled, so the result still counts.
						JSONObject responseJSON = new JSONObject(response);

						mResultValue = new ResultValue();
						mResultValue.parseJSON(response);

						mReportIndex = responseJSON.getString("reportIndex");

					} catch (JSONException e) {
						DLog.d(TAG,"JSON Response Exceptoin = " + e.toString());
					}
				}
			}

			return response;
		}// doInBackground end.

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ll_progress.setVisibility(View.GONE);
				}
			});


			// Codes 1000 to 1999 count as success, so 1000 and 1999 show the dialog and 2000 falls
			// through to the later branches.
			if (mResultValue != null && mResultValue.getCode() >= 1000 && mResultValue.getCode() < 2000) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BSDialog dialog = new BSDialog(InfomationActivity.this);
						dialog.setTitleText(getString(R.string.information_result_title));
						dialog.setBodyText(getString(R.string.information_result_msg));
						// Non-cancelable, so the only way out is the OK button, which finishes the
						// activity.
						dialog.setCancelable(false);
						dialog.setOKButtonAction(null, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								InfomationActivity.this.finish();
							}
						});
						dialog.show();
					}
				});

			} else if (mResultValue != null && mResultValue.getCode() == 2114) {
				// Code 2114 alone hands off to Funcs.goMarket and keeps this screen open.
				Funcs.goMarket(InfomationActivity.this);

			} else {
				// no parsed result means the server gave no usable response
				String errorMsg = mResultValue != null
						? mResultValue.getCode() + " : " + mResultValue.getMsg()
						: getString(R.string.no_response_from_the_server);
				Funcs.showServerErrorMsg(InfomationActivity.this, errorMsg);
				// The error path returns RESULT_OK with "finish_flag" set to true to the caller
				// before closing.
				Intent intent = getIntent();
				intent.putExtra("finish_flag", true);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}// ReportTask end.

	private void setReportInfo() {
		mReportInfo = new ReportRequestInfo();
		mReportInfo.setPushToken(Installation.id(getBaseContext()));
		mReportInfo.setType(ReportRequestInfo._FILED_ENUM.REPORT_TYPE_INFORMARION);
		mReportInfo.setContent(mEdt_etc.getText().toString());
		// Positions 0, 1 and 2 map to categories 01, 02 and 03. Any other position, including -1
		// when nothing is selected, falls back to 01.
		switch (mSpn_infoCase.getSelectedItemPosition()) {
			case 0:
				mReportInfo.setMessageInfoCategory(ReportRequestInfo._FILED_ENUM.MESSAGE_CATEGODY_01);
				break;
			case 1:
				mReportInfo.setMessageInfoCategory(ReportRequestInfo._FILED_ENUM.MESSAGE_CATEGODY_02);
				break;
			case 2:
				mReportInfo.setMessageInfoCategory(ReportRequestInfo._FILED_ENUM.MESSAGE_CATEGODY_03);
				break;
			default:
				mReportInfo.setMessageInfoCategory(ReportRequestInfo._FILED_ENUM.MESSAGE_CATEGODY_01);
				break;
		}
		mReportInfo.setMessageInfoContact(mEdt_phone_number.getText().toString());
		mReportInfo.setMessageInfoPurchasePlace(mEdt_buyMarket.getText().toString());

		// For a Calendar at month index 2, day 5, the MMdd part is "0305", since SimpleDateFormat
		// months are one-based and zero-padded.
		SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyyMMdd");
		mReportInfo.setMessageInfoPurchaseDate(simpleDataFormat.format(mCal_SelDate.getTime()));
		/* 인증에 사용된 바코드정보 */
		mReportInfo.setBarcode("");
		/* 인증에 사용된 태그정보 */
		mReportInfo.setTagInfoType(ReportRequestInfo._FILED_ENUM.TAGTYPE_HOLO_HYBRID);

		/* 제조사코드 */
		mReportInfo.setTagInfoCompanyCode("");
		/* 호로그램코드 */
		mReportInfo.setTagInfoHolotagCode("");

		/* 호로그램제품 버전코드 */
		mReportInfo.setTagInfoHolotagVersion("");

		/* 태그이미지 인식 해상도 */
		mReportInfo.setTagInfoResolution(certDataInfo.getmResolution()); // tag_infomation은 분석결과와 동일하게 불러와서 집어넣어줌

		/* 인식용지 타입 */
		mReportInfo.setTagInfo_PaperCode(certDataInfo.getPaperDataCode()); // tag_infomation은 분석결과와 동일하게 불러와서 집어넣어줌

		// Coordinates come from the analysis result, not from a location lookup on this screen.
		mReportInfo.setmLatitude(certDataInfo.getmLatitude());
		mReportInfo.setmLongitude(certDataInfo.getmLongitude());
	}

	/**
	 * Both getView and getDropDownView inflate R.layout.spinner_item and set its txt_title, so the
	 * closed spinner and its list look the same.
	 */
	public class SpinnerAdapter extends ArrayAdapter<String> {
		Context context;
		ArrayList<String> mCase;

		public SpinnerAdapter(Context context, int textViewResourceId, ArrayList<String> caseList) {
			super(context, textViewResourceId, caseList);
			this.mCase = caseList;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and only its text is replaced with the entry at this
			// position.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.spinner_item, parent, false);
			}
			TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			txt_title.setText(mCase.get(position));
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.spinner_item, parent, false);
			}
			TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			txt_title.setText(mCase.get(position));
			return convertView;
		}
	}// Class SpinnerAdapter end.
}
