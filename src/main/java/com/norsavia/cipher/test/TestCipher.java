/*
 * Times several ways of running an AES/CBC/PKCS5Padding round trip on one fixed text: encrypt,
 * Base64-encode, decode back, decrypt, then compare with the original. main runs case1 through
 * case5 on one instance. Each case resets the shared objEqual and objNotEqual counters, prints its
 * setup time, restarts the clock for its pass loop, then prints the loop time and tallies. The
 * cases differ in when ciphers are created and initialised and in where key and IV come from; keys
 * and IVs are cut from generateUUID text. EncryptorFactory feeds Cipher objects into the pool that
 * EncryptorUtil holds.
 */
package com.norsavia.cipher.test;

import com.norsavia.cipher.DecryptUtil;
import com.norsavia.cipher.EncryptUtil;
import com.norsavia.cipher.base64.Base64Util;

import java.security.spec.AlgorithmParameterSpec;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

public class TestCipher {
	
	/**
	 * IvParameterSpec takes this array whole, and AES/CBC init needs a 16-byte IV, so the literal
	 * must encode to exactly 16 bytes under the default charset.
	 */
	private static final byte[] mf_bytesIV = "smartdmb.omnitel".getBytes();
	
	/**
	 * Mixes ASCII with Korean text, so every pass also checks that multi-byte UTF-8 survives the
	 * round trip: 27 ASCII bytes, 15 bytes for the five Korean syllables and the final dot make 43
	 * bytes, which PKCS5 padding takes to a 48-byte ciphertext.
	 */
	private final String SOURCE = "1234567890_abcdefg_ABCDEFG_안녕하세요.";
	
	/**
	 * Tallies for the current case; each case replaces both with fresh zeroed counters, so results
	 * never carry over between cases.
	 */
	AtomicInteger objEqual;
    AtomicInteger objNotEqual;
    
    
    /**
     * Each makeObject call yields a new, uninitialised cipher; nothing here calls init, so a
     * borrower must initialise it before use.
     */
    public class EncryptorFactory
		extends BasePoolableObjectFactory<Cipher> {
		
		@Override
		public Cipher makeObject() throws Exception {
			return Cipher.getInstance("AES/CBC/PKCS5Padding");
		}
	}
    
    public class EncryptorUtil {
    	
    	/**
    	 * Each EncryptorUtil owns its own pool, and borrowObject creates ciphers through
    	 * EncryptorFactory when none are idle.
    	 */
    	private final ObjectPool<Cipher> mf_objPool = new GenericObjectPool<Cipher>(new EncryptorFactory());
		
		// Only borrows a cipher from the pool and hands it back; always returns null.
		public byte[] encrypt() {
			// Set only after a non-null borrow, so the finally block hands back only a cipher that
			// was really taken; a failed borrow leaves nothing to return.
			boolean isSucceed = false;
			Cipher objCipher = null;
			
			try {
				objCipher = mf_objPool.borrowObject();
				// Returning here still runs finally, but isSucceed is false there, so nothing is
				// returned to the pool.
				if (objCipher == null) {
					return null;
				}
				
				isSucceed = true;
			}
			catch (NoSuchElementException e) {
				e.printStackTrace();
			}
			catch (IllegalStateException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (isSucceed) {
					try {
						mf_objPool.returnObject(objCipher);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			return null;
		}
	
	}
    
    /**
     * The UUID text has 36 characters; removing its four hyphens leaves 32 upper-case hex
     * characters. Bytes 16 to 31 become the AES key, and in case2 and case3 bytes 0 to 15 become
     * the IV.
     */
    private String generateUUID() {
        UUID objID = UUID.randomUUID();
        return objID.toString().replaceAll("\\-", "").toUpperCase();
    }
    
    /**
     * Creates and initialises one encryptor and one decryptor before timing and reuses them on
     * every pass; doFinal returns each cipher to its initialised state with the same key and IV,
     * so every pass repeats identical work.
     */
    public void case1(int intProcessCount) {
    	long lngMiliTime = System.currentTimeMillis();

    	String strUUID = generateUUID();

    	objEqual = new AtomicInteger(0);
        objNotEqual = new AtomicInteger(0);
        
        try {
        	AlgorithmParameterSpec objIVSpec = new IvParameterSpec(mf_bytesIV);

    		byte[] bytesKey = new byte[16];
            // The 16 bytes copied from the 32-character text form a 128-bit key, which selects
            // AES-128.
            System.arraycopy(strUUID.getBytes("UTF-8"), 16, bytesKey, 0, 16);

            SecretKeySpec objKeySpec = new SecretKeySpec(bytesKey, "AES");
            
        	Cipher encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
        	encryptor.init(Cipher.ENCRYPT_MODE, objKeySpec, objIVSpec);
        	
        	Cipher decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
        	decryptor.init(Cipher.DECRYPT_MODE, objKeySpec, objIVSpec);

        	// The setup time covers key derivation and cipher lookup and init; restarting the
        	// clock makes the loop time count only the passes.
        	System.out.println(String.format("CASE-1 PROCESS INIT DONE. %d ms", System.currentTimeMillis() - lngMiliTime));
        	lngMiliTime = System.currentTimeMillis();
        	
        	for(int index=0; index<intProcessCount; index++) {
        		String strBased64Encdoed = Base64Util.encodeBase64String(encryptor.doFinal(SOURCE.getBytes("UTF-8")));
        		// The Base64 string is turned back into UTF-8 bytes before decoding, so the text
        		// form of the ciphertext is part of the round trip.
        		byte[] bytesBase64Decoded = Base64Util.decodeBase64(strBased64Encdoed.getBytes("UTF-8"));
        		String strDecrypted = new String(decryptor.doFinal(bytesBase64Decoded), "UTF-8");
        		if (SOURCE.equals(strDecrypted)) {
        			objEqual.incrementAndGet();
        		}
        		else {
        			objNotEqual.incrementAndGet();
        		}
        	}
        	
        	long totalMilisTime = System.currentTimeMillis() - lngMiliTime;
        	
        	System.out.println(String.format("CASE-1 PROCESS DONE. %d ms", totalMilisTime));
        	System.out.println(String.format("- TOTAL_PROCESS=%d", objEqual.get() + objNotEqual.get()));
            System.out.println(String.format("- EQUAL        =%d", objEqual.get()));
            System.out.println(String.format("- NOT EQUAL    =%d", objNotEqual.get()));
            System.out.println("----------------------------------------------------------------------");
        }
        catch (Exception e) {
        	// Any exception in setup or in a pass ends the whole case here, so no summary lines
        	// are printed for it.
        	e.printStackTrace();
        }
    	
    }
    
    /**
     * Looks up both ciphers once but re-initialises them every pass with a new UUID, so each pass
     * runs under its own key and IV.
     */
    public void case2(int intProcessCount) {
    	long lngMiliTime = System.currentTimeMillis();

    	objEqual = new AtomicInteger(0);
        objNotEqual = new AtomicInteger(0);
        
        try {
        	Cipher encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
        	Cipher decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");

        	System.out.println(String.format("CASE-2 PROCESS INIT DONE. %d ms", System.currentTimeMillis() - lngMiliTime));
        	lngMiliTime = System.currentTimeMillis();
        	
        	// One IV buffer is shared by all passes; IvParameterSpec copies the array when it is
        	// built, so overwriting the buffer on the next pass leaves earlier specs intact.
        	byte[] bytesIV = new byte[16];
        	
        	for(int index=0; index<intProcessCount; index++) {
        		String strUUID = generateUUID();

            	// The IV comes from bytes 0 to 15 and the key from bytes 16 to 31 of the same
            	// text, so the two never overlap. getBytes() here uses the default charset, which
            	// gives the same bytes as UTF-8 for these hex characters when that charset is
            	// ASCII-compatible.
            	System.arraycopy(strUUID.getBytes(), 0, bytesIV, 0, 16);
        		AlgorithmParameterSpec objIVSpec = new IvParameterSpec(bytesIV);

        		byte[] bytesKey = new byte[16];
                System.arraycopy(strUUID.getBytes("UTF-8"), 16, bytesKey, 0, 16);

                SecretKeySpec objKeySpec = new SecretKeySpec(bytesKey, "AES");
                
                encryptor.init(Cipher.ENCRYPT_MODE, objKeySpec, objIVSpec);
                decryptor.init(Cipher.DECRYPT_MODE, objKeySpec, objIVSpec);

                
        		String strBased64Encdoed = Base64Util.encodeBase64String(encryptor.doFinal(SOURCE.getBytes("UTF-8")));
        		byte[] bytesBase64Decoded = Base64Util.decodeBase64(strBased64Encdoed.getBytes("UTF-8"));
        		String strDecrypted = new String(decryptor.doFinal(bytesBase64Decoded), "UTF-8");
        		if (SOURCE.equals(strDecrypted)) {
        			objEqual.incrementAndGet();
        		}
        		else {
        			objNotEqual.incrementAndGet();
        		}
        	}
        	
        	long totalMilisTime = System.currentTimeMillis() - lngMiliTime;
        	
        	System.out.println(String.format("CASE-2 PROCESS DONE. %d ms", totalMilisTime));
        	System.out.println(String.format("- TOTAL_PROCESS=%d", objEqual.get() + objNotEqual.get()));
            System.out.println(String.format("- EQUAL        =%d", objEqual.get()));
            System.out.println(String.format("- NOT EQUAL    =%d", objNotEqual.get()));
            System.out.println("----------------------------------------------------------------------");
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Nothing is prepared before the clock restarts, so its printed setup time is near zero. Each
     * pass does two getInstance lookups as well as deriving a new key and IV.
     */
    public void case3(int intProcessCount) {
    	long lngMiliTime = System.currentTimeMillis();

    	objEqual = new AtomicInteger(0);
        objNotEqual = new AtomicInteger(0);
        
        try {
        	System.out.println(String.format("CASE-3 PROCESS INIT DONE. %d ms", System.currentTimeMillis() - lngMiliTime));
        	lngMiliTime = System.currentTimeMillis();
        	
        	byte[] bytesIV = new byte[16];
        	
        	for(int index=0; index<intProcessCount; index++) {
        		Cipher encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            	Cipher decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            	
        		String strUUID = generateUUID();

            	System.arraycopy(strUUID.getBytes(), 0, bytesIV, 0, 16);
        		AlgorithmParameterSpec objIVSpec = new IvParameterSpec(bytesIV);

        		byte[] bytesKey = new byte[16];
                System.arraycopy(strUUID.getBytes("UTF-8"), 16, bytesKey, 0, 16);

                SecretKeySpec objKeySpec = new SecretKeySpec(bytesKey, "AES");
                
                encryptor.init(Cipher.ENCRYPT_MODE, objKeySpec, objIVSpec);
                decryptor.init(Cipher.DECRYPT_MODE, objKeySpec, objIVSpec);

                
        		String strBased64Encdoed = Base64Util.encodeBase64String(encryptor.doFinal(SOURCE.getBytes("UTF-8")));
        		byte[] bytesBase64Decoded = Base64Util.decodeBase64(strBased64Encdoed.getBytes("UTF-8"));
        		String strDecrypted = new String(decryptor.doFinal(bytesBase64Decoded), "UTF-8");
        		if (SOURCE.equals(strDecrypted)) {
        			objEqual.incrementAndGet();
        		}
        		else {
        			objNotEqual.incrementAndGet();
        		}
        	}
        	
        	long totalMilisTime = System.currentTimeMillis() - lngMiliTime;
        	
        	System.out.println(String.format("CASE-3 PROCESS DONE. %d ms", totalMilisTime));
        	System.out.println(String.format("- TOTAL_PROCESS=%d", objEqual.get() + objNotEqual.get()));
            System.out.println(String.format("- EQUAL        =%d", objEqual.get()));
            System.out.println(String.format("- NOT EQUAL    =%d", objNotEqual.get()));
            System.out.println("----------------------------------------------------------------------");
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Uses a fixed key and IV as in case1 but looks up and initialises new ciphers on every pass,
     * which times getInstance plus init without per-pass key generation.
     */
    public void case4(int intProcessCount) {
    	long lngMiliTime = System.currentTimeMillis();

    	String strUUID = generateUUID();

    	objEqual = new AtomicInteger(0);
        objNotEqual = new AtomicInteger(0);
        
        try {
        	AlgorithmParameterSpec objIVSpec = new IvParameterSpec(mf_bytesIV);

    		byte[] bytesKey = new byte[16];
            System.arraycopy(strUUID.getBytes("UTF-8"), 16, bytesKey, 0, 16);

            SecretKeySpec objKeySpec = new SecretKeySpec(bytesKey, "AES");

        	System.out.println(String.format("CASE-4 PROCESS INIT DONE. %d ms", System.currentTimeMillis() - lngMiliTime));
        	lngMiliTime = System.currentTimeMillis();
        	
        	for(int index=0; index<intProcessCount; index++) {
        		Cipher encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
        		encryptor.init(Cipher.ENCRYPT_MODE, objKeySpec, objIVSpec);
        		
        		Cipher decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
        		decryptor.init(Cipher.DECRYPT_MODE, objKeySpec, objIVSpec);
        		
        		String strBased64Encdoed = Base64Util.encodeBase64String(encryptor.doFinal(SOURCE.getBytes("UTF-8")));
        		byte[] bytesBase64Decoded = Base64Util.decodeBase64(strBased64Encdoed.getBytes("UTF-8"));
        		String strDecrypted = new String(decryptor.doFinal(bytesBase64Decoded), "UTF-8");
        		if (SOURCE.equals(strDecrypted)) {
        			objEqual.incrementAndGet();
        		}
        		else {
        			objNotEqual.incrementAndGet();
        		}
        	}
        	
        	long totalMilisTime = System.currentTimeMillis() - lngMiliTime;
        	
        	System.out.println(String.format("CASE-4 PROCESS DONE. %d ms", totalMilisTime));
        	System.out.println(String.format("- TOTAL_PROCESS=%d", objEqual.get() + objNotEqual.get()));
            System.out.println(String.format("- EQUAL        =%d", objEqual.get()));
            System.out.println(String.format("- NOT EQUAL    =%d", objNotEqual.get()));
            System.out.println("----------------------------------------------------------------------");
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    public void case5(int intProcessCount) {
    	long lngMiliTime = System.currentTimeMillis();

    	// Constructing an EncryptUtil loads and initialises that class, so any static setup it has
    	// falls into the setup time instead of the first pass.
    	new EncryptUtil();
    	
    	objEqual = new AtomicInteger(0);
        objNotEqual = new AtomicInteger(0);

    	System.out.println(String.format("CASE-5 PROCESS INIT DONE. %d ms", System.currentTimeMillis() - lngMiliTime));
    	lngMiliTime = System.currentTimeMillis();
    	
    	for(int index=0; index<intProcessCount; index++) {
    		// Every ciphertext is printed, so console output is part of the loop time: 10000 lines
    		// at the count main uses.
    		String strBased64Encdoed = EncryptUtil.encryptAndEncodingBase64(null, SOURCE);
    		System.out.println(strBased64Encdoed);
    		
    		String strDecrypted = DecryptUtil.decodingBase64AndDecrypt(null, strBased64Encdoed);
    		
    		// If the decrypt call returns null, equals gives false, and the pass counts as not
    		// equal.
    		if (SOURCE.equals(strDecrypted)) {
    			objEqual.incrementAndGet();
    		}
    		else {
    			objNotEqual.incrementAndGet();
    		}
    	}
    	
    	long totalMilisTime = System.currentTimeMillis() - lngMiliTime;
    	
    	System.out.println(String.format("CASE-5 PROCESS DONE. %d ms", totalMilisTime));
    	System.out.println(String.format("- TOTAL_PROCESS=%d", objEqual.get() + objNotEqual.get()));
        System.out.println(String.format("- EQUAL        =%d", objEqual.get()));
        System.out.println(String.format("- NOT EQUAL    =%d", objNotEqual.get()));
        System.out.println("----------------------------------------------------------------------");
    }
    
    /**
     * Runs all five cases in turn with 10000 passes each; because every case resets the counters,
     * each summary reflects only its own passes.
     */
    public static void main(String[] args) {
    	int intProcessCount = 10000;
    	
    	TestCipher test = new TestCipher();
    	test.case1(intProcessCount);
    	test.case2(intProcessCount);
    	test.case3(intProcessCount);
    	test.case4(intProcessCount);
    	test.case5(intProcessCount);
    }
}
