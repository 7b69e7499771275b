package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stands in for OpenCV's Android SDK class org.opencv.android.Utils (not served for a JVM):
 * Bitmap <-> Mat through Bitmap.getPixels/setPixels (ARGB ints) and RGBA bytes.
 */
public class Utils {

	/**
	 * Bitmap -> CV_8UC4 RGBA Mat of the bitmap's size; the Mat is reallocated.
	 */
	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		byte[] rgba = new byte[w * h * 4];
		// Pixels come out unpremultiplied here, whereas OpenCV's bitmapToMat copies an ARGB_8888
		// bitmap's premultiplied bytes.
		for (int i = 0; i < px.length; i++) {
			rgba[4 * i] = (byte) (px[i] >> 16);
			rgba[4 * i + 1] = (byte) (px[i] >> 8);
			rgba[4 * i + 2] = (byte) px[i];
			rgba[4 * i + 3] = (byte) (px[i] >>> 24);
		}
		mat.create(h, w, CvType.CV_8UC4);
		mat.put(0, 0, rgba);
	}

	/**
	 * CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA) Mat of the bitmap's size -> bitmap pixels.
	 */
	public static void matToBitmap(Mat mat, Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight(), cn = mat.channels();
		if (mat.depth() != CvType.CV_8U || (cn != 1 && cn != 3 && cn != 4) || mat.cols() != w || mat.rows() != h)
			throw new IllegalArgumentException("matToBitmap: CV_8UC1/3/4 Mat of the bitmap's size expected");
		int[] px = new int[w * h];
		byte[] row = new byte[w * cn];
		for (int y = 0; y < h; y++) {
			// row by row, so a sub-matrix (not continuous) reads right too
			mat.get(y, 0, row);
			for (int x = 0; x < w; x++) {
				int r = row[x * cn] & 0xff;
				int g = cn == 1 ? r : row[x * cn + 1] & 0xff;
				int b = cn == 1 ? r : row[x * cn + 2] & 0xff;
				int a = cn == 4 ? row[x * cn + 3] & 0xff : 0xff;
				px[y * w + x] = (a << 24) | (r << 16) | (g << 8) | b;
			}
		}
		bmp.setPixels(px, 0, w, 0, 0, w, h);
	}
}
