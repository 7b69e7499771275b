/*
 * Shared base for the cipher helpers, holding common constants: a secure random source, hex
 * formats for length and key fields, a key length of 256 and one JSON mapper.
 */
package com.norsavia.cipher;

import java.lang.ref.Reference;
import java.security.SecureRandom;
import java.util.Random;

import org.codehaus.jackson.map.ObjectMapper;

abstract class CipherUtil {
	static class CipherUtilHolder {
		static Reference <CipherUtil> ms_instance	= null;
	}
	
	protected static final int				KEY_LENGTH		= 256;
	protected static final Random			RANDOM			= new SecureRandom();
	protected static final String			FORMAT_LEN		= "%08x";
	protected static final String			FORMAT_KEY		= "%02x";
	protected static final ObjectMapper		MAPPER			= new ObjectMapper();
}
