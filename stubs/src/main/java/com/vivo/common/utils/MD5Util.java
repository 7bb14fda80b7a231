/*
 * Stand-in for the maker's common utility library (com.vivo.common.utils), which no registry
 * serves; in the maker's build that library's own class is linked instead.
 */
package com.vivo.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * Returns the MD5 of the file's contents as 32 lowercase hex digits. Throws IOException when
     * the file cannot be read.
     */
    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        }
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
