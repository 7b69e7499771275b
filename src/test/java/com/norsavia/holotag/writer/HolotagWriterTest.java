/*
 * Writes tags into a temp folder, then checks the returned file name, the image size, and the
 * black or white of every cell, sampled at its centre. A second test feeds out-of-range values and
 * a blank path, expecting exactly HolotagWriterException each time and no file left behind.
 */
package com.norsavia.holotag.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.norsavia.holotag.exception.HolotagWriterException;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HolotagWriterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTwoRowsOf21BlackOnWhiteCells() throws Exception {
		File dir = new File(tmp.getRoot(), "tag");
		// The tag folder does not exist yet; the read below succeeds only if write creates it and
		// puts the file there.
		File file = HolotagWriter.write(dir.getPath(), null, 1122, 23, 5, 1);
		assertEquals(new File(dir, "1122_23_5_1.jpg"), file);
		BufferedImage img = ImageIO.read(file);
		// Each cell is 32 px: 21 cells wide, 2 rows high.
		assertEquals(21 * 32, img.getWidth());
		assertEquals(2 * 32, img.getHeight());
		StringBuilder rows = new StringBuilder();
		for (int r = 0; r < 2; r++)
			for (int c = 0; c < 21; c++)
				rows.append((img.getRGB(c * 32 + 16, r * 32 + 16) & 0xff) < 128 ? '1' : '0');
		// prefix 11, hidden pos 01|01, company 010|001 + 100|010, holotag 010|111, hidden type 00|01, suffix 11
		assertEquals("110010010010001000011" + "110010100111010001011", rows.toString());
	}

	@Test
	public void rejectsBlankPathAndOutOfRangeValues() {
		// Each row holds one bad value: company 4096, holotag 0, holotag 64, position 16, type -1.
		int[][] bad = { { 4096, 1, 0, 0 }, { 0, 0, 0, 0 }, { 0, 64, 0, 0 }, { 0, 1, 16, 0 }, { 0, 1, 0, -1 } };
		for (int[] v : bad) {
			try {
				HolotagWriter.write(tmp.getRoot(), v[0], v[1], v[2], v[3]);
				fail("accepted " + v[0] + "/" + v[1] + "/" + v[2] + "/" + v[3]);
			} catch (Exception e) {
				// Comparing classes demands that exact class, not a subclass.
				assertEquals(HolotagWriterException.class, e.getClass());
			}
		}
		try {
			HolotagWriter.write(" ", null, 1122, 23, 5, 1);
			fail("accepted a blank path");
		} catch (Exception e) {
			assertEquals(HolotagWriterException.class, e.getClass());
		}
		// Rejected writes must leave no file in the folder.
		assertEquals(0, tmp.getRoot().list().length);
	}
}
