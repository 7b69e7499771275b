/*
 * Byte-array decoding contract layered on the generic Object-based Decoder.
 */
package com.norsavia.cipher.base64;

public interface BinaryDecoder
    extends Decoder {

    byte[] decode(byte[] bytesEncoded) throws DecoderException;
}
