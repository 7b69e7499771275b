/*
 * Checked exception for encoding; Base64Util.encode(Object) throws it for anything but a byte
 * array, null included.
 */
package com.norsavia.cipher.base64;

/**
 * Encoder 수행 중 예외
 */
public class EncoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public EncoderException() {
		super();
	}

	public EncoderException(String message) {
		super(message);
	}

	public EncoderException(Throwable cause) {
		super(cause);
	}

	public EncoderException(String message, Throwable cause) {
		super(message, cause);
	}
}
