/*
 * Encrypts byte arrays, strings and JSON-serialized objects with AES ciphers borrowed from a
 * shared pool, and can Base64-encode the result. Every overload ends in encrypt(String, byte[]).
 * String forms first turn the text into bytes with a charset, UTF-8 unless one is given. Object
 * forms first serialize through MAPPER, and the Base64 forms encode whatever comes back. Each call
 * draws a random IV index and key index and looks both up for the version in the shared
 * KeyContainer. When both are found the cipher is re-keyed and the output gets a plain-text
 * header; otherwise the pool's default key and IV produce bare ciphertext.
 */
package com.norsavia.cipher;

import com.norsavia.cipher.base64.Base64Util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.spec.AlgorithmParameterSpec;
import java.util.NoSuchElementException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;

public class EncryptUtil extends CipherUtil
{
	/**
	 * Pool limits, e.g. with 8 processors at most 8 ciphers are lent out at once.
	 */
	private static final GenericObjectPool.Config POOL_CONFIG;
	
	private static final ObjectPool<Cipher> POOL;
	
	/**
	 * This static field keeps the KeyContainer strongly reachable, since KeyContainer.getInstance
	 * holds it only through a WeakReference.
	 */
	private static KeyContainer KEY_CONTAINER;
	
	static
	{
		POOL_CONFIG = new GenericObjectPool.Config();
		POOL_CONFIG.maxActive = Runtime.getRuntime().availableProcessors();
		POOL_CONFIG.minIdle = Runtime.getRuntime().availableProcessors();
		
		POOL = new GenericObjectPool(new EncryptorFactory(), POOL_CONFIG);
		KEY_CONTAINER = KeyContainer.getInstance();
	}
	
	public static byte[] encrypt(byte[] i_bytesContent)
	{
		return EncryptUtil.encrypt(null, i_bytesContent);
	}
	
	/**
	 * Returns null for null or empty content, when the pool yields no cipher, or when borrowing or
	 * encryption throws; errors are printed, never rethrown.
	 */
	public static byte[] encrypt(String i_strVersion, byte[] i_bytesContent)
	{
		byte[] bytes = null;
		byte[] bytesEncrypted = null;
		String strKeyIV = null;
		String strKeySecurity = null;
		SecretKeySpec objSecretKeySpec = null;
		AlgorithmParameterSpec objIVSpec = null;
		boolean useCustom = false;
		Cipher encryptor = null;
		
		if ((i_bytesContent != null) && (i_bytesContent.length >= 1))
		{
			bytesEncrypted = null;
			// nextInt(256) gives 0 to 255, rendered with FORMAT_KEY, the same format KeyContainer
			// uses to key each 16-byte block it loads. A draw of 3 selects the fourth block of
			// that version's table, and a draw past the last loaded block finds nothing.
			strKeyIV = String.format(FORMAT_KEY, RANDOM.nextInt(256));
			strKeySecurity = String.format(FORMAT_KEY, RANDOM.nextInt(256));
			objSecretKeySpec = KEY_CONTAINER.getSecretKeySpec(i_strVersion, strKeySecurity);
			objIVSpec = KEY_CONTAINER.getIVSpec(i_strVersion, strKeyIV);
			// Custom keying needs both lookups to succeed; if either misses, the call falls back
			// to the defaults and the output has no header, so output shape can vary between
			// calls.
			useCustom = ((objSecretKeySpec != null) && (objIVSpec != null)) ? true : false;
			encryptor = null;
			
			try
			{
				encryptor = POOL.borrowObject();
				
				if (encryptor != null)
				{
					// pooled ciphers are already initialized with the default key and IV
					if (useCustom)
					{
						// Overrides the default key and IV for this call only; the finally block
						// puts them back.
						encryptor.init(Cipher.ENCRYPT_MODE, objSecretKeySpec, objIVSpec);
					}
					
					// With PKCS5 padding the ciphertext is the input rounded up to the next
					// multiple of 16 bytes, e.g. 20 input bytes give 32.
					bytesEncrypted = encryptor.doFinal(i_bytesContent);

					if (useCustom && bytesEncrypted != null)
					{
						// Example: 32 bytes of ciphertext make a 44-byte result, with the
						// ciphertext starting at offset 12.
						String strLength = String.format(FORMAT_LEN, bytesEncrypted.length);
					
						// header: 8 hex chars of payload length, 2 chars IV index, 2 chars key index
						bytes = new byte[8 + 2 + 2 + bytesEncrypted.length];
						
						System.arraycopy(strLength.getBytes(), 0, bytes, 0, 8);
						System.arraycopy(strKeyIV.getBytes(), 0, bytes, 8, 2);
						System.arraycopy(strKeySecurity.getBytes(), 0, bytes, 10, 2);
						System.arraycopy(bytesEncrypted, 0, bytes, 8 + 2 + 2, bytesEncrypted.length);
					}
					else
					{
						bytes = bytesEncrypted;
					}
				}
			}
			catch (NoSuchElementException e)
			{
				// borrowObject throws this when the pool cannot supply a cipher; like every
				// failure here it is only printed.
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (encryptor != null)
				{
					try
					{
						// Restoring the defaults before returnObject keeps the state every pooled
						// cipher is expected to have; without it the next borrower would encrypt
						// under this call's random key and IV. If init throws, returnObject is
						// skipped.
						encryptor.init(Cipher.ENCRYPT_MODE, KEY_CONTAINER.getDefaultSecretKeySpec(), KEY_CONTAINER.getDefaultIVSpec());
						POOL.returnObject(encryptor);
					}
					catch (Exception e)
					{
					}
				}
			}
		}

		return bytes;
	}
	
	public static byte[] encrypt(String i_strContent)
	{
		return EncryptUtil.encrypt(null, i_strContent, Charset.forName("UTF-8"));
	}
	
	public static byte[] encrypt(String i_strVersion, String i_strContent)
	{
		return EncryptUtil.encrypt(i_strVersion, i_strContent, Charset.forName("UTF-8"));
	}
	
	public static byte[] encrypt(String i_strContent, Charset i_objCharset)
	{
		byte[] bytes = null;
		// The trim only serves the blank check; the untrimmed original is what gets encoded, so
		// surrounding spaces are encrypted too.
		String strContent = (i_strContent != null) ? i_strContent.trim() : null;

		// A null charset, or text that is empty after trimming, yields null without touching the
		// pool.
		if ((strContent != null) && (!strContent.isEmpty()) && (i_objCharset != null))
		{
			bytes = encrypt(null, i_strContent.getBytes(i_objCharset));
		}
		
		return bytes;
	}
	
	public static byte[] encrypt(String i_strVersion, String i_strContent, Charset i_objCharset)
	{
		byte[] bytes = null;
		String strContent = (i_strContent != null) ? i_strContent.trim() : null;

		if ((strContent != null) && (!strContent.isEmpty()) && (i_objCharset != null))
		{
			bytes = encrypt(i_strVersion, i_strContent.getBytes(i_objCharset));
		}
		
		return bytes;
	}
	
	public static byte[] encrypt(Object i_objJson)
	{
		return EncryptUtil.encrypt(null, i_objJson, Charset.forName("UTF-8"));
	}
	
	public static byte[] encrypt(String i_strVersion, Object i_objJson)
	{
		return EncryptUtil.encrypt(i_strVersion, i_objJson, Charset.forName("UTF-8"));
	}
	
	public static byte[] encrypt(Object i_objJSON, Charset i_objCharset)
	{
		byte[] bytes = null;
		
		if (i_objJSON != null)
		{
			try
			{
				// Serialization failures are printed and give null; the JSON text then faces the
				// same blank check as any string.
				bytes = encrypt(null, MAPPER.writeValueAsString(i_objJSON), i_objCharset);
			}
			catch (JsonGenerationException e)
			{
				e.printStackTrace();
			}
			catch (JsonMappingException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return bytes;
	}
	
	public static byte[] encrypt(String i_strVersion, Object i_objJSON, Charset i_objCharset)
	{
		byte[] bytes = null;
		
		if (i_objJSON != null)
		{
			try
			{
				bytes = encrypt(i_strVersion, MAPPER.writeValueAsString(i_objJSON), i_objCharset);
			}
			catch (JsonGenerationException e)
			{
				e.printStackTrace();
			}
			catch (JsonMappingException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return bytes;
	}
	
	public static String encryptAndEncodingBase64(byte[] i_bytesContent)
	{
		byte[] bytes = encrypt(null, i_bytesContent);
		
		// A null encryption result stays null rather than being encoded.
		return (bytes != null) ? Base64Util.encodeBase64String(bytes) : null;
	}
	
	public static String encryptAndEncodingBase64(String i_strVersion, byte[] i_bytesContent)
	{
		byte[] bytes = encrypt(i_strVersion, i_bytesContent);
		
		return (bytes != null) ? Base64Util.encodeBase64String(bytes) : null;
	}
	
	public static String encryptAndEncodingBase64(String i_strContent)
	{
		return encryptAndEncodingBase64(null, i_strContent, Charset.forName("UTF-8"));
	}
	
	public static String encryptAndEncodingBase64(String i_strVersion, String i_strContent)
	{
		return encryptAndEncodingBase64(i_strVersion, i_strContent, Charset.forName("UTF-8"));
	}
	
	public static String encryptAndEncodingBase64(String i_strContent, Charset i_objCharset)
	{
		byte[] bytes = encrypt(null, i_strContent, i_objCharset);
		
		return (bytes != null) ? Base64Util.encodeBase64String(bytes) : null;
	}
	
	public static String encryptAndEncodingBase64(String i_strVersion, String i_strContent, Charset i_objCharset)
	{
		byte[] bytes = encrypt(i_strVersion, i_strContent, i_objCharset);
		
		return (bytes != null) ? Base64Util.encodeBase64String(bytes) : null;
	}
	
	public static String encryptAndEncodingBase64(Object i_objJSON)
	{
		return encryptAndEncodingBase64(null, i_objJSON, Charset.forName("UTF-8"));
	}
	
	public static String encryptAndEncodingBase64(String i_strVersion, Object i_objJSON)
	{
		return encryptAndEncodingBase64(i_strVersion, i_objJSON, Charset.forName("UTF-8"));
	}
	
	public static String encryptAndEncodingBase64(Object i_objJSON, Charset i_objCharset)
	{
		String strEncrypted = null;
		
		if (i_objJSON != null)
		{
			try
			{
				byte[] byteEncrypted = encrypt(null, MAPPER.writeValueAsString(i_objJSON), i_objCharset);
				
				if (byteEncrypted != null)
				{
					strEncrypted = Base64Util.encodeBase64String(byteEncrypted);
				}
			}
			catch (JsonGenerationException e)
			{
				e.printStackTrace();
			}
			catch (JsonMappingException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return strEncrypted;
	}
	
	public static String encryptAndEncodingBase64(String i_strVersion, Object i_objJSON, Charset i_objCharset)
	{
		String strEncrypted = null;
		
		if (i_objJSON != null)
		{
			try
			{
				byte[] byteEncrypted = encrypt(i_strVersion, MAPPER.writeValueAsString(i_objJSON), i_objCharset);
				
				if (byteEncrypted != null)
				{
					strEncrypted = Base64Util.encodeBase64String(byteEncrypted);
				}
			}
			catch (JsonGenerationException e)
			{
				e.printStackTrace();
			}
			catch (JsonMappingException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return strEncrypted;
	}
}
