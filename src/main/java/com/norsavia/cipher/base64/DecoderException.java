/*
 * Checked exception for decoding; Base64Util.decode wraps the decoder's IllegalArgumentException
 * in it as the cause.
 */
package com.norsavia.cipher.base64;

/**
 * Decoder 수행 중 예외
 */
public class DecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public DecoderException() {
		super();
	}

	public DecoderException(String message) {
		super(message);
	}

	public DecoderException(Throwable cause) {
		super(cause);
	}

	public DecoderException(String message, Throwable cause) {
		super(message, cause);
	}
}
