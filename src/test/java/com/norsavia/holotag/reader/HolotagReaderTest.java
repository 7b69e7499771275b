/*
 * Draws synthetic hologram frames with OpenCV and checks what HolotagReader.read makes of them: a
 * grey rectangle on black with two rows of 10-pixel cells, bright wherever the row string has a
 * '1', then rotated about the frame centre. The native library is loaded once for the class before
 * any Mat is built. Framing failures come from editing the first or last two characters of the
 * rows, and the last two tests exercise HolotagVersion bounds and ScanResult averages directly.
 */
package com.norsavia.holotag.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.norsavia.holotag.HolotagVersion;
import com.norsavia.holotag.exception.InvalidHolotagVersionFormatException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/** HolotagReader.read on 27-cell tags (old layout: company 123456, holotag 1873, version 1.1). */
public class HolotagReaderTest {
	/**
	 * Both rows are 27 cells; the framing test swaps their first or last two characters.
	 */
	static final String ROW1 = "110000011011110101001000011";
	static final String ROW2 = "110010001010000001000001011";

	@BeforeClass
	public static void load() {
		nu.pattern.OpenCV.loadLocally();
	}

	/** A grey landscape hologram on black; the tag's '1' cells bright, in the HOLOTAG_ONLY data band, then tilted. */
	static HolotagData read(String r1, String r2, double angle) {
		Mat m = new Mat(480, 640, CvType.CV_8UC3, new Scalar(0, 0, 0));
		// Thickness -1 fills the rectangle.
		Imgproc.rectangle(m, new Point(80, 120), new Point(559, 359), new Scalar(100, 100, 100), -1);
		String[] rows = { r1, r2 };
		for (int r = 0; r < 2; r++)
			for (int c = 0; c < rows[r].length(); c++)
				if (rows[r].charAt(c) == '1')
					Imgproc.rectangle(m, new Point(140 + c * 10, 280 + r * 10), new Point(149 + c * 10, 289 + r * 10), new Scalar(255, 255, 255), -1);
		// Rotation is about the frame centre at scale 1, in place, keeping the 640x480 size;
		// OpenCV takes a positive angle as counter-clockwise.
		Imgproc.warpAffine(m, m, Imgproc.getRotationMatrix2D(new Point(320, 240), angle, 1.0), m.size());
		return new HolotagReader(null).read(m, new Rect(0, 0, 640, 480), HolotagType.HOLOTAG_ONLY);
	}

	@Test
	public void readsCompanyAndHolotag() {
		HolotagData d = read(ROW1, ROW2, 0);
		assertEquals(HolotagReadResultType.SUCCESS_READ, d.getResult());
		assertEquals("123456", d.getCompanyCode());
		assertEquals("1873", d.getHolotagCode());
	}

	@Test
	public void readsTiltedTagAfterRotatingItBack() {
		for (double angle : new double[] { 3, -7 }) {
			HolotagData d = read(ROW1, ROW2, angle);
			assertEquals(HolotagReadResultType.SUCCESS_READ, d.getResult());
			assertEquals("123456", d.getCompanyCode());
			assertEquals("1873", d.getHolotagCode());
		}
	}

	@Test
	public void rejectsBadFramingAndMissingTag() {
		// end10 ends ROW1 in "10" and end01 ends ROW2 in "01": both rows wrong gives BOTH, one row
		// wrong at either end gives ONE, and empty rows draw no cells at all, giving WRONG_LENGTH.
		String end10 = ROW1.substring(0, 25) + "10", end01 = ROW2.substring(0, 25) + "01";
		assertEquals(HolotagReadResultType.FAIL_DATATAG_WRONG_START_END_BOTH, read(end10, end01, 0).getResult());
		assertEquals(HolotagReadResultType.FAIL_DATATAG_WRONG_START_END_ONE, read(ROW1, end01, 0).getResult());
		assertEquals(HolotagReadResultType.FAIL_DATATAG_WRONG_START_END_ONE, read(ROW1, "01" + ROW2.substring(2), 0).getResult());
		assertEquals(HolotagReadResultType.FAIL_DATATAG_WRONG_LENGTH, read("", "", 0).getResult());
	}

	@Test
	public void versionRejectsMinorAbove15() throws Exception {
		// Minor 15 is accepted; minor 16 must throw from both the current and the old
		// HolotagVersion.
		assertEquals("[11, 11]", new HolotagVersion(1, 15).getMinorStrings().toString());
		for (int old = 0; old < 2; old++) {
			try {
				Object v = old == 0 ? new HolotagVersion(1, 16) : new com.norsavia.holotag.old.HolotagVersion(1, 16);
				fail("accepted minor 16: " + v);
			} catch (InvalidHolotagVersionFormatException e) {
			}
		}
	}

	@Test
	public void rowAndColumnAveragesDivideByTheirLength() {
		// A 2x4 grid of 10s: each row sums to 40 over 4 cells and each column to 20 over 2 cells,
		// so both averages are 10 only when each is divided by its own length (otherwise 20 or 5).
		ScanResult s = new ScanResult(2, 4);
		for (int h = 0; h < 2; h++)
			for (int w = 0; w < 4; w++)
				s.addColor(h, w, 10);
		assertEquals(10, s.getAverageHeight(0));
		assertEquals(10, s.getAverageWidth(0));
	}
}
