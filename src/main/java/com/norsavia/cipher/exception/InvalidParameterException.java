/*
 * Checked exception for a value outside its allowed range; each constructor passes a message
 * and/or cause straight to Exception.
 */
package com.norsavia.cipher.exception;

/**
 * 범위를 벗어난 값이 주어졌을 때 예외
 */
public class InvalidParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidParameterException() {
		super();
	}

	public InvalidParameterException(String message) {
		super(message);
	}

	public InvalidParameterException(Throwable cause) {
		super(cause);
	}

	public InvalidParameterException(String message, Throwable cause) {
		super(message, cause);
	}
}
