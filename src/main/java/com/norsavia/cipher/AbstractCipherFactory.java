/*
 * Base for commons-pool factories that build Cipher objects, sharing one KeyContainer reference.
 */
package com.norsavia.cipher;

import javax.crypto.Cipher;

import org.apache.commons.pool.BasePoolableObjectFactory;

abstract class AbstractCipherFactory extends BasePoolableObjectFactory<Cipher> {
	protected KeyContainer KEY_CONTAINER	= KeyContainer.getInstance();
}
