/*
 * Renders a holotag as a JPEG. It range-checks four integer codes, converts each into per-row
 * binary strings and splices them with each row's prefix and suffix into one bit string per row.
 * Each '1' becomes a black square of WRITE_PIXEL side on a white canvas. The image is saved in the
 * target directory under a name built from the codes. The String overload normalises the path and
 * delegates to the File overload.
 */
package com.norsavia.holotag.writer;

import com.norsavia.holotag.DataUtil;
import com.norsavia.holotag.HolotagContants;
import com.norsavia.holotag.HolotagVersion;
import com.norsavia.holotag.exception.HolotagWriterException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** The function class to make Holotag
 * From input parameters, generate tag images
 *
 */
public class HolotagWriter {

	/**
	 * Throws when DataUtil.toString returns null for the path. Otherwise it builds a File and
	 * passes it on, and the File overload does all validation and drawing.
	 */
	public static File write(String i_strImagePath, HolotagVersion i_objVersion, int nCompany, int nHolotag, int nHiddenCodePos, int nHiddenCodeType) throws Exception {
		String strImagePath = DataUtil.toString(i_strImagePath);
		if (strImagePath == null) {
			throw new HolotagWriterException(String.format("ImageParent path is null. [i_strImagePath=%s]", i_strImagePath));
		}

		File fImagePath = new File(strImagePath);
		return write(fImagePath, nCompany, nHolotag, nHiddenCodePos, nHiddenCodeType);
	}

    public static File write(File i_fImagePath, int nCompany, int nHolotag, int nHiddenCodePos, int nHiddenCodeType) throws Exception {
		if (i_fImagePath == null) {
			throw new HolotagWriterException(String.format("ImageParent path is null. [i_fImagePath=%s]", i_fImagePath));
		}
		// Creates the directory and any missing parents before validation, so a call that fails
		// the range checks can still leave the directory behind.
		if (!i_fImagePath.exists()) {
			i_fImagePath.mkdirs();
		}

		// Each code is checked before any encoding, so an out-of-range value throws before
		// anything is drawn or written.
		if (!DataUtil.isValid(nCompany, HolotagContants.MIN_COMPANY, HolotagContants.MAX_COMPANY)) {
			throw new HolotagWriterException(
					String.format("Company value is invalid. Range is %d to %d. [CompanyCode = %d]", HolotagContants.MIN_COMPANY,
							HolotagContants.MAX_COMPANY, nCompany));
		}
	
		if (!DataUtil.isValid(nHolotag, HolotagContants.MIN_HOLOTAG, HolotagContants.MAX_HOLOTAG)) {
			throw new HolotagWriterException(
					String.format("Holotag value is invalid. Range is %d to %d. [HolotagCode = %d]", HolotagContants.MIN_HOLOTAG,
							HolotagContants.MAX_HOLOTAG, nHolotag));
		}

		if (!DataUtil.isValid(nHiddenCodePos, HolotagContants.MIN_HIDDENCODEPOS, HolotagContants.MAX_HIDDENCODEPOS)) {
			throw new HolotagWriterException(
					String.format("HiddenCodePosition value is invalid. Range is %d to %d. [HiddenCodePos = %d]", HolotagContants.MIN_HIDDENCODEPOS,
							HolotagContants.MAX_HIDDENCODEPOS, nHiddenCodePos));
		}

		if (!DataUtil.isValid(nHiddenCodeType, HolotagContants.MIN_HIDDENCODETYPE, HolotagContants.MAX_HIDDENCODETYPE)) {
			throw new HolotagWriterException(
					String.format("HiddenCodeType value is invalid. Range is %d to %d. [HiddenCodeType = %d]", HolotagContants.MIN_HIDDENCODETYPE,
							HolotagContants.MAX_HIDDENCODETYPE, nHiddenCodeType));
		}

		// Each code becomes one string per row. The loop below indexes every list by row, so each
		// list needs at least as many entries as DATA_TAG_FORMAT.
		ArrayList<String> lstCompanyString = DataUtil.toBinaryStrings(nCompany, HolotagContants.LEN_COMPANY, HolotagContants.ROWS);
		ArrayList<String> lstHolotagString = DataUtil.toBinaryStrings(nHolotag, HolotagContants.LEN_HOLOTAG, HolotagContants.ROWS);
		ArrayList<String> lstHiddenPosString = DataUtil.toBinaryStrings(nHiddenCodePos, HolotagContants.LEN_HIDDENCODEPOS, HolotagContants.ROWS);
		ArrayList<String> lstHiddenTypeString = DataUtil.toBinaryStrings(nHiddenCodeType, HolotagContants.LEN_HIDDENCODETYPE, HolotagContants.ROWS);
		ArrayList<String> lstImageString = new ArrayList<String>();

		int idx = 0;
		// Builds one bit string per row, in the order prefix, hidden position, company head,
		// holotag, company tail, hidden type, suffix.
		for (idx = 0; idx < HolotagContants.DATA_TAG_FORMAT.size(); ++idx) {
			// The company bits are split around the holotag bits, with characters 0 to 2 placed
			// before and 3 to 5 after. Each company row must therefore have at least six
			// characters, or substring throws.
			lstImageString.add(String.format(HolotagContants.DATA_TAG_FORMAT.get(idx), 
				HolotagContants.PATTERN_PREFIX.get(idx),
				lstHiddenPosString.get(idx),
				lstCompanyString.get(idx).substring(0, 3),
				lstHolotagString.get(idx),
				lstCompanyString.get(idx).substring(3, 6),
				lstHiddenTypeString.get(idx),
				HolotagContants.PATTERN_SUFFIX.get(idx)));
		}

		for (String strResult : lstImageString) {
			System.out.println(String.format("RESULT %d %s", strResult.length(), strResult));
		}

        // Width is taken from row 0 alone, so any longer row is clipped at the right edge.
        int intWidth = lstImageString.get(0).length() * HolotagContants.WRITE_PIXEL;
		// Height is fixed at 64 whatever the row count. A row whose top, idx*WRITE_PIXEL, reaches
		// 64 falls outside the canvas and is clipped.
		int intHeight = 64;
		
        // Company 1122, holotag 23, position 5 and type 1 give 1122_23_5_1.jpg. Writing the same
        // codes again replaces that file.
        File fImage=new File(i_fImagePath, String.format("%d_%d_%d_%d.jpg", nCompany, nHolotag, nHiddenCodePos, nHiddenCodeType));

        BufferedImage bufferedImage=new BufferedImage(intWidth, intHeight, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D graphics2d = bufferedImage.createGraphics();
        
        // The white background means only the '1' bits need drawing.
        graphics2d.setColor(Color.WHITE);
        graphics2d.fillRect(0, 0, intWidth, intHeight);

        // each '1' bit becomes a 32x32 black cell
        for (idx = 0; idx < lstImageString.size(); ++idx) {
			String strImageData = lstImageString.get(idx);
			for (int i = 0; i < strImageData.length(); ++i) {
				// Each character is parsed as a decimal digit, and any digit above 0 draws a cell.
				// A non-digit throws NumberFormatException.
				if (Integer.parseInt(strImageData.substring(i, i+1)) > 0) {
					graphics2d.setColor(Color.BLACK);
					// Bit i of row idx maps to the square at (i*WRITE_PIXEL, idx*WRITE_PIXEL).
					// With a WRITE_PIXEL of 32, bit 3 of row 1 covers x 96 to 127 and y 32 to 63.
					graphics2d.fill(new Rectangle(i*HolotagContants.WRITE_PIXEL, idx*HolotagContants.WRITE_PIXEL, HolotagContants.WRITE_PIXEL, HolotagContants.WRITE_PIXEL));
				}
			}
		}

        graphics2d.drawImage(bufferedImage, null, 0, 0);
        graphics2d.dispose();

		// JPEG is lossy, so cell edges in the saved file may not be pure black and white.
		ImageIO.write(bufferedImage, "jpg", fImage);
		return fImage;
	}

	/**
	 * Sample run that writes ./tag/1122_23_5_1.jpg when these values pass the range checks.
	 */
	public static void main(String[] args) throws Exception {

		int intHiddenPos = 5;
		int intHiddenType = 1;
		int intCompany = 1122;
		int intHolotag = 23;

		File fImagePath = new File("./tag");

		HolotagWriter.write(fImagePath, intCompany, intHolotag, intHiddenPos, intHiddenType);
	}
}
