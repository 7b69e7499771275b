package daldedor.icraft.android.http.staticfield;

/**
 * Constants shared with the server; the values must match what the server sends.
 */
public final class _RSESULT_CODE {

	/**
	 * Provides the class of several error codes
	 * about the color code.
	 */
	public class COLORCODE {
		static public final String NONE = "NONE";
		static public final String ERROR = "ERROR";
	}

	public class CERT_RESULT {
		/**
		 * The top-level result values 100/200/300 also appear as the base codes of the detail
		 * groups in CERT_RESULT_DETAIL.
		 */
		static public final int GENUINE = 100;
		static public final int COUNTERFEIT = 200;
		static public final int REVALIDATION = 300;
	}

	public class CERT_RESULT_DETAIL {
		// 진짜.
		static public final int GENUINE_RESULT_DETAIL = 100; 
		static public final int GENUINE_NOT_RECOGNIZE_DATA_CODE = 101; 
		static public final int GENUINE_NOT_REG_COMPANY = 102; 
		static public final int GENUINE_NOT_REG_HOLOTAGE = 103;

		// 가짜.
		static public final int COUNTERFEIT_RESULT_DETAIL = 200; 
		static public final int COUNTERFEIT_NOT_RECOGNIZE_DATA_CODE = 201; 
		static public final int COUNTERFEIT_NOT_REG_COMPANY = 202; 
		static public final int COUNTERFEIT_NOT_REG_HOLOTAGE = 203;

		// 재감평.
		static public final int REVALIDATION_RESULT_DETAIL = 300;

		// 바코드 인식 실패.
		static public final int REVALIDATION_NOT_RECOGNIZE_DATA_CODE = 301; 
		static public final int REVALIDATION_NOT_REG_COMPANY = 302; 
		static public final int REVALIDATION_NOT_REG_HOLOTAGE = 303;

		// 홀로그램 인증 윤곽을 찾을 수 없는 경우.
		static public final int REVALIDATION_NOT_FOUND_EDGE = 304;

		// 각 단품마다 바코드/일련번호가 중복되는 수량의 임계치를 넘었을 경우. 
		static public final int REVALIDATION_BARCODE_NUM_OVER = 305;

		// 앱 시간 초과 시 재감평.
		static public final int REVALIDATION_APP_TIMEOUT = 306;

		// 2개 이상의 감정서비스에서 재감평.
		static public final int REVALIDATION_DIFFERENT_EVIDENCE = 307;

		/**
		 * Codes 320-342 are named only by number and skip 322-324.
		 */
		static public final int REVALIDATION_320 = 320;
		static public final int REVALIDATION_321 = 321;
		static public final int REVALIDATION_325 = 325;
		static public final int REVALIDATION_326 = 326;
		static public final int REVALIDATION_327 = 327;
		static public final int REVALIDATION_328 = 328;
		static public final int REVALIDATION_329 = 329;
		static public final int REVALIDATION_330 = 330;
		static public final int REVALIDATION_331 = 331;
		static public final int REVALIDATION_332 = 332;
		static public final int REVALIDATION_333 = 333;
		static public final int REVALIDATION_334 = 334;
		static public final int REVALIDATION_335 = 335;
		static public final int REVALIDATION_336 = 336;
		static public final int REVALIDATION_337 = 337;
		static public final int REVALIDATION_338 = 338;
		static public final int REVALIDATION_339 = 339;
		static public final int REVALIDATION_340 = 340;
		static public final int REVALIDATION_341 = 341;
		static public final int REVALIDATION_342 = 342;
	}

	/**
	 * Code errors within response data from server.
	 */
	public class AUTH {
		/**
		 * Success.
		 */
		public static final int SUCCESS = 1000;
		/**
		 * The terms have not been agreed to.
		 */
		public static final int ERROR_NOT_AGREED_TERM = 2000;
		/**
		 * Shares the number 2000-range with the top-level codes below; AUTH.ERROR_NOT_AGREED_TERM
		 * and ERROR_REQUEST_IS_INVALID are both 2000, so the context decides which is meant.
		 */
		public static final int ERROR_CHANGED_TERM = 2001;
		/**
		 * Parameters of request are not valid.
		 */
		public static final int ERROR_INVALID_REQUEST = 3000;
		/**
		 * Internal server error.
		 */
		public static final int ERROR_INTERNAL_SERVER = 4000;
		/**
		 * DB server error.
		 */
		public static final int ERROR_INTERNAL_SERVER_DB = 5000;
	}

	// ////////////////////////////////////////////////////////
	// COMMON RETURN_CODE
	// ////////////////////////////////////////////////////////
	/**
	 * if application can use service normally, the value is 1000.
	 */
	public static final int SUCCESS = 1000;		
	public static final int ERROR_REQUEST_IS_INVALID = 2000;		
	public static final int ERROR_REQUEST_IS_UNSUPPORTED_PORT = 2109;	
	public static final int INVALID_A_HIGHER_VERSION_EXISTS = 2114;		
	public static final int RET_MSG_SERVER_BUZY = 8000;	
	public static final int RET_MSG_SERVER_MAINTENANCE = 9000;		
}
