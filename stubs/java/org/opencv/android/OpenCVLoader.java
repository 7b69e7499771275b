package org.opencv.android;

/**
 * Stands in for OpenCV's Android SDK class org.opencv.android.OpenCVLoader (not served for a JVM):
 * initDebug() loads the native library of the openpnp OpenCV jar.
 */
public class OpenCVLoader {

	/**
	 * true when the native library is loaded, false when it could not be.
	 */
	public static boolean initDebug() {
		try {
			nu.pattern.OpenCV.loadLocally();
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}
