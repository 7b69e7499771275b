/*
 * Pool factory that builds each AES/CBC/PKCS5Padding cipher in encrypt mode with KeyContainer's
 * default key and IV.
 */
package com.norsavia.cipher;

import javax.crypto.Cipher;

class EncryptorFactory extends AbstractCipherFactory
{
	public EncryptorFactory()
	{
	}

	@Override
	public Cipher makeObject() throws Exception
	{
		Cipher objCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		objCipher.init(Cipher.ENCRYPT_MODE, KEY_CONTAINER.getDefaultSecretKeySpec(), KEY_CONTAINER.getDefaultIVSpec());
		
		return objCipher;
	}
}
