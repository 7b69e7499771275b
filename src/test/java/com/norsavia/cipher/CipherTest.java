package com.norsavia.cipher;

import static org.junit.Assert.*;

import com.norsavia.cipher.base64.Base64Util;
import com.norsavia.cipher.exception.InvalidFormatException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CipherTest
{
	private static final String TEXT = "1234567890_abcdefg_안녕하세요.";

	@Test
	public void versionedRoundTripCarriesHeaderAndNoVersionUsesDefaultKey() throws Exception
	{
		String strEnc = EncryptUtil.encryptAndEncodingBase64("1.0.0", TEXT);
		assertEquals(TEXT, DecryptUtil.decodingBase64AndDecrypt("1.0.0", strEnc));

		// header: 8 hex chars of payload length, IV index, key index; the indices name the key pair used
		byte[] bytes = Base64Util.decodeBase64(strEnc);
		// The first 8 characters are the payload length in hex, and the header is 12 bytes. For
		// example, a 48-byte payload gives "00000030" and 60 bytes in all.
		assertEquals(bytes.length - 12, Integer.parseInt(new String(bytes, 0, 8), 16));
		KeyContainer objKeys = KeyContainer.getInstance();
		Cipher objCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Bytes 8-9 pick the IV and bytes 10-11 pick the secret key, both from version 1.0.0's
		// resources.
		objCipher.init(Cipher.DECRYPT_MODE, objKeys.getSecretKeySpec("1.0.0", new String(bytes, 10, 2)), objKeys.getIVSpec("1.0.0", new String(bytes, 8, 2)));
		assertEquals(TEXT, new String(objCipher.doFinal(bytes, 12, bytes.length - 12), "UTF-8"));

		// every index encrypt can draw (00-ff) is in the shipped resources
		for (int i = 0; i < 256; ++i)
		{
			assertNotNull(objKeys.getSecretKeySpec("1.0.0", String.format("%02x", i)));
			assertNotNull(objKeys.getIVSpec("1.0.0", String.format("%02x", i)));
		}

		bytes = Base64Util.decodeBase64(EncryptUtil.encryptAndEncodingBase64(TEXT));
		// With no version there is no header: the whole decoded buffer is ciphertext under the
		// default key and IV.
		objCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KeyContants.DEFAULT_SECRET_KEY, "AES"), new IvParameterSpec(KeyContants.DEFAULT_IV));
		assertEquals(TEXT, new String(objCipher.doFinal(bytes), "UTF-8"));
	}

	@Test
	public void unknownVersionOrKeyIndexFallsBackToDefaultKey()
	{
		// a version with no resources encrypts with the default key and no header
		String strEnc = EncryptUtil.encryptAndEncodingBase64("2.0.0", TEXT);
		// A multiple of 16 means bare AES blocks; a 12-byte header would break this.
		assertEquals(0, Base64Util.decodeBase64(strEnc).length % 16);
		assertEquals(TEXT, DecryptUtil.decodingBase64AndDecrypt(strEnc));

		// a header naming no known key is decrypted as a whole with the default key, which fails
		byte[] bytes = Base64Util.decodeBase64(EncryptUtil.encryptAndEncodingBase64("1.0.0", TEXT));
		// 'z' is not a hex digit, so the key index matches no key.
		bytes[10] = 'z';
		// Decryption failure comes back as null, not as an exception.
		assertNull(DecryptUtil.decodingBase64AndDecrypt("1.0.0", Base64Util.encodeBase64String(bytes)));
	}

	@Test
	public void toVersionRejectsOtherShapes() throws Exception
	{
		// Surrounding spaces are trimmed before parsing.
		assertEquals("1.20.3", Version.toVersion(" 1.20.3 ").toString());
		for (String strBad : new String[] { null, " ", "null", "1.0", "1.0.0.0", "1..0", "1.a.0", "-1.0.0" })
		{
			try
			{
				Version.toVersion(strBad);
				fail(strBad);
			}
			catch (InvalidFormatException e)
			{
			}
		}
		// A Version built without parts prints as null.
		assertNull(new Version().toString());
	}
}
