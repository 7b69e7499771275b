/*
 * Generic decoding contract taking and returning Object, failing with DecoderException.
 */
package com.norsavia.cipher.base64;

public interface Decoder {

    Object decode(Object objEncoded) throws DecoderException;
}
