package daldedor.icraft.android.utill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import daldedor.icraft.android.R;
import daldedor.icraft.android.http.staticfield._URL_INFO;
import daldedor.icraft.android.ui.element.BSDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers shared by the screens: network and server settings, error and update prompts,
 * camera frame geometry and conversions, and image files.
 */
public class Funcs {

	private static final String TAG = Funcs.class.getSimpleName();

	/**
	 * true if Wi-Fi or mobile data is connected or connecting (same rule as
	 * MainActivity.checkNetworkState).
	 */
	public static boolean checkingNetwork(Context ctx) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A null NetworkInfo, for a type the device lacks, counts as not connected.
		return (wifi != null && wifi.isConnectedOrConnecting()) || (mobile != null && mobile.isConnectedOrConnecting());
	}

	/**
	 * Saved server mode (Vars._CONNECT_MODE), Vars.DEV_SERVER_MODE until one is chosen.
	 */
	public static int getPreference_ServerMode(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getInt(Vars.PREFERENCE_SERVER_CONN_MODE, Vars.DEV_SERVER_MODE);
	}

	public static void setPreference_ServerMode(Context ctx, int mode) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(Vars.PREFERENCE_SERVER_CONN_MODE, mode);
		// commit() writes synchronously and blocks the calling thread until it is on disk.
		editor.commit();
	}

	/**
	 * Base of the mode plus the path ("api/..."). TEST_PC is plain http (ServiceClient_HTTPDEV);
	 * the others are https, which ServiceClient requires.
	 */
	public static String getServerUrl(int mode, String path) {
		// Any other mode, including unknown values, uses BASE_URL.
		switch (mode) {
			case Vars._CONNECT_MODE.TEST_PC:
				return _URL_INFO.TEST_PC_BASE_URL + path;
			case Vars._CONNECT_MODE.DEV_BASE:
				return _URL_INFO.DEV_BASE_URL + path;
			default:
				return _URL_INFO.BASE_URL + path;
		}
	}

	/**
	 * Toast on the main thread, so worker threads may call it and it outlives the activity that
	 * finishes right after.
	 */
	public static void showServerErrorMsg(final Context ctx, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Uses the application context so the toast does not hold the finishing activity.
				Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Forced update (server code 2114): update prompt, then the store page, and the activity ends.
	 */
	public static void goMarket(final Activity activity) {
		final BSDialog dialog = new BSDialog(activity);
		dialog.setTitleText(activity.getString(R.string.update_title));
		dialog.setBodyText(activity.getString(R.string.update_msg));
		// Not cancelable, so OK is the only way out of the dialog.
		dialog.setCancelable(false);
		dialog.setOKButtonAction(null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.market_url))));
				activity.finish();
			}
		});
		dialog.show();
	}

	/**
	 * Decode square of VIEWFINDER_DECODER_WIDTH, centred in the portrait (90° turned) frame of
	 * width x height, at most the frame's shorter side.
	 */
	public static Rect getDecodeView(int width, int height) {
		// For a 640x480 frame and a decoder width above 480: size 480, left 80, top 0.
		int size = Math.min(Vars.VIEWFINDER_DECODER_WIDTH, Math.min(width, height));
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	/**
	 * On-screen rect of a box given in portrait frame pixels, centred in the view. The preview
	 * (PREVIEW_HEIGHT x PREVIEW_WIDTH once turned) fills the view, so the box is scaled the same
	 * way and the decoder box lands on the decoded area. null while the view has no size.
	 */
	public static Rect setViewFinderAndCameraDimensions(Context ctx, int viewWidth, int viewHeight, int boxWidth, int boxHeight) {
		if (viewWidth <= 0 || viewHeight <= 0) return null;
		// Multiplies before dividing to keep integer precision. A 300 px box in a 1080 px view
		// with PREVIEW_HEIGHT 720 becomes 450. A zero preview size leaves the box unscaled.
		int w = Vars.PREVIEW_HEIGHT > 0 ? boxWidth * viewWidth / Vars.PREVIEW_HEIGHT : boxWidth;
		int h = Vars.PREVIEW_WIDTH > 0 ? boxHeight * viewHeight / Vars.PREVIEW_WIDTH : boxHeight;
		int left = (viewWidth - w) / 2;
		int top = (viewHeight - h) / 2;
		return new Rect(left, top, left + w, top + h);
	}

	/**
	 * Turns an NV21 frame of width x height 90° clockwise; the result is height wide and width
	 * tall, same length.
	 */
	public static byte[] rotateYUV420Degree90(byte[] data, int width, int height) {
		// NV21: a Y plane of width * height bytes, then interleaved VU at half that. 640x480 gives
		// 460800 bytes.
		byte[] yuv = new byte[width * height * 3 / 2];
		int i = 0;
		for (int x = 0; x < width; x++) {
			// Reading each column bottom-up makes it an output row, which turns the frame
			// clockwise.
			for (int y = height - 1; y >= 0; y--) {
				yuv[i++] = data[y * width + x];
			}
		}
		// interleaved V/U pairs, one per 2x2 block
		int uv = width * height;
		// x steps by 2 so each V/U pair moves together; width and height must be even.
		for (int x = 0; x < width; x += 2) {
			for (int y = height / 2 - 1; y >= 0; y--) {
				yuv[i++] = data[uv + y * width + x];
				yuv[i++] = data[uv + y * width + x + 1];
			}
		}
		return yuv;
	}

	/**
	 * NV21 preview frame (the format CameraManager sets) as an ARGB Bitmap turned by degrees.
	 */
	public static Bitmap convertYuvStreamToRotateBitmap(byte[] data, int width, int height, int imageFormat, int degrees) {
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Two Y rows share one chroma row, hence y >> 1.
			int uv = width * height + (y >> 1) * width;
			for (int x = 0; x < width; x++) {
				// Fixed-point BT.601 scaled by 1024 (1192 ≈ 1.164 * 1024); ">> 10" divides it
				// back.
				int l = 1192 * Math.max(0, (data[y * width + x] & 0xff) - 16);
				// x & ~1 gives both pixels of a column pair the same chroma; NV21 stores V before
				// U.
				int v = (data[uv + (x & ~1)] & 0xff) - 128, u = (data[uv + (x & ~1) + 1] & 0xff) - 128;
				int r = Math.min(255, Math.max(0, (l + 1634 * v) >> 10));
				int g = Math.min(255, Math.max(0, (l - 833 * v - 400 * u) >> 10));
				int b = Math.min(255, Math.max(0, (l + 2066 * u) >> 10));
				argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// createBitmap may return the source itself, for example at 0 degrees, so the source is
		// recycled only when they differ.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		if (rotated != bitmap) bitmap.recycle();
		return rotated;
	}

	/**
	 * Focus measure: sum-modified-Laplacian of the Y plane inside roi (landscape frame
	 * coordinates); true when it passes Vars.maxSML, i.e. the frame is sharp enough to decode.
	 */
	public static boolean CalSMLValue(byte[] data, int width, int height, org.opencv.core.Rect roi) {
		long sml = 0;
		// The one-pixel border is skipped so every neighbour read stays inside the frame; a roi
		// entirely outside it gives 0, so false.
		for (int y = Math.max(roi.y, 1); y < Math.min(roi.y + roi.height, height - 1); y++) {
			int row = y * width;
			for (int x = Math.max(roi.x, 1); x < Math.min(roi.x + roi.width, width - 1); x++) {
				// Per pixel: |2c - left - right| + |2c - up - down|.
				int c = 2 * (data[row + x] & 0xff);
				sml += Math.abs(c - (data[row + x - 1] & 0xff) - (data[row + x + 1] & 0xff))
						+ Math.abs(c - (data[row - width + x] & 0xff) - (data[row + width + x] & 0xff));
			}
		}
		return sml > Vars.maxSML;
	}

	public static void dirChecker(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.isDirectory()) dir.mkdirs();
	}

	/**
	 * Writes the bitmap as PNG; the file, or null when it could not be written.
	 */
	public static File SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {
		File file = new File(strFilePath);
		try {
			OutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file;
		} catch (IOException e) {
			DLog.e(TAG, "SaveBitmapToFileCache : " + e);
			return null;
		}
	}

	public static void saveBitmapToFile(Bitmap bitmap, File file) {
		// The returned file is dropped; a failed write is only logged.
		SaveBitmapToFileCache(bitmap, file.getPath());
	}

	/**
	 * Byte copy; a missing source or a write error only logs.
	 */
	public static void copyFile(File src, String destPath) {
		// A missing source returns without writing or logging.
		if (!src.exists()) return;
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(destPath);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
			in.close();
			out.close();
		} catch (IOException e) {
			DLog.e(TAG, "copyFile : " + e);
		}
	}
}
