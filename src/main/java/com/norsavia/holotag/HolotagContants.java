package com.norsavia.holotag;

import java.util.ArrayList;

/**
 * Holotag 구성 요소 관련 상수 클래스 <br>
 * version, company, holotag, code type(grayscale or color), hidden code pos 등도 각각 들어가 있음
 */
public abstract class HolotagContants {
	/** GRAY SCALE값 */
	public static final int GRAY = 0;
	/** COLOR 값 */
	public static final int COLOR = 1;
	/** pixel 개수값 */
	public static final int PIXEL = 4;
	/** Holotag의 행렬 개수 */
	public static final int ROWS = 2;
	/** 실제 image에 쓸 때 upscale하는 값 */
	public static final int WRITE_PIXEL = 32;
	/** 선을 검출하기 위한 width 길이 비율 */
	public static final double RATIO_EDGE_DETECT_RECT_WIDTH = 0.5;
	/** 선을 검출하기 위한 height 길이 비율 */
	public static final double RATIO_EDGE_DETECT_RECT_HEIGHT = 0.5;
	
	/** 데이터를 넣기 위한 Holotag format 그림 형식 */
	public static final ArrayList<String> DATA_TAG_FORMAT = new ArrayList<String>();
	static {
		// One format per row, two entries to match ROWS. Each row has seven %s slots and four
		// fixed '0' cells, so String.format needs at least seven arguments per row or it throws
		// MissingFormatArgumentException.
		DATA_TAG_FORMAT.add("%s0%s0%s%s%s0%s0%s");
		// Must stay identical in shape to the first row. Each field is split across ROWS, e.g. a
		// 4-bit version gives 2 bits per row and the 12-bit company gives 6.
		DATA_TAG_FORMAT.add("%s0%s0%s%s%s0%s0%s");
	}
	
	/** pattern의 시작하는 부분을 write하기 위한 데이터 */
	public static final ArrayList<String> PATTERN_PREFIX = new ArrayList<String>();
	static {
		// Holds one entry per row, so keep its size equal to ROWS and to DATA_TAG_FORMAT.
		PATTERN_PREFIX.add("11");
		// Second row's prefix. Changing its length shifts every cell that follows it in that row.
		PATTERN_PREFIX.add("11");
	}
	
	/** pattern의 끝 부분을 write하기 위한 데이터 */
	public static final ArrayList<String> PATTERN_SUFFIX = new ArrayList<String>();
	static {
		// Holds one entry per row, kept at ROWS entries like PATTERN_PREFIX.
		PATTERN_SUFFIX.add("11");
		// Second row's suffix.
		PATTERN_SUFFIX.add("11");
	}

    /** version 길이 */
	public static final int LEN_VERSION = "0000".length();
    /** version 최소값 */
	public static final int MIN_VERSION = Integer.parseInt("0000", 2);
    /** version 최대값 */
	public static final int MAX_VERSION = Integer.parseInt("1111", 2);
    /** company 길이 */
	public static final int LEN_COMPANY = "000000000000".length();
    /** company 최소값 */
	public static final int MIN_COMPANY = Integer.parseInt("000000000000", 2);
    /** company 최대값 */
	public static final int MAX_COMPANY = Integer.parseInt("111111111111", 2);
    /** holotag 길이 */
	public static final int LEN_HOLOTAG = "000001".length();
    /** holotag 최소값 */
	public static final int MIN_HOLOTAG = Integer.parseInt("000001", 2);
    /** holotag 최대값 */
	public static final int MAX_HOLOTAG = Integer.parseInt("111111", 2);
    /** hidden code position 길이 */
	public static final int LEN_HIDDENCODEPOS = "0000".length();
    /** hidden code position 최소값 */
	public static final int MIN_HIDDENCODEPOS = Integer.parseInt("0000", 2);
    /** hidden code position 최대값 */
	public static final int MAX_HIDDENCODEPOS =Integer.parseInt("1111", 2);
    /** hidden code type 길이 */
	public static final int LEN_HIDDENCODETYPE = "0000".length();
    /** hidden code type 최소값 */
	public static final int MIN_HIDDENCODETYPE = Integer.parseInt("0000", 2);
    /** hidden code type 최대값 */
	public static final int MAX_HIDDENCODETYPE = Integer.parseInt("1111", 2);

    /** version 최소값 binary string */
	public static final String MIN_VERSION_BINARY = "0000";
    /** version 최대값 binary string */
	public static final String MAX_VERSION_BINARY = "1111";
    /** company 최소값 binary string */
	public static final String MIN_COMPANY_BINARY = "000000000000";
    /** company 최대값 binary string */
	public static final String MAX_COMPANY_BINARY = "111111111111";
    /** holotag 최소값 binary string */
	public static final String MIN_HOLOTAG_BINARY = "000001";
    /** holotag 최대값 binary string */
	public static final String MAX_HOLOTAG_BINARY = "111111";
    /** hidden code pos 최소값 binary string */
	public static final String MIN_HIDDENCODEPOS_BINARY = "0000";
    /** hidden code pos 최대값 binary string */
	public static final String MAX_HIDDENCODEPOS_BINARY = "1111";
    /** hidden code type 최소값 binary string */
	public static final String MIN_HIDDENCODETYPE_BINARY = "0000";
    /** hidden code type 최대값 binary string */
	public static final String MAX_HIDDENCODETYPE_BINARY = "1111";
    
    /** holotag 한개의 길이 */
	public static final int LENGTH = (LEN_VERSION / 2 + 3 + 1 + LEN_COMPANY / 2 + LEN_HOLOTAG / 2 + 1 + LEN_VERSION / 2 + 1 + 2);
}
