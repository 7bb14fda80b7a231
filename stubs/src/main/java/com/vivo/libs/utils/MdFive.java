/*
 * Stand-in for the maker's app-store utility library (com.vivo.libs.utils), which no registry
 * serves; in the maker's build that library's own class is linked instead.
 */
package com.vivo.libs.utils;

import com.vivo.common.utils.MD5Util;

import java.io.File;
import java.io.IOException;

public class MdFive {

    /**
     * Lowercase hex MD5 of the file, or null when the file is missing or cannot be read.
     */
    public static String calculateMdFive(File file) {
        try {
            return MD5Util.getFileMD5String(file);
        } catch (IOException e) {
            return null;
        }
    }
}
