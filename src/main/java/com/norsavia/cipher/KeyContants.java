/*
 * Constants for key loading: the 16-byte block size for keys and IVs, the resource directory and
 * version file name, the property that lists versions, and the default IV and key bytes.
 */
package com.norsavia.cipher;

abstract class KeyContants
{
	protected final static int KEY_SIZE = 16;
	
	protected final static String PROP_NAME_VERSIONS = "VERSIONS";
	
	protected final static String RESOURCE_FORMAT = "%s/%s";
	
	protected final static String RESOURCE_PATH = "/com/norsavia/cipher/resources";
	
	protected final static String RES_VERSION = "version.properties";
	
	protected final static byte[] DEFAULT_IV = "<DEFAULT_IV_16B>".getBytes();
	
	protected final static byte[] DEFAULT_SECRET_KEY = "<DEFAULT_KEY_16>".getBytes();
}
