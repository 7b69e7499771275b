/*
 * Fixed layout constants for a two-row tag: the bit widths and numeric ranges of the version,
 * company and holotag fields, one format string per row, per-row prefix and suffix patterns, and
 * two edge-detection ratios. Each MIN/MAX value is parsed from its binary string, and each LEN_
 * value is that string's length, so editing a bound string also changes the field's width.
 */
package com.norsavia.holotag.old;

import java.util.ArrayList;

public abstract class HolotagContants {
	public static final int ROWS = 2;
	public static final ArrayList<String> DATA_TAG_FORMAT;
	static {
		DATA_TAG_FORMAT = new ArrayList<String>();
		// Each row's format has nine %s slots with literal 0 characters between some of them, and
		// both rows currently use the same format.
		DATA_TAG_FORMAT.add("%s0%s0%s%s%s%s%s0%s0%s");
		DATA_TAG_FORMAT.add("%s0%s0%s%s%s%s%s0%s0%s");
	}

	/* Min and max Values */
	public static final String MIN_VERSION_BINARY = "0000";
	public static final String MAX_VERSION_BINARY = "1111";
	/**
	 * With "0000" and "1111" the version field is 4 bits wide and ranges from 0 to 15.
	 */
	public static final int LEN_VERSION = HolotagContants.MIN_VERSION_BINARY.length();
	public static final int MIN_VERSION = Integer.parseInt(HolotagContants.MIN_VERSION_BINARY, 2);
	public static final int MAX_VERSION = Integer.parseInt(HolotagContants.MAX_VERSION_BINARY, 2);

	public static final String MIN_COMPANY_BINARY = "011000011010100000"; // 100000
	/**
	 * Both company bounds are 18 bits, so the maximum parses to 262143.
	 */
	public static final String MAX_COMPANY_BINARY = "111111111111111111";
	public static final int LEN_COMPANY = HolotagContants.MIN_COMPANY_BINARY.length();
	public static final int MIN_COMPANY = Integer.parseInt(HolotagContants.MIN_COMPANY_BINARY, 2);
	public static final int MAX_COMPANY = Integer.parseInt(HolotagContants.MAX_COMPANY_BINARY, 2);

	public static final String MIN_HOLOTAG_BINARY = "001111101000"; // 1000
	/**
	 * Both holotag bounds are 12 bits, so the maximum parses to 4095.
	 */
	public static final String MAX_HOLOTAG_BINARY = "111111111111";
	public static final int LEN_HOLOTAG = HolotagContants.MIN_HOLOTAG_BINARY.length();
	public static final int MIN_HOLOTAG = Integer.parseInt(HolotagContants.MIN_HOLOTAG_BINARY, 2);
	public static final int MAX_HOLOTAG = Integer.parseInt(HolotagContants.MAX_HOLOTAG_BINARY, 2);

	public static final int WRITE_PIXEL = 32;
	public static final int PIXEL = 4;

	/**
	 * Each field width is halved before summing, so with widths 4, 18 and 12 this is
	 * 2+3+1+9+6+1+2+1+2 = 27.
	 */
	public static final int LENGTH = 	(HolotagContants.LEN_VERSION / 2) + 3 + 1 +
			(HolotagContants.LEN_COMPANY / 2) + (HolotagContants.LEN_HOLOTAG / 2) + 1 +
			(HolotagContants.LEN_VERSION / 2) + 1 + 2;

	public static final ArrayList<String> PATTERN_PREFIX;
	public static final ArrayList<String> PATTERN_SUFFIX;
	static {
		// One entry per row, each "11", whose length matches LEN_PATTERN.
		PATTERN_PREFIX = new ArrayList<String>();
		PATTERN_PREFIX.add("11");
		PATTERN_PREFIX.add("11");
		
		PATTERN_SUFFIX = new ArrayList<String>();
		PATTERN_SUFFIX.add("11");
		PATTERN_SUFFIX.add("11");
	}
	public static final int LEN_PATTERN = 2;
	
	public static final double RATIO_EDGE_DETECT_RECT_WIDTH = 0.6f;
	public static final double RATIO_EDGE_DETECT_RECT_HEIGHT = 0.6f;
}
