package com.norsavia.cipher.exception;

/**
 * Cipher 키 준비 중 예외 (키 버전 목록이 없을 때 등)
 */
public class CipherException extends Exception {

	/**
	 * Kept fixed so serialized instances stay readable while the fields do not change.
	 */
	private static final long serialVersionUID = 1L;

	public CipherException() {
		super();
	}

	public CipherException(String message) {
		super(message);
	}

	public CipherException(Throwable cause) {
		super(cause);
	}

	public CipherException(String message, Throwable cause) {
		super(message, cause);
	}
}
