/*
 * Makes pooled AES/CBC/PKCS5Padding ciphers already initialised to decrypt with the container's
 * default key and IV.
 */
package com.norsavia.cipher;

import javax.crypto.Cipher;

class DecryptorFactory extends AbstractCipherFactory {
	
	public DecryptorFactory() { }
	
	@Override
	public Cipher makeObject() throws Exception {
		Cipher objCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		objCipher.init(Cipher.DECRYPT_MODE, KEY_CONTAINER.getDefaultSecretKeySpec(), KEY_CONTAINER.getDefaultIVSpec());
		return objCipher;
	}
	
}
