/*
 * Base64 helpers over java.util.Base64. Encoding uses the basic encoder, which adds no line
 * breaks. Decoding uses the MIME decoder. The static decoders return null on bad input, while
 * instance decode throws DecoderException. The byte and String methods map null input to null.
 */
package com.norsavia.cipher.base64;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 인코딩/디코딩 (RFC 4648 기본 알파벳). 실제 변환은 JDK의 java.util.Base64가 한다.
 */
public class Base64Util
    implements BinaryEncoder, BinaryDecoder {

    public static String encodeBase64String(byte[] bytesDecoded) {
        return (bytesDecoded != null) ? Base64.getEncoder().encodeToString(bytesDecoded) : null;
    }

    /**
     * 잘못된 Base64 문자열이면 null을 돌려준다.
     */
    public static byte[] decodeBase64(String strEncoded) {
        return (strEncoded != null) ? decodeBase64(strEncoded.getBytes(StandardCharsets.US_ASCII)) : null;
    }

    /**
     * 잘못된 Base64 바이트열이면 null을 돌려준다.
     */
    public static byte[] decodeBase64(byte[] bytesEncoded) {
        try {
            // The MIME decoder accepts line breaks, e.g. "QUJD\r\nREVG" decodes to the bytes of
            // "ABCDEF".
            return (bytesEncoded != null) ? Base64.getMimeDecoder().decode(bytesEncoded) : null;
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }

    public byte[] encode(byte[] bytesDecoded) throws EncoderException {
        return (bytesDecoded != null) ? Base64.getEncoder().encode(bytesDecoded) : null;
    }

    public byte[] decode(byte[] bytesEncoded) throws DecoderException {
        try {
            return (bytesEncoded != null) ? Base64.getMimeDecoder().decode(bytesEncoded) : null;
        }
        catch (IllegalArgumentException e) {
            // Wrapped so callers get a checked exception that keeps the decoder's message as its
            // cause.
            throw new DecoderException(e);
        }
    }

    public Object encode(Object objDecoded) throws EncoderException {
        // null also fails this test, so encode with a null Object throws instead of returning
        // null.
        if (!(objDecoded instanceof byte[])) {
            throw new EncoderException("Parameter supplied to Base64 encode is not a byte[]");
        }
        return encode((byte[])objDecoded);
    }

    public Object decode(Object objEncoded) throws DecoderException {
        // A String goes through US-ASCII bytes and then takes the same path as a byte[].
        if (objEncoded instanceof String) {
            return decode(((String)objEncoded).getBytes(StandardCharsets.US_ASCII));
        }
        if (!(objEncoded instanceof byte[])) {
            throw new DecoderException("Parameter supplied to Base64 decode is not a byte[] or a String");
        }
        return decode((byte[])objEncoded);
    }
}
