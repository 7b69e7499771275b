/*
 * Renders tags with HolotagWriter, places them on simulated paper in a portrait camera frame with
 * noise and optional blur, and passes the frame through NV21 and back to
 * IPhoneHolotagReader.findHybridTag. The reader is one field per test instance, and
 * findSecurityMark works on the tag found by the preceding findHybridTag, so every mark check
 * follows a read; when that read found no tag it throws. Tests cover a normal read and mark match,
 * field order, framing errors from blacked-out cells, an empty frame, a blurred frame, and a mark
 * asked for at the wrong position or type.
 */
package com.norsavia.holotag.reader;

import static org.junit.Assert.*;

import com.norsavia.holotag.exception.HolotagReaderException;
import com.norsavia.holotag.writer.HolotagWriter;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opencv.core.*;
import org.opencv.core.Point;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class IPhoneHolotagReaderTest {
	static { nu.pattern.OpenCV.loadLocally(); }

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	IPhoneHolotagReader reader = new IPhoneHolotagReader(null);

	/** HolotagWriter's JPEG, read back. */
	Mat tag(int c, int h, int p, int t) throws Exception {
		// The writer names its file company_holotag_pos_type.jpg in the given folder.
		HolotagWriter.write(tmp.getRoot(), c, h, p, t);
		return Imgcodecs.imread(new File(tmp.getRoot(), c + "_" + h + "_" + p + "_" + t + ".jpg").getPath());
	}

	/** The tag on paper in a 480x720 portrait preview, through DecoderTask's NV21 -> RGBA -> crop -> BGR path. */
	HolotagData read(Mat tag, double cell, double angle, double blur) throws Exception {
		// A 480-wide, 720-tall frame: dark background, with a light paper rectangle across its
		// middle.
		Mat f = new Mat(720, 480, CvType.CV_8UC3, new Scalar(70, 80, 90));
		Imgproc.rectangle(f, new Point(10, 120), new Point(470, 440), new Scalar(195, 200, 205), -1);
		// Writer cells are 32 px, so cell/32 sets the pixels per cell; for example cell 12 scales
		// a 672 px tag to 252 px.
		Mat m = Imgproc.getRotationMatrix2D(new Point(tag.cols() / 2.0, tag.rows() / 2.0), angle, cell / 32);
		// The shifts move the tag centre to (240, 280) in the frame.
		m.put(0, 2, m.get(0, 2)[0] + 240 - tag.cols() / 2.0);
		m.put(1, 2, m.get(1, 2)[0] + 280 - tag.rows() / 2.0);
		// BORDER_TRANSPARENT leaves the paper untouched outside the warped tag.
		Imgproc.warpAffine(tag, f, m, f.size(), Imgproc.INTER_AREA, Core.BORDER_TRANSPARENT);
		if (blur > 0) Imgproc.GaussianBlur(f, f, new Size(0, 0), blur);
		Mat noise = new Mat(f.size(), CvType.CV_8UC3);
		// Noise of 0 to 12 followed by subtracting 6 jitters pixels without shifting their mean;
		// 8-bit arithmetic saturates at 0 and 255.
		Core.randu(noise, 0, 12);
		Core.add(f, noise, f);
		Core.subtract(f, new Scalar(6, 6, 6), f);
		Mat yuv = new Mat();
		// I420 holds the Y plane (480*720) followed by a quarter-size U plane and then a
		// quarter-size V plane.
		Imgproc.cvtColor(f, yuv, Imgproc.COLOR_BGR2YUV_I420);
		byte[] i420 = new byte[(int) yuv.total()];
		yuv.get(0, 0, i420);
		byte[] nv21 = i420.clone();
		// With y = 345600 and q = 86400, the loop rewrites the chroma as interleaved V,U pairs,
		// the NV21 order, taking V from offset y+q and U from offset y.
		int y = 480 * 720, q = y / 4;
		for (int i = 0; i < q; i++) {
			nv21[y + 2 * i] = i420[y + q + i];
			nv21[y + 2 * i + 1] = i420[y + i];
		}
		// The whole YUV buffer sits in one 1080-row single-channel Mat: 720 rows of Y plus 360
		// rows of chroma.
		Mat full = new Mat(720 * 3 / 2, 480, CvType.CV_8UC1);
		full.put(0, 0, nv21);
		Imgproc.cvtColor(full, full, 96);
		Imgproc.cvtColor(full, full, 3);
		// Keeps rows 40 to 679 (640 rows) at full width, cut from a copy of the converted frame.
		Mat crop = new Mat(full.clone(), new Rect(0, 40, 480, 640));
		reader.setDebugMode(2);
		reader.setImageSize(480, 640, 0, 0, 0, 160);
		reader.setTagType(HolotagType.HYBRIDTAGV1_AND_HOLOGRAM);
		return reader.findHybridTag(crop);
	}

	static void assertCodes(HolotagData d, String pos, String company, String holotag, String type) {
		// Joining the four fields gives one assertion that shows all of them when any differs.
		assertEquals(pos + company + holotag + type, d.getHiddenCodePos() + d.getCompanyCode() + d.getHolotagCode() + d.getHiddenCodeType());
	}

	@Test
	public void readsWriterTagAndConfirmsSecurityMark() throws Exception {
		HolotagData d = read(tag(1122, 23, 5, 1), 12, 5, 0);
		assertEquals(HolotagReadResultType.SUCCESS_READ, d.getResult());
		assertEquals(1, d.getFindEdgeResult());
		assertEquals(1, d.getReadDataResult());
		assertCodes(d, "05", "1122", "23", "01");
		// The found edge rectangle must fill between 2% and 4% of the image.
		assertTrue(d.getEdgeRectRatio() > 0.02 && d.getEdgeRectRatio() < 0.04);
		// Position 05 and type 01 match the pos 5 and type 1 the tag was written with.
		HolotagData s = reader.findSecurityMark("05", "01");
		assertEquals(1, s.getFindSecurityMark());
		assertEquals(1, s.getCheckSecurityMark());
		assertEquals(1f, s.getTrueFalse(), 0);
		assertTrue(s.getMatchingValue2() >= s.getMatchingThreshold2() && s.getMatchingThreshold2() > 0);
		assertEquals(CvType.CV_8UC1, s.getResultMat().type());
		assertCodes(s, "05", "1122", "23", "01");
	}

	@Test
	public void parsesEveryFieldInRowOrder() throws Exception {
		// alternating bits: a swapped half or row would change every value
		assertCodes(read(tag(2730, 42, 10, 5), 10, -8, 0), "10", "2730", "42", "05");
		// data cells that happen to sit like the end patterns are not taken for them
		assertCodes(read(tag(1251, 1, 2, 1), 12, 0, 0), "02", "1251", "01", "01");
	}

	@Test
	public void fixedCellsOutOfPlaceAreFramingErrors() throws Exception {
		Mat t = tag(1122, 23, 5, 1);
		// Blacks the cell at x 160 to 191 (cell column 5 at 32 px per cell) in the top row; the
		// edge is still found, but the data read fails with ONE, and blacking the same column of
		// the bottom row as well gives BOTH.
		Imgproc.rectangle(t, new Point(160, 0), new Point(191, 31), new Scalar(0, 0, 0), -1);
		HolotagData d = read(t, 12, 3, 0);
		assertEquals(HolotagReadResultType.FAIL_DATATAG_WRONG_START_END_ONE, d.getResult());
		assertEquals(1, d.getFindEdgeResult());
		assertEquals(0, d.getReadDataResult());
		Imgproc.rectangle(t, new Point(160, 32), new Point(191, 63), new Scalar(0, 0, 0), -1);
		assertEquals(HolotagReadResultType.FAIL_DATATAG_WRONG_START_END_BOTH, read(t, 12, 3, 0).getResult());
	}

	@Test
	public void frameWithoutTagFindsNoEdgeAndKeepsNoTag() throws Exception {
		// A plain white image the size of a writer tag (21x32 by 2x32) gives no edge, so no tag is
		// kept and the mark lookup throws.
		HolotagData d = read(new Mat(64, 672, CvType.CV_8UC3, new Scalar(255, 255, 255)), 12, 0, 0);
		assertEquals(0, d.getFindEdgeResult());
		assertEquals(HolotagReadResultType.FAIL_NOT_FOUND_RECTAGLE, d.getResult());
		assertThrows(HolotagReaderException.class, () -> reader.findSecurityMark("05", "01"));
	}

	@Test
	public void blurredFrameAsksForRetry() throws Exception {
		// At 16 px cells with Gaussian sigma 4 the codes still read, but the mark is found without
		// passing its check, and trueFalse -1 asks for a retry.
		assertEquals(HolotagReadResultType.SUCCESS_READ, read(tag(1122, 23, 5, 1), 16, 4, 4).getResult());
		HolotagData s = reader.findSecurityMark("05", "01");
		assertEquals(1, s.getFindSecurityMark());
		assertEquals(0, s.getCheckSecurityMark());
		assertEquals(-1f, s.getTrueFalse(), 0);
		assertTrue(s.getMatchingValue3() < s.getMatchingThreshold3());
	}

	@Test
	public void otherHiddenPositionOrTypeIsNotFound() throws Exception {
		// One read serves both lookups; a wrong position or type finds no mark, yet the codes from
		// that read stay in the result.
		read(tag(1122, 23, 5, 1), 12, -4, 0);
		for (String[] a : new String[][] { { "06", "01" }, { "05", "02" } }) {
			HolotagData s = reader.findSecurityMark(a[0], a[1]);
			assertEquals(0, s.getFindSecurityMark());
			assertEquals(0, s.getCheckSecurityMark());
			assertEquals(0f, s.getTrueFalse(), 0);
			assertCodes(s, "05", "1122", "23", "01");
		}
	}
}
