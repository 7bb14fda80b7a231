package com.vivo.sda.utils;

import com.vivo.communication.Xfencode;

public class Hex {

    /**
     * Two lowercase hex digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0aff".
     */
    public static String encodeHexStr(byte[] data) {
        return Xfencode.encodeHexStr(data);
    }
}
