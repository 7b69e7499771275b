/*
 * Decrypts AES/CBC data with ciphers borrowed from a shared pool, and layers Base64 decoding,
 * charset conversion and JSON mapping on top. Every string, JSON and request entry point funnels
 * into decrypt(String, byte[]): Base64 text is trimmed and decoded, the bytes decrypted, turned
 * into a string with the given charset (UTF-8 by default) and, for the JSON variants, read by the
 * shared MAPPER into the requested class. Input may carry a 12-byte header that selects key and
 * IV; without a usable header the whole input is decrypted with the default key. Exceptions raised
 * while borrowing or running the cipher are caught and give null.
 */
package com.norsavia.cipher;

import com.norsavia.cipher.base64.Base64Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.spec.AlgorithmParameterSpec;
import java.util.NoSuchElementException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class DecryptUtil extends CipherUtil {
	private static final GenericObjectPool.Config POOL_CONFIG	= new GenericObjectPool.Config();
	
	static {
		// Pool size follows the processor count: at most that many ciphers are lent out at once,
		// and the pool aims to keep that many idle.
		POOL_CONFIG.maxActive	= Runtime.getRuntime().availableProcessors();
		POOL_CONFIG.minIdle		= Runtime.getRuntime().availableProcessors();
	}
	
	/**
	 * One pool serves every caller in the JVM; each cipher comes from DecryptorFactory already set
	 * to decrypt with the default key and IV.
	 */
	private static final ObjectPool <Cipher>	POOL = new GenericObjectPool <Cipher>(new DecryptorFactory(), POOL_CONFIG);
	
	private static KeyContainer KEY_CONTAINER = KeyContainer.getInstance();
	
	public static byte[] decrypt(byte[] i_bytesEncrypted) {
		// Passes a null version to the key lookup.
		return decrypt(null, i_bytesEncrypted);
	}
	
	/**
	 * With a header the layout is 8 hex digits giving the ciphertext length, 2 characters
	 * selecting the IV, 2 selecting the key, then the ciphertext. The header is used only if that
	 * length matches and both lookups succeed; otherwise all bytes, header included, go to the
	 * default-key cipher. Null or empty input gives null.
	 */
	public static byte[] decrypt(String i_strVersion, byte[] i_bytesEncrypted) {
		byte[] bytesResult = null;
		
		if (i_bytesEncrypted != null && i_bytesEncrypted.length >= 1) {
			Cipher objDecryptor		= null;
			SecretKeySpec objSecretKeySpec	= null;
			AlgorithmParameterSpec objIVSpec	= null;
			
			boolean useCustom	= false;
			
			// Original Length (EncryptedLength - 8 bytes - 2 bytes - 2 bytes)
			// ORIGINAL LENGTH				
			String strLength = new String(i_bytesEncrypted, 0, Math.min(8, i_bytesEncrypted.length));
			// Reads up to the first 8 bytes as hex, the same width FORMAT_LEN produces; a parse
			// failure leaves intLength at -1, which no real header yields.
			int	intLength	= -1;
			
			try { intLength = Integer.parseInt(strLength, 16);}
			catch (Exception e) {}
			
			// Example: a 44-byte input starting with "00000020" parses to 32, which equals 44 -
			// 12, so bytes 8-9 and 10-11 become the IV and key codes and bytes 12-43 the
			// ciphertext.
			if (intLength == (i_bytesEncrypted.length - 12)) {
				// Key IV 
				String strKeyIV	= new String(i_bytesEncrypted, 8, 2);
				
				// Key Security
				String strKeySecurity	= new String(i_bytesEncrypted, 10, 2);
				
				// Both lookups take the caller's version; a null from either leaves useCustom
				// false, so the whole input is decrypted with the default key.
				objSecretKeySpec	= KEY_CONTAINER.getSecretKeySpec(i_strVersion, strKeySecurity);
				objIVSpec			= KEY_CONTAINER.getIVSpec(i_strVersion, strKeyIV);
				if (objSecretKeySpec != null && objIVSpec != null) {
					useCustom	= true;
				}
				else {
					useCustom	= false;
				}
			}

			// Borrowing fails with NoSuchElementException when no cipher can be had and
			// IllegalStateException once the pool is closed; the catches below print the trace and
			// the method returns null.
			try {						
				// Decrypter 가져오기
				objDecryptor = POOL.borrowObject();

				if (objDecryptor != null) {
					if (useCustom == true) {
						// Re-initialising with the selected key and IV also clears any state the
						// pooled cipher carried from earlier use.
						objDecryptor.init(Cipher.DECRYPT_MODE, objSecretKeySpec, objIVSpec);
						byte[] bytesEncrypted	= new byte[intLength];
						// REAL DATA
						System.arraycopy(i_bytesEncrypted, 12, bytesEncrypted, 0, intLength);
						bytesResult = objDecryptor.doFinal(bytesEncrypted);
					}
					else {
						// Relies on the borrowed cipher already holding the default key and IV,
						// set by DecryptorFactory or by the reset in the finally block.
						bytesResult = objDecryptor.doFinal(i_bytesEncrypted);
					}
				}
			} catch (NoSuchElementException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (objDecryptor != null) {
					try {
						// Restores the default key and IV before returning the cipher, so a later
						// caller on the default branch, which skips init, never decrypts with a
						// custom key left over from this call.
						objDecryptor.init(Cipher.DECRYPT_MODE, KEY_CONTAINER.getDefaultSecretKeySpec(), KEY_CONTAINER.getDefaultIVSpec());
						POOL.returnObject(objDecryptor);
					} catch (Exception e) {
						// 자원 반납만 실패하는 경우. 처리할 내용 없음.
					}
				}
			}
		}

		return bytesResult;
	}
	
	public static String decryptedString(byte[] i_bytesEncrypted) {
		// Convenience overloads fill in UTF-8 and, where no version is given, a null version.
		return decryptedString(null, i_bytesEncrypted, Charset.forName("UTF-8"));
	}
	
	public static String decryptedString(String i_strVersion, byte[] i_bytesEncrypted) {
		return decryptedString(i_strVersion, i_bytesEncrypted, Charset.forName("UTF-8"));
	}
	
	/**
	 * Always passes a null version to decrypt; a null charset or empty input gives null without
	 * decrypting.
	 */
	public static String decryptedString(byte[] i_bytesEncrypted, Charset i_objCharset) {
		String strResult = null;

		if (i_bytesEncrypted != null && i_bytesEncrypted.length >= 1 && i_objCharset != null) {
			byte[] bytesDecrypted = decrypt(null, i_bytesEncrypted);
			if (bytesDecrypted != null) {
				strResult = new String(bytesDecrypted, i_objCharset);
			}
		}

		return strResult;
	}
	
	public static String decryptedString(String i_strVersion, byte[] i_bytesEncrypted, Charset i_objCharset) {
		String strResult = null;

		if (i_bytesEncrypted != null && i_bytesEncrypted.length >= 1 && i_objCharset != null) {
			byte[] bytesDecrypted = decrypt(i_strVersion, i_bytesEncrypted);
			if (bytesDecrypted != null) {
				strResult = new String(bytesDecrypted, i_objCharset);
			}
		}

		return strResult;
	}
	
	public static String decodingBase64AndDecrypt(String i_strBase64EncodedAndEncrypted) {
		return decodingBase64AndDecrypt(null, i_strBase64EncodedAndEncrypted, Charset.forName("UTF-8"));
	}
	
	public static String decodingBase64AndDecrypt(String i_strVersion, String i_strBase64EncodedAndEncrypted) {
		return decodingBase64AndDecrypt(i_strVersion, i_strBase64EncodedAndEncrypted, Charset.forName("UTF-8"));
	}
	
	public static String decodingBase64AndDecrypt(String i_strBase64EncodedAndEncrypted, Charset i_objCharset) {
		String	strResult														= null;
		// Surrounding whitespace is trimmed before decoding; blank text, a null charset or a null
		// decode result gives null.
		String	strBase64EncodedAndEncrypted	= i_strBase64EncodedAndEncrypted != null ? i_strBase64EncodedAndEncrypted.trim() : null;

		if (strBase64EncodedAndEncrypted != null && strBase64EncodedAndEncrypted.isEmpty() == false && i_objCharset != null) {
			byte[] bytesDecoded = Base64Util.decodeBase64(strBase64EncodedAndEncrypted);
			if (bytesDecoded != null) {
				strResult = decryptedString((String)null, bytesDecoded, i_objCharset);
			}
		}

		return strResult;
	}
	
	public static String decodingBase64AndDecrypt(String i_strVersion, String i_strBase64EncodedAndEncrypted, Charset i_objCharset) {
		String	strResult														= null;
		String	strBase64EncodedAndEncrypted	= i_strBase64EncodedAndEncrypted != null ? i_strBase64EncodedAndEncrypted.trim() : null;

		if (strBase64EncodedAndEncrypted != null && strBase64EncodedAndEncrypted.isEmpty() == false && i_objCharset != null) {
			byte[] bytesDecoded = Base64Util.decodeBase64(strBase64EncodedAndEncrypted);
			if (bytesDecoded != null) {
				strResult = decryptedString(i_strVersion, bytesDecoded, i_objCharset);
			}
		}

		return strResult;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T toJsonObjectDecodingBase64AndDescypt(Class <T> i_clzJson, String i_strBase64EncodedAndEncrypted) throws JsonParseException, JsonMappingException, IOException {
		return toJsonObjectDecodingBase64AndDescypt((String)null, i_clzJson, i_strBase64EncodedAndEncrypted, Charset.forName("UTF-8"));
	}
	
	public static <T> T toJsonObjectDecodingBase64AndDescypt(String i_strVersion, Class <T> i_clzJson, String i_strBase64EncodedAndEncrypted) throws JsonParseException, JsonMappingException, IOException {
		return toJsonObjectDecodingBase64AndDescypt(i_strVersion, i_clzJson, i_strBase64EncodedAndEncrypted, Charset.forName("UTF-8"));
	}
	
	/**
	 * The decrypted text is trimmed and blank text gives null instead of reaching Jackson; mapping
	 * errors from MAPPER propagate as the declared exceptions.
	 */
	public static <T> T toJsonObjectDecodingBase64AndDescypt(Class <T> i_clzJson, String i_strBase64EncodedAndEncrypted, Charset i_objCharset) throws JsonParseException, JsonMappingException, IOException {
		T objResult	= null;
		String strBase64EncodedAndEncrypted = i_strBase64EncodedAndEncrypted != null ? i_strBase64EncodedAndEncrypted.trim() : null;
		if (strBase64EncodedAndEncrypted != null && strBase64EncodedAndEncrypted.isEmpty() == false && i_objCharset != null && i_clzJson != null) {
			String strJson	= decodingBase64AndDecrypt((String)null, strBase64EncodedAndEncrypted, i_objCharset);
			strJson			= strJson != null ? strJson.trim() : null;
			if (strJson != null && strJson.isEmpty() == false) {
				objResult	= MAPPER.readValue(strJson, i_clzJson);
			}
		}
		
		return objResult;
	}
	
	public static <T> T toJsonObjectDecodingBase64AndDescypt(String i_strVersion, Class <T> i_clzJson, String i_strBase64EncodedAndEncrypted, Charset i_objCharset) throws JsonParseException, JsonMappingException, IOException {
		T objResult	= null;
		String strBase64EncodedAndEncrypted = i_strBase64EncodedAndEncrypted != null ? i_strBase64EncodedAndEncrypted.trim() : null;
		if (strBase64EncodedAndEncrypted != null && strBase64EncodedAndEncrypted.isEmpty() == false && i_objCharset != null && i_clzJson != null) {
			String strJson	= decodingBase64AndDecrypt(i_strVersion, strBase64EncodedAndEncrypted, i_objCharset);
			strJson			= strJson != null ? strJson.trim() : null;
			if (strJson != null && strJson.isEmpty() == false) {
				objResult	= MAPPER.readValue(strJson, i_clzJson);
			}
		}
		
		return objResult;
	}
	
	public static <T> T toJsonObjectDecodingBase64AndDecrypt(Class <T> i_clzJson, HttpServletRequest i_objRequest) throws IOException {
		return toJsonObjectDecodingBase64AndDecrypt((String)null, i_clzJson, i_objRequest, Charset.forName("UTF-8"));
	}
	
	public static <T> T toJsonObjectDecodingBase64AndDecrypt(String i_strVersion, Class <T> i_clzJson, HttpServletRequest i_objRequest) throws IOException {
		return toJsonObjectDecodingBase64AndDecrypt(i_strVersion, i_clzJson, i_objRequest, Charset.forName("UTF-8"));
	}
	
	/**
	 * Reads the whole request body through getReader, joining lines without separators so Base64
	 * wrapped over several lines is reassembled, then decodes, decrypts and maps it like the
	 * string variants. The body can be read only once per request, and an empty body gives null.
	 */
	public static <T> T toJsonObjectDecodingBase64AndDecrypt(Class <T> i_clzJson, HttpServletRequest i_objRequest, Charset i_objCharset) throws IOException {
		T objResult	= null;
		
		if (i_objRequest != null && i_clzJson != null && i_objCharset != null) {
			// Base64
	    	StringBuilder	sbBase64Encoded	= new StringBuilder();
	    	BufferedReader objReader		= i_objRequest.getReader();
	    	String strLine		= null;
	    	while ((strLine = objReader.readLine()) != null) {
	    		sbBase64Encoded.append(strLine);
	    	}
	    	String strBase64Encoded	= sbBase64Encoded.toString().trim();
	    	if (strBase64Encoded.isEmpty() == false) {
	    		objResult	= toJsonObjectDecodingBase64AndDescypt((String)null, i_clzJson, strBase64Encoded, i_objCharset);
	    	}
		}
		
		return objResult;
	}

	/**
	 * Same as the request overload above, but hands the caller's version to the key lookup.
	 */
	public static <T> T toJsonObjectDecodingBase64AndDecrypt(String i_strVersion, Class <T> i_clzJson, HttpServletRequest i_objRequest, Charset i_objCharset) throws IOException {
		T objResult	= null;
		
		if (i_objRequest != null && i_clzJson != null && i_objCharset != null) {
			// Base64
	    	StringBuilder	sbBase64Encoded	= new StringBuilder();
	    	BufferedReader objReader		= i_objRequest.getReader();
	    	String strLine		= null;
	    	while ((strLine = objReader.readLine()) != null) {
	    		sbBase64Encoded.append(strLine);
	    	}
	    	String strBase64Encoded	= sbBase64Encoded.toString().trim();
	    	if (strBase64Encoded.isEmpty() == false) {
	    		objResult	= toJsonObjectDecodingBase64AndDescypt(i_strVersion, i_clzJson, strBase64Encoded, i_objCharset);
	    	}
		}
		
		return objResult;
	}
	
	// Codes for Test	
	public static void main(String[] args) {
		// Decodes and decrypts a fixed Base64 sample with version "1.0.0" and prints the text, or
		// null when any step fails.
		String enc = "LYIONVTAQc1VhsBKeplHqHBnenZEo76ERZQm5ICMe24eX3IWnKh4al2M4XYpOVzR";
		System.out.println(decodingBase64AndDecrypt("1.0.0", enc));
	}
}
