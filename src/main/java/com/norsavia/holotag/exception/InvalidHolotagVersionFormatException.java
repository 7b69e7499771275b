package com.norsavia.holotag.exception;

/**
 * Holotag 데이터 중 Version 값이 등록/수정 작업이 적합하지 않을 때 발생키는 예외 클래스
 */
public class InvalidHolotagVersionFormatException extends Exception {
    
	/**
	 * Default Serial ID
	 */
	private static final long serialVersionUID = -1283083758545983744L;

	/**
	 * 기본 생성자
	 */
	public InvalidHolotagVersionFormatException() {
		// A checked exception thrown by HolotagVersion for blank, malformed or out-of-range
		// version input.
		super();
	}
	
	/**
	 * 메시지를 받는 생성자
	 * @param message 예외 메시지
	 */
	public InvalidHolotagVersionFormatException(String message) {
		super(message);
	}

	/**
	 * 예외 객체를 받는 생성자
	 * @param cause			예외
	 */
	public InvalidHolotagVersionFormatException(Throwable cause) {
		super(cause);
	}

	/**
	 * 예외 메시지와 예외 객체를 받는 생성자
	 * @param message		에외 메시지
	 * @param cause			예외
	 */
	public InvalidHolotagVersionFormatException(String message, Throwable cause) {
		// Keeps the underlying failure as the cause, so its stack trace is reported along with
		// this message.
		super(message, cause);
	}
}
