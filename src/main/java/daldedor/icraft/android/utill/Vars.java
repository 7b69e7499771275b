/*
 * Holds app-wide constants and mutable statics shared across the program: app identifiers,
 * viewfinder and camera preview sizes, a preference key, development switches, mode codes and
 * OpenCV template matrices.
 */
package daldedor.icraft.android.utill;

import java.util.Map;

import org.opencv.core.Mat;

public class Vars {

    /*
     * about App Library
     */
    public static final String APP_CODE = "AYCA199999";
    public static final String APP_LIBRARY_VER = "01.00.01";

    /**
     * The decoder area works out to 324 by 324 and the drawn viewfinder to 304 by 304.
     */
    public static final int VIEWFINDER_DECODER_WIDTH = 320 + 4 ;
    public static final int VIEWFINDER_DECODER_HEIGHT = 320 + 4 ;
    public static final int VIEWFINDER_DRAW_WIDTH = 300  + 4;
    public static final int VIEWFINDER_DRAW_HEIGHT = 300 + 4 ;

    // camera preview size..
    public static int PREVIEW_WIDTH = 0;
    /**
     * The preview size and format are mutable and start at 0, so they carry no real value until
     * assigned at runtime.
     */
    public static int PREVIEW_HEIGHT = 0;
    public static int preview_format = 0;//getPreviewFormat
    public static final long autoFocusDelay = 3000L;


    public static final String ROOT_PATH = "/ixlefen/";


    /**
     * SharedPreference Key value
     */
    public static final String PREFERENCE_SERVER_CONN_MODE = "preference_dev_server_conn_mode";


    /**
     * Develop setting
     */

    public static boolean DEV_DEBUG_MODE = false;
    /**
     * Defaults to IDC_BASE, 300, one of the _CONNECT_MODE codes.
     */
    public static int DEV_SERVER_MODE = _CONNECT_MODE.IDC_BASE;

    /**
     * These inner classes hold only compile-time constants, so a value is read as
     * Vars._DECODE_MODE.QRCODE without any instance.
     */
    public class _DECODE_MODE {
        public static final int COLORCODE = 100000;
        public static final int QRCODE = 100001;
    }

    public class _CONNECT_MODE {
        public static final int TEST_PC = 100;
        public static final int DEV_BASE = 200;
        public static final int IDC_BASE = 300;
    }

    /*
     * for security setting
     */
    public  static Map<String, Mat> mapSecurity_Templates = null;
    /**
     * These matrices start null and stay so until assigned.
     */
    public static Mat templates_match_small = null;
    public static Mat templates_match_big = null;
    public static Mat templates_origin_1 = null;
    public static Mat templates_origin_2 = null;
    public static final int maxSML = 1500000;
}
