/*
 * Gathers the server base addresses and the REST endpoint paths used by the HTTP layer as string
 * constants. Each endpoint comes as a pair: a TEST_ relative path with no host, and a full address
 * built by putting BASE_URL in front. The TEST_ paths must be joined to a base address by the
 * caller. DEV_BASE_URL and TEST_PC_BASE_URL are not combined with any path here.
 */
package daldedor.icraft.android.http.staticfield;

public final class _URL_INFO {

  /**************************************************************************************************** IP */
  // 테스트 PC 서버
  public static final String TEST_PC_BASE_URL               = "http://203.0.113.171:9080/";

  // For real服务器
  public static final String BASE_URL                       = "https://idc.authsvc.example:443/";
  /**
   * Every base address ends with a slash and no path starts with one, so plain concatenation
   * yields one separator, as in BASE_URL + "api/auth".
   */
  public static final String DEV_BASE_URL                   = "https://dev.authsvc.example:443/";

  /**************************************************************************************************** REST API */
  public static final String TEST_ACTION_SEND_URL                 = "api/action";
  /**
   * These are compile-time constant expressions, so Java inlines them into callers, and a change
   * to BASE_URL needs those callers recompiled too.
   */
  public static final String ACTION_SEND_URL                      = BASE_URL + "api/action";

  // 신규인증 API
  public static final String TEST_AUTHENTE_SEND_URL               = "api/auth";
  public static final String AUTHENTE_SEND_URL                    = BASE_URL + "api/auth";

  // 인증서 API
  public static final String TEST_CERTPAGE_SEND_URL               = "api/certHybrid";
  public static final String CERTPAGE_SEND_URL                    = BASE_URL + "api/certHybrid";

  // 이미지 리소스 API
  public static final String TEST_IMAGERES_SEND_URL               = "api/imageResource";
  public static final String IMAGERES_SEND_URL                    = BASE_URL + "api/imageResource";

  // 글로벌 인증 신고 API
  public static final String TEST_REPORT_SEND_URL                 = "api/report";
  public static final String REPORT_SEND_URL                      = BASE_URL + "api/report";

  // 글로벌 인증 공지사항 API
  public static final String TEST_NOTICE_SEND_URL                 = "api/noticeNew";
  public static final String NOTICE_SEND_URL                      = BASE_URL + "api/noticeNew";

  // 글로벌 인증 공지사항 List API
  public static final String TEST_NOTICELIST_SEND_URL             = "api/noticeList";
  public static final String NOTICELIST_SEND_URL                  = BASE_URL + "api/noticeList";

  // 글로벌 인증 서비스 이용 약관
  public static final String TEST_SERVICETERM_SEND_URL            = "api/agree";
  public static final String SERVICETERM_SEND_URL                 = BASE_URL + "api/agree";

  // 글로벌 인증 서비스 이용 이력 관리
  public static final String TEST_TERMHISTORY_SEND_URL            = "api/termHistory";
  public static final String TERMHISTORY_SEND_URL                 = BASE_URL + "api/termHistory";

}
