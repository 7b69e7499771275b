/*
 * Enumerates the outcomes of a holotag read, each pairing a fixed numeric code with a short
 * message returned by getCode and getMessage. Every code is distinct, but the codes are not
 * contiguous: the parameter checks jump from 322 to 331 and then to 340.
 */
package com.norsavia.holotag.reader;

public enum HolotagReadResultType {

    //result values at success
    SUCCESS_READ(320, "Success"),
    //The result at unknown readException
    FAIL_UNKNOWN_ERROR(321, "try-catch() exception"),

    //Parameter Error cases
    FAIL_INVALID_PARAMETER_MAT_IS_NULL(322, "Mat is Null"),
    /**
     * No constant here uses codes 323 to 330, so a lookup by code must not assume a dense range.
     */
    FAIL_INVALID_PARAMETER_MAT_SIZE(331, "Invalid Mat size"),
    FAIL_INVALID_PARAMETER_VIEW_FINDER_RECT_IS_NULL(332, "Invalid Rect size"),
    FAIL_INVALID_PARAMETER_MAT_TYPE(333, "Invalid Mat type"),
    FAIL_INVALID_PARAMETER_VIEW_FINDER_RECT(340, "Invalid Rect"),

    //Failed to read tag Edge
    FAIL_NOT_FOUND_RECTAGLE(341, "Not found Tag Edge"),

    //Found edge but invalid width/height ratio
    FAIL_INVALID_RECTAGLE_RATIO(342, "Invalid Tag Rect Ratio"),

    //Found valid edge but failed to readDataCode
    FAIL_NOT_EXIST_DATATAG(343, "Not exist Data Code"),
    FAIL_OPENCV_COLOR2GRAY_DATATAG(344, "OpenCV ColorToGray Error"),
    FAIL_OPENCV_ROTATION_DATATAG(345, "OpenCV Rotation Error"),
    FAIL_DATATAG_UNKNOWN_ERROR(346, "Data Code Unknown Error"),
    FAIL_DATATAG_WRONG_LENGTH(347, "Data Code Length Error"),
    FAIL_DATATAG_WRONG_START_END_BOTH(348, "Data Code START and END Error"),
    FAIL_DATATAG_WRONG_VERSION(349, "Data Code Version Error"),
    FAIL_DATATAG_WRONG_START_END_ONE(350, "Data Code START or END Error"),
    FAIL_NOT_CREATE_MAT_AFTER_REMOVE_H_EMPTY(351, "Not Create Mat after RemoveHorizontalEmptyLine()"),
    FAIL_NOT_CREATE_MAT_AFTER_REMOVE_V_EMPTY(352, "Not Create Mat after RemoveVerticalEmptyLine()"),

    FAIL_UNKNOWN_ERROR_AT_REMOVE_H_EMPTY(353, "Unknown error in RemoveHorizontalEmptyLine()"),
    FAIL_UNKNOWN_ERROR_AT_REMOVE_V_EMPTY(354, "Unknown error in RemoveVerticalEmptyLine()"),
    FAIL_UNKNOWN_ERROR_AT_READDATACODE(355, "Unknown error in readDataCode()"),
    FAIL_UNKNOWN_ERROR_AT_HOLOTAGVERSION(356, "Unknown error in HolotagVersion()"),

    /**
     * This is a partial success, yet its code 357 sits after the error block, so a test such as
     * code greater than 320 would wrongly count it as a failure.
     */
    SUCCESS_ONLY_START_FINDING_PATTERN(357, "Success to find only Start Finding Pattern");

    /**
     * Set once per constant by the constructor and never changed.
     */
    private final int mf_intCode;
    private final String mf_strMessage;

    HolotagReadResultType(int if_intCode, String if_strMessage) {
        this.mf_intCode = if_intCode;
        this.mf_strMessage = if_strMessage;
    }

    public int getCode() {
        return mf_intCode;
    }

    public String getMessage() {
        return mf_strMessage;
    }
}
