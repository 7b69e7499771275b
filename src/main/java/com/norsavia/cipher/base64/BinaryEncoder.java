/*
 * Byte-array encoding contract layered on the generic Object-based Encoder.
 */
package com.norsavia.cipher.base64;

public interface BinaryEncoder
    extends Encoder {

    byte[] encode(byte[] bytesDecoded) throws EncoderException;
}
