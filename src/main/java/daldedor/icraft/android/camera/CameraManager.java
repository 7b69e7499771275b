/*
 * Drives the back camera. openDriver opens it with a 90-degree display rotation, reads the screen
 * size once and applies the preview parameters. startPreview then publishes the preview size and
 * format into Vars, installs the frame callback and starts a first autofocus. Each frame is stored
 * as the last image and passed to Funcs.CalSMLValue together with the view-finder rectangle from
 * Funcs: true hands the frame to the CaptureActivity's callTakePictureTask, false calls
 * resetRunningMat. isAutoFocusProcessRun links startAutofocus, its callback and
 * startTouchAutofocus, and closeDriver releases the camera so openDriver can reopen it.
 */
package daldedor.icraft.android.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import daldedor.icraft.android.ui.CaptureActivity;
import daldedor.icraft.android.utill.DLog;
import daldedor.icraft.android.utill.Funcs;
import daldedor.icraft.android.utill.Vars;

import java.io.IOException;
import java.util.List;

public class CameraManager {

	private static final String TAG = "CameraManager";

	/**
	 * Set by startAutofocus and cleared by its callback or by a failed start; startTouchAutofocus
	 * does nothing while it is true.
	 */
	public boolean isAutoFocusProcessRun = false;

	private boolean isGetLastPreviewImage = true;
	
	private Context mContext;
	private Camera mCamera;
	private Point mScreenResolution;
	private boolean mInitialized;
	private boolean mPreview;
	/**
	 * Data of the most recent preview frame; null before the first frame and after
	 * resetLastPreviewImage.
	 */
	private byte[] mLastPreviewData;

	public CaptureActivity _activity;

	/**
	 * Preview size chosen by setPreviewParameters, with x as the camera width and y as the camera
	 * height.
	 */
	public Point mCameraResolution;

	/**
	 * Preset Init Camera Manager
	 * 
	 * @param context
	 */
	public CameraManager(Context context, CaptureActivity _act) {
		mContext = context;
		mCamera = null;
		mInitialized = false;
		_activity= _act;
	}

	public Camera getCamera() {
		return mCamera;
	}

	/**
	 * Only records the flag and returns the value passed in; the camera itself is not touched.
	 */
	public boolean setPrevewState(boolean _mPreview) {
		mPreview = _mPreview;
		return mPreview;
	}
	
	/**
	 * Open Camera Interface
	 * 
	 * @param holder
	 * @throws IOException
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		
		// The camera is opened only once, so repeated calls reuse it, and the surface holder is
		// attached only at that first open.
		if (mCamera == null) {
			mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
		}
			// mInitialized limits the screen size read to the first call, while the parameters are
			// reapplied on every call.
			if (!mInitialized) {
				mInitialized = true;
				getScreenResolution();
	
			}
			setPreviewParameters(0);
	}

	/**
	 * Start Preview Camera
	 */
	public void startPreview() {
		if (mCamera != null) {
			
			Camera.Parameters parameters = mCamera.getParameters();
			int width = parameters.getPreviewSize().width;
			int height = parameters.getPreviewSize().height;

			// Stored before the callback is installed, because every frame callback reads these
			// sizes back from Vars.
			Vars.PREVIEW_WIDTH = width;
			Vars.PREVIEW_HEIGHT = height;
			Vars.preview_format = parameters.getPreviewFormat();

			mCamera.setPreviewCallback(previewCallBack);
			mCamera.startPreview();
			mPreview = true;
			startAutofocus();

		}
	}

	/**
	 * Camera Close
	 */
	public void closeDriver() {
		if (mCamera != null) {
			// The callback is cleared before release so that no frame arrives for a released
			// camera; the null field lets openDriver open it again.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Stop Camera Preview
	 */
	public void stopPreview() {
		if (mCamera != null) {
			// The camera stays open, so startPreview can resume without openDriver.
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mPreview = false;
		}
	}

	/**
	 * Start Auto Focus
	 */
	public void startAutofocus() {
		if (mCamera != null) {
			try {
				// The flag goes up before the call, so a touch request arriving meanwhile is
				// ignored; onAutoFocus or the catch lowers it again.
				isAutoFocusProcessRun = true;
				mCamera.autoFocus(autoFocusCallback);
			} catch (Exception e) {
				isAutoFocusProcessRun = false;
				DLog.e(TAG,	"startAutofocus : " + e.getMessage());
			}

		}
	}
	
	public void startTouchAutofocus() {
		if (mCamera != null && !isAutoFocusProcessRun) {
			try {
				// With a null callback, this focus run leaves isAutoFocusProcessRun untouched.
				mCamera.autoFocus(null);
			} catch (Exception e) {
			
				DLog.e(TAG,	"startAutofocus : " + e.getMessage());
			}
		}
	}

	/**
	 * Set Flash Mode
	 * 
	 * @param flash_mode
	 */
	public void setFlash(String flash_mode) {

		if (mCamera != null) {
			try {
				// Read-modify-write of the whole parameter set; a failure is only logged.
				Parameters p = mCamera.getParameters();
				p.setFlashMode(flash_mode);

				mCamera.setParameters(p);
			} catch (Exception e) {
				DLog.e(TAG, "setFlash : " + e.getMessage());
			}

		}
	}

	/**
	 * Get Screen Resolution
	 * 
	 * @return
	 */
	private Point getScreenResolution() {
		if (mScreenResolution == null) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

			// Width and height are swapped, so x holds heightPixels: a 1080x1920 portrait screen
			// gives (1920,1080), the long side first.
			mScreenResolution = new Point(dm.heightPixels, dm.widthPixels);
		}
		return mScreenResolution;
	}

	/**
	 * 카메라 설정을 변경한다.
	 * 
	 * @param type
	 */
	@SuppressLint("NewApi")
	public void setPreviewParameters(int type) {
		// Needs an open camera and mScreenResolution already set, both of which openDriver does
		// before calling this.
		Camera.Parameters parameters = mCamera.getParameters();

		// Preview FPS Range 설정
		List<int[]> list = mCamera.getParameters().getSupportedPreviewFpsRange();

		int[] tPreviewFpsRange = null;

		// 가장 높은 FPS 찾는다.
		for (int i = 0; i < list.size(); i++) {
			// From the ranges [15000,30000], [30000,30000] and [7000,24000], this keeps
			// [30000,30000], which has the same maximum as the first and a higher minimum.
			int[] tRange = list.get(i);
			if (tPreviewFpsRange == null) {
				tPreviewFpsRange = tRange;
			} else {

				// Takes a range with a higher maximum, or the same maximum and a higher minimum.
				// An empty list leaves the range null, and the next line then throws.
				if (tPreviewFpsRange[1] < tRange[1] || (tPreviewFpsRange[1] == tRange[1] && tPreviewFpsRange[0] < tRange[0])) {
					tPreviewFpsRange = tRange;
				}
			}
		}
		parameters.setPreviewFpsRange(tPreviewFpsRange[0], tPreviewFpsRange[1]);

		// 스크린사이즈와 가장 근접한 카메라 preview size를 구한다.
		List<Size> tPreviewList = parameters.getSupportedPreviewSizes();

		Size tPreviewSize;
			// Uses the 1280x720-capped search with the screen's long side as the width; the result
			// becomes both the preview size and mCameraResolution.
			tPreviewSize = findBestPreviewSizeValue_small(tPreviewList, mScreenResolution.x,
					mScreenResolution.y);

		mCameraResolution = new Point(tPreviewSize.width, tPreviewSize.height);
		parameters.setPreviewSize(mCameraResolution.x, mCameraResolution.y);

		// Sets the frame byte layout to NV21 and asks for 30 frames per second, in addition to the
		// range chosen above.
		parameters.setPreviewFormat(ImageFormat.NV21);
		parameters.setPreviewFrameRate(30);

		DLog.e("HCI", Build.MODEL);
		
		/**
		 * （自動） auto
			（マクロ） macro
			（インフィニティ）infinity
			（マニュアル） fixed
		 */
		
		if (Build.MODEL.contains("SM-G920") || (Build.MODEL.contains("HTC_E9x") || Build.MODEL.contains("MX4") || Build.MODEL.contains("IM-A880") || Build.MODEL.contains("IM-A890") || 
				Build.MODEL.contains("SM-N915") || Build.MODEL.contains("SM-N910") 
				 || Build.MODEL.contains("SM-G925") || Build.MODEL.contains("SM-N920") || Build.MODEL.contains("SM-G928") || Build.MODEL.contains("LG-F540") || Build.MODEL.contains("LG-F510"))) {

			// The listed models get auto focus; other devices get macro only when they support it,
			// and otherwise keep their current focus mode.
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		} else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
		}

			// Writes a raw "orientation" key straight into the parameter string.
			parameters.set("orientation", "portrait"); // 포트레이트

		/**
		 * JPEG quality level of x (1 is worst, 100 is best; default is 95).
		 */
		parameters.setJpegQuality(100);

		// Everything set above takes effect only here, in one setParameters call.
		mCamera.setParameters(parameters);
	}

	// Picks the preview size closest to the target, limited to 1280x720
	private static Size findBestPreviewSizeValue_small(List<Size> sizes, int w, int h) {

		final double ASPECT_TOLERANCE = 0.05;
		double targetRatio = (double) h / w;
		// A null list returns null before any search.
		if (sizes == null)
			return null;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;
		int targetWidth = w;
		DLog.v("HCI", "Target >> " + targetWidth + "X" + targetHeight);

		// 1차 검색. 높이 오차와 가로세로비를 동시에 고려
		for (Size size : sizes) {

			DLog.v("HCI", "SIZE " + size.width + "X" + size.height);
			if (size.width > 1280 || size.height > 720) {
				DLog.v("HCI", "continue");
				continue;
			}

			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			// Among sizes within the ratio tolerance, keeps the one with the height nearest the
			// target; a tie keeps the earlier size because the test is strict.
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// 2차 검색. 높이 오차를 최소화하되 가로 너비가 근사한
		if (optimalSize == null) {
			// This pass ignores the aspect ratio. A size whose width is nearer the target than the
			// current best resets minDiff and is taken; any other size is taken only for a smaller
			// height error. With target 1920x1080 and sizes 1280x720 then 640x480, 1280x720 is
			// taken (height error 360, width error 640), and 640x480 loses on both width (1280)
			// and height (600).
			minDiff = Double.MAX_VALUE;
			int widthDiff = -1;
			for (Size size : sizes) {

				if (size.width > 1280 || size.height > 720) {
					DLog.v("HCI", "continue");
					continue;
				}

				if (widthDiff != -1 && Math.abs(size.width - targetWidth) < widthDiff) {
					minDiff = Double.MAX_VALUE;
				}

				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
					widthDiff = Math.abs(size.width - targetWidth);

					DLog.e("HCI", "<<< <<< " + optimalSize.width + "X" + optimalSize.height);
				}
			}
		}

		// If every size exceeds the cap, optimalSize is still null here and this log line throws.
		DLog.e("HCI", ">>>>>> after " + optimalSize.width + "X" + optimalSize.height);

		return optimalSize;
	}

	/**
	 * Same two-pass search as findBestPreviewSizeValue_small, but with a 1920x1080 cap on
	 * candidate sizes.
	 */
	private static Size findBestPreviewSizeValue(List<Size> sizes, int w, int h) {

		final double ASPECT_TOLERANCE = 0.05;
		double targetRatio = (double) h / w;
		if (sizes == null)
			return null;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;
		int targetWidth = w;
		DLog.v("HCI", "Target >> " + targetWidth + "X" + targetHeight);

		// 1차 검색. 높이 오차와 가로세로비를 동시에 고려
		for (Size size : sizes) {

			DLog.v("HCI", "SIZE " + size.width + "X" + size.height);

			if (size.width > 1920 || size.height > 1080) {
				DLog.v("HCI", "continue");
				continue;
			}

			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// 2차 검색. 높이 오차를 최소화하되 가로 너비가 근사한
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			int widthDiff = -1;
			for (Size size : sizes) {

				if (size.width > 1920 || size.height > 1080) {
					DLog.v("HCI", "continue");
					continue;
				}

				if (widthDiff != -1 && Math.abs(size.width - targetWidth) < widthDiff) {
					minDiff = Double.MAX_VALUE;
				}

				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
					widthDiff = Math.abs(size.width - targetWidth);

					DLog.e("HCI", "<<< <<< " + optimalSize.width + "X" + optimalSize.height);
				}
			}
		}

		DLog.e("HCI", ">>>>>> after " + optimalSize.width + "X" + optimalSize.height);

		return optimalSize;
	}


	public byte[] getLastPreviewImage() {
		// Returns the same array reference the callback stored; no copy is made here.
		return mLastPreviewData;
	}

	public void resetLastPreviewImage() {
		// Until the next frame arrives, getLastPreviewImage returns null.
		mLastPreviewData = null;
	}

	private PreviewCallback previewCallBack = new Camera.PreviewCallback() {

		 @Override
		 public void onPreviewFrame(byte[] data, Camera camera) {
		
		 // Stored before the focus check, so getLastPreviewImage sees every frame, focused or not.
		 mLastPreviewData = data;
		
		 // Preview height is passed before width, and the OpenCV rectangle takes its x from the
		 // view-finder's top and its y from its left.
		 Rect objViewFinderRect = Funcs.getDecodeView(Vars.PREVIEW_HEIGHT, Vars.PREVIEW_WIDTH);	
		 org.opencv.core.Rect objCVRect = new org.opencv.core.Rect(objViewFinderRect.top, objViewFinderRect.left, objViewFinderRect.width(), objViewFinderRect.height());
		 boolean isFocus  = Funcs.CalSMLValue(data , Vars.PREVIEW_WIDTH ,Vars.PREVIEW_HEIGHT , objCVRect);
		 // Runs for every frame, so the activity receives either a capture request or a reset each
		 // time.
		 if (isFocus) {
           _activity.callTakePictureTask(data);
		 } else {
			_activity.resetRunningMat();
		 }
		
		 }
	};

	private AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Clears the flag whatever the outcome, so a failed focus still lets touch focus run.
			isAutoFocusProcessRun = false;
		}

	};

}
