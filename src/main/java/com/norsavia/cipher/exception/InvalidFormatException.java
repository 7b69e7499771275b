/*
 * Checked exception for malformed input such as a bad version string; its constructors take a
 * message, a cause, both or neither.
 */
package com.norsavia.cipher.exception;

/**
 * 버전 문자열 등 형식이 잘못되었을 때 예외
 */
public class InvalidFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidFormatException() {
		super();
	}

	public InvalidFormatException(String message) {
		super(message);
	}

	public InvalidFormatException(Throwable cause) {
		super(cause);
	}

	public InvalidFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
