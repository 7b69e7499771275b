package com.norsavia.holotag.exception;

/**
 * Holotag Reader 수행 중 Reader 예외
 */
public class HolotagReaderException extends Exception {
   
	/**
	 * Default Serial ID
	 */
	private static final long serialVersionUID = -3257286301142346149L;

	/**
	 * 기본 생성자
	 */
	public HolotagReaderException() {
		// A checked exception, so each call site must catch it or declare it.
		super();
	}

	/**
	 * 메시지를 받는 생성자
	 * @param message 예외 메시지
	 */
	public HolotagReaderException(String message) {
		super(message);
	}

	/**
	 * 예외 객체를 받는 생성자
	 * @param cause 예외
	 */
	public HolotagReaderException(Throwable cause) {
		super(cause);
	}

	/**
	 * 예외 메시지와 예외 객체를 받는 생성자
	 * @param message		에외 메시지
	 * @param cause			예외
	 */
	public HolotagReaderException(String message, Throwable cause) {
		// Keeps the underlying failure as the cause, so its stack trace is reported along with
		// this message.
		super(message, cause);
	}
    
}
