package com.vivo.communication;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Hex codec over commons-codec's Hex.
 */
public class Xfencode {

    /**
     * Two lowercase hex digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0aff".
     */
    public static String encodeHexStr(byte[] data) {
        return Hex.encodeHexString(data);
    }

    /**
     * Reverse of encodeHexStr; either case is accepted. An odd length or a non-hex character
     * throws DecoderException.
     */
    public static byte[] decodeHex(String str) throws DecoderException {
        return Hex.decodeHex(str);
    }
}
