/*
 * Static wrappers that pass tag and message straight to android.util.Log at debug, error, info and
 * verbose levels, plus warn with a throwable; the private constructor prevents instances.
 */
package daldedor.icraft.android.utill;

import android.util.Log;

/**
 * Static shorthands over android.util.Log; callable from any thread.
 */
public final class DLog {

	private DLog() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void w(String tag, Throwable tr) {
		Log.w(tag, tr);
	}
}
