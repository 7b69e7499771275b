/*
 * Generic encoding contract taking and returning Object, failing with EncoderException.
 */
package com.norsavia.cipher.base64;

public interface Encoder {

    Object encode(Object objDecoded) throws EncoderException;
}
