/*
 * Runs a camera screen that scans a printed tag, sends the outcome to a certification server, then
 * opens a result screen. onResume opens the camera, either at once or after surfaceCreated, and
 * queues a 20-second timeout and an autofocus. callTakePictureTask passes frame bytes to a
 * background DecoderTask, which is given this activity and the reader object. sendReadResultData
 * ends an attempt: it stops the camera and timeout, locks the controls and starts a
 * CertificateTask. That task builds the request in setCertInfo, uploads the image and acts on the
 * server's result code; native Mats held in fields are freed afterwards or in onDestroy.
 */
package daldedor.icraft.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.norsavia.holotag.reader.IPhoneHolotagReader;

import daldedor.icraft.android.BaseActivity;
import daldedor.icraft.android.R;
import daldedor.icraft.android.camera.CameraManager;
import daldedor.icraft.android.camera.DecoderTask;
import daldedor.icraft.android.http.ServiceClient;
import daldedor.icraft.android.http.ServiceClient_HTTPDEV;
import daldedor.icraft.android.http.data.req.CertRequestInfo;
import daldedor.icraft.android.http.data.resp.CertResponseData;
import daldedor.icraft.android.http.data.resp.ResultValue;
import daldedor.icraft.android.http.staticfield._RSESULT_CODE;
import daldedor.icraft.android.ui.data.CertDataInfo;
import daldedor.icraft.android.ui.data.CollectMat;
import daldedor.icraft.android.ui.element.BSDialog;
import daldedor.icraft.android.utill.BeepManager;
import daldedor.icraft.android.utill.DLog;
import daldedor.icraft.android.utill.Funcs;
import daldedor.icraft.android.utill.Installation;
import daldedor.icraft.android.utill.Vars;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback
{
	private final static String TAG = CaptureActivity.class.getSimpleName();

	/**
	 * Kinds of outcome accepted by sendReadResultData; the timeout kind is sent by
	 * mTimeoutHandler.
	 */
	public static final int RESULT_TYPE_TIMEOUT = 100;
	public static final int RESULT_TYPE_READSUCCESS = 101;
	public static final int RESULT_TYPE_POPUP = 102;

	/**
	 * Delay in milliseconds (20 000) before mTimeoutHandler ends a scan that has not produced a
	 * read.
	 */
	public static final int CAPTURE_TIMEOUT = 20*1000;

	/**
	 * Request code for both the result page and the right menu, so onActivityResult handles their
	 * finish modes in one place.
	 */
	public static final int REQUEST_PROCESS_FINISH = 1000;
	/**
	 * Compared with the integer cast of the read result's true/false value in setCertInfo: 1 is
	 * genuine, 0 is fail, -1 is re-check.
	 */
	private static final int READ_RESULT_FAIL = 0;
	private static final int READ_RESULT_SUCCESS = 1;
	private static final int READ_RESULT_RE = -1;

	/**
	 * Values of the "finish_mode" extra that onActivityResult passes back to this activity's
	 * caller.
	 */
	public static final int RESULT_GO_HOME = 1001;
	public static final int RESULT_APP_FINISH = 1002;

	private TextView txt_common_title;
	private TextView txtDebugMsg;
	private TextView txt_capture_guide_msg;
	private LinearLayout ll_progress;
	private VideoView mVv_preview;
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;

	private CheckBox mCkbFlashSwitch;
	private ViewFinderView mVf_viewfinder;
	private CameraManager mCameraManager;
	/**
	 * True between surfaceCreated and surfaceDestroyed; decides whether onResume opens the camera
	 * directly or waits for the callback.
	 */
	private boolean hasSurface;
	public boolean isAlive = true;

	/**
	 * Cropped frame kept by this activity for upload on timeout; each replacement releases the
	 * previous native Mat first.
	 */
	private Mat mRunningMat = null;
	private CertRequestInfo mCertInfo;
	/**
	 * Last successful read, holding the original and result Mats; released once the server
	 * response is handled or in onDestroy.
	 */
	private CollectMat mLastReadResultMap;

	private CertResponseData	mCertRespData;
	private int mTryTime = 0;
	public long start_Time = 0;
	public long debug_Time = 0;

	private int mFindEdgeFailCount = 0;
	/**
	 * Failed or disputed reads since the last genuine or counterfeit verdict; a field, so the
	 * count carries over across scans while this activity lives.
	 */
	private int is_COUNTERFEIT_COUNT = 0;
	private int mReadFailCount = 0;
	/**
	 * Set while an edge-test toast is on screen; cleared 5 s later by tEdgeTestHandler so such
	 * toasts appear at most once per 5 s.
	 */
	private boolean isShowCaptureMsg = false;

	static {
	    // Falls back to loading the OpenCV native library by name when the packaged loader fails,
	    // before any Mat is created.
	    if (!OpenCVLoader.initDebug()) {
	        // Handle initialization error
	    	System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_captureview);
		_context = this;

		// The screen must stay on for the whole scan, which can last up to CAPTURE_TIMEOUT.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mCameraManager = new CameraManager(this, this);

		// No surface exists yet; onResume reads this to register the surface callback instead of
		// opening the camera.
		hasSurface = false;
		initUI();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared here so a read finishing after the pause is dropped on API levels below 17,
		// where this flag alone gates it.
		isAlive = false;
		DLog.e("HCI", "onPause()");

		// Stops the decoder before the camera closes, so no frame is decoded against a released
		// camera.
		if (mDecoderTask != null) {
			mDecoderTask.isRunning = false;
			mDecoderTask.cancel(true);
			mDecoderTask = null;
		}
		
		stopReadProcess();
		
		// While no surface exists the callback is still registered from onResume; it is removed so
		// surfaceCreated does not open the camera in the background.
		if (!hasSurface) {
			SurfaceHolder surfaceHolder = mVv_preview.getHolder();
			surfaceHolder.removeCallback(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isAlive = true;
		getLocations();

		// camera setting
		SurfaceHolder surfaceHolder = mVv_preview.getHolder();
		// The surface survives a pause, so surfaceCreated will not fire again; the camera has to
		// be opened and the flash state restored here.
		if (hasSurface) {
			initCamera(surfaceHolder);
			if (mCkbFlashSwitch.isChecked()) {
				mCameraManager.setFlash("torch");
			} else {
				mCameraManager.setFlash("off");
			}
			mCameraManager.startAutofocus();

		} else {
			surfaceHolder.addCallback(this);
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.HONEYCOMB) {
				// Devices below API 11 need push buffers for a camera preview surface.
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}
		
		//TRY_TIME
		start_Time = System.currentTimeMillis();
		debug_Time = 0;

		// Both use message code 0, which stopReadProcess removes, so the timeout cannot fire after
		// an attempt has ended.
		mTimeoutHandler.sendEmptyMessageDelayed(0, CAPTURE_TIMEOUT);
		mAutoFocusHandler.sendEmptyMessage(0);
		waitReadResult_UIEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDecoderTask != null) {
			setDecoderRunning(false);
			mDecoderTask.cancel(true);
			mDecoderTask.setActivity(null);
			mDecoderTask = null;
		}
		stopReadProcess();

		if (!hasSurface) {
			SurfaceHolder surfaceHolder = mVv_preview.getHolder();
			surfaceHolder.removeCallback(this);
		}
		
		// OpenCV Mats hold native memory that is not freed promptly by garbage collection, so each
		// one still owned is released here.
		if (mLastReadResultMap != null) {
			if (mLastReadResultMap.getOriginMat() != null) {
				mLastReadResultMap.getOriginMat().release();
			}
			
			if (mLastReadResultMap.getReadResult() != null) 
			if (mLastReadResultMap.getReadResult().getResultMat() != null) {
				mLastReadResultMap.getReadResult().getResultMat().release();
			}
			mLastReadResultMap = null;
		}
		
		mCameraManager.resetLastPreviewImage();
		if (mRunningMat != null) {
			mRunningMat.release();
			mRunningMat = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch( requestCode )
		{
			case REQUEST_PROCESS_FINISH :
				// With no extras, or with an unknown finish_mode, this activity stays open.
				if(data != null) {
					int finish_mode = RESULT_GO_HOME;
					finish_mode = data.getIntExtra("finish_mode", RESULT_GO_HOME);
					switch(finish_mode) {
						case RESULT_GO_HOME:
							// The incoming intent is reused as the result so that the caller also
							// gets the chosen mode and can carry on closing.
							Intent intent = getIntent();
							intent.putExtra("finish_mode", RESULT_GO_HOME);
							this.setResult(RESULT_OK, intent);
							finish();
							break;
						case RESULT_APP_FINISH:
							Intent intent2 = getIntent();
							intent2.putExtra("finish_mode", RESULT_APP_FINISH);
							this.setResult(RESULT_OK, intent2);
							finish();
							break;
					}
				}
			break;
		}
	}

	/**
	 * Fires once per onResume after CAPTURE_TIMEOUT and ends the attempt as a timeout.
	 */
	Handler mTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			sendReadResultData(RESULT_TYPE_TIMEOUT, null);
		}
	};

	Handler mAutoFocusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mCameraManager.startAutofocus();
		}
	};

	/**
	 * Only clears the toast throttle; it is posted 5 s after each toast is shown.
	 */
	Handler tEdgeTestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isShowCaptureMsg = false;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only the finger release triggers focus, so a tap focuses once rather than on every move.
		if(MotionEvent.ACTION_UP == event.getAction())
		{
			mCameraManager.startTouchAutofocus();
		}

		return super.onTouchEvent(event);
	}

	private void initTitleBar()
	{
		txt_common_title = (TextView)((LinearLayout)findViewById(R.id.ll_root_top_area)).findViewById(R.id.txt_common_title);
		mBtnBack = (ImageButton) ((LinearLayout) findViewById(R.id.ll_root_top_area))
				.findViewById(R.id.iBtn_left_back);
		mBtnRight = (ImageButton) ((LinearLayout)findViewById(R.id.ll_root_top_area)).findViewById(R.id.iBtn_right_menu);

		View.OnClickListener onClickTitle = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if( v.getId() == R.id.iBtn_right_menu) {
					goRightMenuActivity();
				} else if(v.getId() == R.id.iBtn_left_back) {
					finish();
				}
			}
		};
		
		mBtnBack.setOnClickListener(onClickTitle);

		// Only the back button gets a listener; the right button is hidden, though its handler
		// would open RightMenuActivity.
		mBtnRight.setVisibility(View.INVISIBLE);
	}

	private void initUI()
	{
		initTitleBar();

		txtDebugMsg = (TextView)findViewById(R.id.txtDebugMsg);
		txt_capture_guide_msg = (TextView)findViewById(R.id.txt_capture_guide_msg);
		ll_progress = (LinearLayout)findViewById(R.id.ll_progress);

		mCkbFlashSwitch = (CheckBox)findViewById(R.id.ckb_FlashSwitch);
		mVv_preview = (VideoView) findViewById(R.id.vv_preview);
		mVf_viewfinder = (ViewFinderView)findViewById(R.id.vf_viewfinder);

		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				Camera tCamera = null;
				Camera.Parameters tParameters = null;
				int viewId = buttonView.getId();

				// The flash is changed only while a camera is open; with no camera the switch
				// state is applied later in onResume or surfaceCreated.
				if (viewId == R.id.ckb_FlashSwitch)
				{
					tCamera = mCameraManager.getCamera();
					if(tCamera != null)
					{
						tParameters = tCamera.getParameters();
						if (isChecked)
						{
							mCameraManager.setFlash("torch");
						} else
						{
							mCameraManager.setFlash("off");
						}
					}
				}
			}
		};

		if(Vars.DEV_DEBUG_MODE) {
			txtDebugMsg.setVisibility(View.VISIBLE);
		}

		mCkbFlashSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		txt_capture_guide_msg.setText(Html.fromHtml(getString(R.string.capture_guide_msg_html)));
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try
		{
			// Open or preview errors are caught, and the viewfinder below is sized either way.
			mCameraManager.openDriver(surfaceHolder);
			// Starting the preview can also throw a RuntimeException.
			mCameraManager.startPreview();
		} catch (IOException ioe) {
		} catch (RuntimeException e) {
		}

		// The viewfinder uses the full display size in pixels, not the preview size.
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		mVf_viewfinder.setViewFinderSize(width, height);
		mVf_viewfinder.refreshView();
	}

	public void showReadState(final boolean isReading) {
		// Posts to the UI thread so this can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mVf_viewfinder.setReadingState(isReading);
				mVf_viewfinder.refreshView();
			}
		});
	}

	/**
	 * Handles the end of a read attempt.
	 * 
	 * @param tType
	 *            : RESULT_TYPE_TIMEOUT, RESULT_TYPE_READSUCCESS or RESULT_TYPE_POPUP
	 * @param obj
	 *            : CollectMat on read success, message/URL String on popup
	 */
	public void sendReadResultData(int tType, final Object obj)
	{
		// The fail counter restarts with each outcome, so goResponseResultPage reports the fails
		// counted since the previous one.
		readFailCount(true);
		switch (tType)
		{
			case RESULT_TYPE_TIMEOUT:
				DLog.e("HCI", " >>> RESULT_TYPE_TIMEOUT <<< ");
				
				// If no decoder has stored a frame, the last preview frame is used. It is rotated
				// 90 degrees, so its width and height swap, and getDecodeView gets PREVIEW_HEIGHT,
				// PREVIEW_WIDTH in that order before the crop.
				if (mRunningMat == null) {
					byte[] data = mCameraManager.getLastPreviewImage();
					
					Bitmap rotatedBitmap = Funcs.convertYuvStreamToRotateBitmap(data, Vars.PREVIEW_WIDTH, Vars.PREVIEW_HEIGHT, Vars.preview_format, 90);
					Mat rectMat = new Mat(rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), CvType.CV_8UC3);
					
					Utils.bitmapToMat(rotatedBitmap, rectMat);
					if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) rotatedBitmap.recycle();
					
					Rect objViewFinderRect = Funcs.getDecodeView(Vars.PREVIEW_HEIGHT, Vars.PREVIEW_WIDTH);
					// A Mat built from a Rect is a view into rectMat's data, so the cropped region
					// becomes the image uploaded for a timeout.
					mRunningMat = new Mat(rectMat, new org.opencv.core.Rect(objViewFinderRect.left, objViewFinderRect.top, objViewFinderRect.width(), objViewFinderRect.height()));
				}
				
				// The camera is stopped and the decoder flagged off before the upload, so no new
				// frame can start another decode or outcome.
				stopReadProcess();
				waitReadResult_UIEnabled(false);
				setDecoderRunning(false);
				
				// 2000 marks a timeout; setCertInfo then sends REVALIDATION_APP_TIMEOUT with no
				// tag code.
				mCertificateTask = new CertificateTask(2000);
				mCertificateTask.execute();
				break;

			case RESULT_TYPE_READSUCCESS:
				DLog.e("HCI", " >>> RESULT_TYPE_READSUCCESS <<< ");
				
			// Below API 17 only isAlive is checked. From 17 the result is dropped only if the
			// activity is both destroyed and not alive, so a paused but live activity still
			// uploads.
			if ((Build.VERSION.SDK_INT  < Build.VERSION_CODES.JELLY_BEAN_MR1) ? isAlive : !(isDestroyed() && !isAlive))
			{
				// Takes ownership of the read's Mats; CertificateTask reads the origin Mat and
				// releases both after the response.
				mLastReadResultMap = (CollectMat)obj;
				
				stopReadProcess();
				waitReadResult_UIEnabled(false);
				setDecoderRunning(false);
				
				playBeepSound();
				
				mCertificateTask = new CertificateTask(2001);
				mCertificateTask.execute();
			}
			break;

			// Shows obj as the dialog body and, on OK, parses the same string as a URI, opens it
			// in a viewer and finishes this screen.
			case RESULT_TYPE_POPUP:
				if ((Build.VERSION.SDK_INT  < Build.VERSION_CODES.JELLY_BEAN_MR1) ? isAlive : !(isDestroyed() && !isAlive))
				{
					stopReadProcess();
					waitReadResult_UIEnabled(false);
					setDecoderRunning(false);
					
					playBeepSound();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
								final BSDialog dialog = new BSDialog(CaptureActivity.this);
								dialog.setTitleText("Server Error");
								dialog.setBodyText((String)obj);
								dialog.setCancelable(false);

								dialog.setOKButtonAction(null, new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										dialog.dismiss();
										Uri uri = Uri.parse((String)obj);
										Intent it = new Intent(Intent.ACTION_VIEW, uri);
										startActivity(it);
										finish();
									}
								});
								dialog.show();
							}
					});
				}
				break;
		}
	}

	public void goResponseResultPage() {
		CertDataInfo certDataInfo = new CertDataInfo();
		// Bundles the request that was sent with the parsed response for the result page.
		certDataInfo.setData(mCertInfo, mCertRespData);

		Intent i = new Intent(this, ResultViewActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("RESULTVIEW_TYPE", ResultViewActivity.RESULT_VIEW_TYPE_READ_RESULT);
		
		i.putExtra("RESULT_DATA", certDataInfo);

		// Matching scores and the tag image are added only when a read result exists, so after a
		// timeout the page gets only RESULT_DATA.
		if (mLastReadResultMap != null) {
		if (mLastReadResultMap.getReadResult() != null) {
			i.putExtra("getMatchingThreshold2", mLastReadResultMap.getReadResult().getMatchingThreshold2());
			i.putExtra("getMatchingValue2", mLastReadResultMap.getReadResult().getMatchingValue2());
			i.putExtra("getEdgeRectRatio", mLastReadResultMap.getEdgeRectRatio());
			
			// debug
			i.putExtra("DebugCount", mReadFailCount);
			
			Mat mat = mLastReadResultMap.getReadResult().getResultMat();
			if (mat != null) {
				// The result Mat is copied into an ARGB bitmap and sent as PNG bytes; PNG is
				// lossless, so the quality of 100 does not change the output.
				Bitmap tagBitmat = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(mat, tagBitmat);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				tagBitmat.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				i.putExtra("TEST_VALUE_BITMAP", byteArray);
			}
		
			DLog.e("HCI", "[[ result.getTrueFalse() : " + mLastReadResultMap.getReadResult().getTrueFalse() + ", result_colortag : " + mLastReadResultMap.getTagCode() + " ]]");
		}
	}
		
		// Started for a result so onActivityResult can pass the page's finish mode back up.
		startActivityForResult(i, REQUEST_PROCESS_FINISH);
	}

	public void setResultEdgeTest(final String text) {
		DLog.e("HCI", ">>>>>>>>>> setResultTest");

		// The flag is set before posting, so a second call made before the UI thread runs is
		// already ignored.
		if (!isShowCaptureMsg) {
			 isShowCaptureMsg = true;
			 runOnUiThread(new Runnable() {
			 @Override public void run() {
				 // Schedules the clearing of isShowCaptureMsg, reopening the throttle after 5 s.
				 tEdgeTestHandler.sendEmptyMessageDelayed(0, 5000);
				 
				 LayoutInflater li = getLayoutInflater();
				 View toastLayout = li.inflate(R.layout.common_msg_toast_layout, (ViewGroup) findViewById(R.id.custom_toast_layout));

				 TextView txt = (TextView) toastLayout.findViewById(R.id.custom_toast_message);
				 txt.setText(text);

				 Toast toast = new Toast(getApplicationContext());
				 toast.setDuration(Toast.LENGTH_SHORT);
				 toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 40);
				 toast.setView(toastLayout);
				 toast.show();
				}
			 });
		}
	}
	
	public void showToastPopup(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Also posts the throttle reset but does not check it, so this toast always shows.
				tEdgeTestHandler.sendEmptyMessageDelayed(0, 5000);
				LayoutInflater li = getLayoutInflater();
				View toastLayout = li.inflate(R.layout.common_msg_toast_layout, (ViewGroup) findViewById(R.id.custom_toast_layout));
				
				TextView txt = (TextView) toastLayout.findViewById(R.id.custom_toast_message);
				txt.setText(text);

				Toast toast = new Toast(getApplicationContext());
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 30);
				toast.setView(toastLayout);
				toast.show();
			}
		});
	}
	
	public void setDebugText(final String debugStr, final boolean isClean)
	{
		// Debug text is written only in debug mode, where initUI has made its view visible.
		if (Vars.DEV_DEBUG_MODE) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isClean) txtDebugMsg.setText("");

					// An empty view starts with the read-fail count; later calls append below,
					// each followed by the device model.
					if (txtDebugMsg.getText().toString().isEmpty()) {
						txtDebugMsg.setText(debugStr + "\n >>>>> Result Read : " +  mReadFailCount + "\n" + android.os.Build.MODEL);
					} else {
						String beforStr = txtDebugMsg.getText().toString() + "\n";
						txtDebugMsg.setText(beforStr + debugStr + "\n" + android.os.Build.MODEL);
					}
				}
			});
		}
	}

	/**
	 * Passing true resets to 0; false adds one; the new value is returned, so three false calls
	 * from a reset return 1, 2 and then 3.
	 */
	public int findEdgeFailCount(boolean resetFlage) {
		if (resetFlage) {
			mFindEdgeFailCount = 0;
		} else {
			mFindEdgeFailCount++;
		}
		return mFindEdgeFailCount;
	}

	/**
	 * Same reset-or-increment contract as findEdgeFailCount; sendReadResultData resets it and
	 * goResponseResultPage reports it.
	 */
	public int readFailCount(boolean resetFlage) {
		if (resetFlage) {
			mReadFailCount = 0;
		} else {
			mReadFailCount++;
		}
		return mReadFailCount;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		DLog.e("HCI", "surfaceCreated : hasSurface - " + hasSurface);
		// Opens the camera only on the first surface; a repeat callback while hasSurface is
		// already set leaves the camera as it is.
		if (!hasSurface) {
			initCamera(holder);

			if (mCkbFlashSwitch != null) {
				if (mCkbFlashSwitch.isChecked()) {
					mCameraManager.setFlash("torch");
				} else {
					mCameraManager.setFlash("off");
				}
			}
			mCameraManager.startAutofocus();
		}
		DLog.e("HCI", "surfaceCreated : hasSurface = true");
		// Set after the camera opens, so a pause then resume while the surface lives takes the
		// direct path in onResume.
		hasSurface = true;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A new surface must arrive before the camera opens again, through surfaceCreated.
		hasSurface = false;
		DLog.e("HCI", "surfaceCreated : hasSurface = false;");
	}

	public boolean isHasSurface() {
		return hasSurface;
	}

	public CameraManager getCameraManager()
	{
		return mCameraManager;
	}

	public void setRunningMat(Mat tTempMat) {
		// Frees the previous native Mat first, so the activity owns at most one running Mat.
		resetRunningMat();
		mRunningMat = tTempMat;
	}

	public void resetRunningMat() {
		if (mRunningMat != null) {
			mRunningMat.release();
			mRunningMat = null;
		}
	}

	public void setDecoderRunning(boolean isRunning) {
		if (mDecoderTask != null) {
			mDecoderTask.isRunning = isRunning;
		}
	}

	private DecoderTask mDecoderTask = null;
	
	public void callTakePictureTask(byte[] data){
		// A new decoder starts only if none exists or the current one is flagged stopped;
		// otherwise the frame is ignored, so at most one decode runs.
		if (mDecoderTask == null || !mDecoderTask.isRunning) {
			mDecoderTask = new DecoderTask(this, objReader);
			mDecoderTask.execute(data);
		}
	}

	private void playBeepSound() {
		// A fresh BeepManager is made for each sound and kept in beepManager.
		beepManager = new BeepManager(this);
		beepManager.playBeepSoundAndVibrate();
	}

	private void stopReadProcess() {
		// Pending timeout and autofocus messages are removed before the camera closes, so neither
		// acts on a closed driver.
		mTimeoutHandler.removeMessages(0);
		mAutoFocusHandler.removeMessages(0);
		
		mCameraManager.stopPreview();
		mCameraManager.closeDriver();
	}

	private void goRightMenuActivity()
	{
		Intent i = new Intent(this, RightMenuActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(i, REQUEST_PROCESS_FINISH);

		overridePendingTransition(R.anim.fade_in, R.anim.hold_in);
	}
	
	private BeepManager beepManager = null;
	private CertificateTask mCertificateTask = null;
	private IPhoneHolotagReader objReader = new IPhoneHolotagReader(null);

	/**
	 * Sends the certification request; result_state is 2000 for a timeout
	 * and 2001 for a successful read.
	 */
	private class CertificateTask extends AsyncTask<Void, Void, String>
	{
		Bitmap bmp_PAPER = null;
		/**
		 * 2001 means a successful read with mLastReadResultMap set; 2000 means a timeout using
		 * mRunningMat. Other values send no image and fall to the timeout branch of setCertInfo.
		 */
		int result_state = 2000;

		public CertificateTask(int result_state) {
			super();
			this.result_state = result_state;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before each request so onPostExecute checks only this request's response.
			mCertRespData = null;
			runOnUiThread(new Runnable() {
				public void run() {
					ll_progress.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		protected String doInBackground(Void... params) {

			ServiceClient svc = new ServiceClient();
			String response = null;
			File file_origin = null;

			// The request is built on the background thread, using the try time measured up to
			// this moment.
			setCertInfo(result_state);

			// debug Temp Image
			String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixlefen/";
			Funcs.dirChecker(rootPath);
			String sPath = rootPath + "HYBRID.png";
			Mat paperImage = null;

			// The image is saved as PNG to a fixed file on external storage and that file is
			// uploaded; with no image, file_origin stays null.
			if (result_state == 2001) {
				paperImage = mLastReadResultMap.getOriginMat();
			} else if (result_state == 2000) {
				paperImage = mRunningMat;
			}

			if (paperImage != null) {
				bmp_PAPER = Bitmap.createBitmap(paperImage.width(), paperImage.height(), Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(paperImage, bmp_PAPER);
				file_origin = Funcs.SaveBitmapToFileCache(bmp_PAPER, sPath);
			}

			// Service Connect
			if (Vars.DEV_DEBUG_MODE) {
				String url = Funcs.getServerUrl(Funcs.getPreference_ServerMode(CaptureActivity.this), "api/certHybrid");
				
				if (Funcs.getPreference_ServerMode(CaptureActivity.this) == Vars._CONNECT_MODE.TEST_PC) {
					ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
					response = svc_http.sendCertInfo(url, file_origin, mCertInfo);
				} else {
					response = svc.sendCertInfo(url, file_origin, mCertInfo);
				}
			} else {
				response = svc.sendCertInfo("https://cert-server.example:443/api/certHybrid", file_origin, mCertInfo);
			}
			
			DLog.d(TAG, "CERT DATA response = " + response);

			if (response != null){
				// A timeout reply shows the no-response message and finishes here, leaving
				// mCertRespData null; onPostExecute sees the same string and shows nothing more.
				if (response.equals(ServiceClient.IS_TIME_OUT)) {
					Funcs.showServerErrorMsg(CaptureActivity.this, getString(R.string.no_response_from_the_server));
					CaptureActivity.this.finish();
				} else {
					mCertRespData = new CertResponseData();
					mCertRespData.parseJSON(response);
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			runOnUiThread(new Runnable() {
				public void run() {
					ll_progress.setVisibility(View.GONE);
				}
			});

			// A missing response or a failed parse both reach this null check, so either one shows
			// "Server Error" and finishes; a timeout was already shown and finished.
			ResultValue tResult = mCertRespData != null ? mCertRespData.getResponseResult() : null;
			if (tResult == null) {
				if (!ServiceClient.IS_TIME_OUT.equals(result)) {
					Funcs.showServerErrorMsg(CaptureActivity.this, "Server Error");
					CaptureActivity.this.finish();
				}

			} else {

				// Codes 1000 to 1999 open the result page, so 1500 shows results. 2114 opens the
				// app market and returns before the Mats are freed. Any other code, such as 2200,
				// shows "code : message" and finishes with finish_flag set.
				if (tResult.getCode() >= 1000 && tResult.getCode() < 2000) {
					goResponseResultPage();

				} else {
					if(tResult.getCode() == 2114) {
						Funcs.goMarket(CaptureActivity.this);
						return;
					}
					Funcs.showServerErrorMsg(CaptureActivity.this, String.valueOf(tResult.getCode()) + " : " + tResult.getMsg());
					Intent intent = getIntent();
					intent.putExtra("finish_flag", true);
					CaptureActivity.this.setResult(RESULT_OK, intent);
					CaptureActivity.this.finish();
				}

				// Runs after the result page or error handling, freeing the read's native Mats;
				// goResponseResultPage has already copied the result image into PNG bytes.
				if (mLastReadResultMap != null) {
					if (mLastReadResultMap.getOriginMat() != null) {
						mLastReadResultMap.getOriginMat().release();
					}

					if (mLastReadResultMap.getReadResult() != null) 
						if (mLastReadResultMap.getReadResult().getResultMat() != null) {
							mLastReadResultMap.getReadResult().getResultMat().release();
						}
					mLastReadResultMap = null;
				}

			}
		}
	}

	private class UI_ReStartDecoderTask extends AsyncTask<byte[], Void, Void>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(byte[]... data) {
			// Flags the decoder off and cancels it, then waits one second so it can wind down
			// before anything starts again.
			if (mDecoderTask != null) {
				setDecoderRunning(false);
				mDecoderTask.cancel(true);
				mDecoderTask = null;
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	
	private void waitReadResult_UIEnabled(final boolean isEnabled) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Back, menu and flash stay locked while the certification request runs and are
				// unlocked again in onResume.
				mBtnBack.setEnabled(isEnabled);
				mBtnRight.setEnabled(isEnabled);
				mCkbFlashSwitch.setEnabled(isEnabled);
			}
		});
	}

	public void setCertInfo(int state)
	{
		mCertInfo = new CertRequestInfo();
		// Each request carries this installation's id as its push token, the try time in
		// milliseconds and the device location held by the base class.
		mCertInfo.setPuchToken(Installation.id(getBaseContext()));

		// Elapsed time since onResume; for example a read 4 500 ms after start_Time sends 4500.
		mTryTime = (int) (System.currentTimeMillis() - start_Time);
		
		mCertInfo.setTryTime(mTryTime);
		mCertInfo.setLatitude(my_lat);
		mCertInfo.setLongitude(my_lng);

		DLog.e("HCI", " >>>> state : " + state);
		if (state == 2001) {
			// read success

			int reat_result = 0;
			// With no read result, reat_result stays 0 and the read is treated as a fail.
			if (mLastReadResultMap.getReadResult() != null) {
				reat_result = (int) mLastReadResultMap.getReadResult().getTrueFalse();
			}
			
			switch (reat_result) {
				case READ_RESULT_SUCCESS:
					// A genuine read clears the streak, so only consecutive non-genuine reads lead
					// to COUNTERFEIT.
					is_COUNTERFEIT_COUNT = 0;

					mCertInfo.setResult(_RSESULT_CODE.CERT_RESULT.GENUINE);
	        		mCertInfo.setResultDatil(_RSESULT_CODE.CERT_RESULT_DETAIL.GENUINE_RESULT_DETAIL);
	        		mCertInfo.setMsg("GENUINE");
					break;

				case READ_RESULT_RE:
					// A re-check counts only when the collected cert result is a fail; otherwise
					// no result, detail or message is set on the request.
					if (mLastReadResultMap.getCertResult() == READ_RESULT_FAIL) {
						is_COUNTERFEIT_COUNT++;

        				DLog.e("HCI", "is_COUNTERFEIT_COUNT : " + is_COUNTERFEIT_COUNT);
        				// The third counted read in a row is sent as COUNTERFEIT and resets the
        				// count to 0; the first and second are sent as REVALIDATION.
        				if (is_COUNTERFEIT_COUNT >= 3) {
        					is_COUNTERFEIT_COUNT = 0;
        					mCertInfo.setResult(_RSESULT_CODE.CERT_RESULT.COUNTERFEIT);
        					mCertInfo.setResultDatil(_RSESULT_CODE.CERT_RESULT_DETAIL.COUNTERFEIT_RESULT_DETAIL);
        					mCertInfo.setMsg("COUNTERFEIT");
        				} else {
        					mCertInfo.setResult(_RSESULT_CODE.CERT_RESULT.REVALIDATION);
        					mCertInfo.setResultDatil(_RSESULT_CODE.CERT_RESULT_DETAIL.REVALIDATION_DIFFERENT_EVIDENCE);
        					mCertInfo.setMsg("REVALIDATION");
        				}
					}
					break;
					
				case READ_RESULT_FAIL:
					is_COUNTERFEIT_COUNT++;

    				DLog.e("HCI", "is_COUNTERFEIT_COUNT : " + is_COUNTERFEIT_COUNT);
    				if (is_COUNTERFEIT_COUNT >= 3) {
    					is_COUNTERFEIT_COUNT = 0;
    					mCertInfo.setResult(_RSESULT_CODE.CERT_RESULT.COUNTERFEIT);
    					mCertInfo.setResultDatil(_RSESULT_CODE.CERT_RESULT_DETAIL.COUNTERFEIT_RESULT_DETAIL);
    					mCertInfo.setMsg("COUNTERFEIT");
    				} else {
    					mCertInfo.setResult(_RSESULT_CODE.CERT_RESULT.REVALIDATION);
    					mCertInfo.setResultDatil(_RSESULT_CODE.CERT_RESULT_DETAIL.REVALIDATION_DIFFERENT_EVIDENCE);
    					mCertInfo.setMsg("REVALIDATION");
    				}
					break;
			}

			// A null or empty tag code is sent as "NONE".
			if (mLastReadResultMap.getTagCode() != null && !mLastReadResultMap.getTagCode().isEmpty()) {
				mCertInfo.setPaperDataCode(mLastReadResultMap.getTagCode());
			} else {
				mCertInfo.setPaperDataCode("NONE");
			}

			if (mLastReadResultMap.getReadResult() != null) {
				// The score is the second matching value, the same figure passed to the result
				// page as getMatchingValue2.
				mCertInfo.setScore(mLastReadResultMap.getReadResult().getMatchingValue2());
			}
		} else {
			// timeout
			mCertInfo.setResult(_RSESULT_CODE.CERT_RESULT.REVALIDATION);
			// Any state other than 2001 is sent as an app timeout with no tag code or score, and
			// it leaves the counterfeit count unchanged.
			mCertInfo.setResultDatil(_RSESULT_CODE.CERT_RESULT_DETAIL.REVALIDATION_APP_TIMEOUT);
			mCertInfo.setMsg("REVALIDATION_APP_TIMEOUT");			
			mCertInfo.setPaperDataCode("NONE");
		}
	}
}
