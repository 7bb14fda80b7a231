package com.vivo.sda.tools;

import com.vivo.sda.engineermode.AppLogCheck;
import com.vivo.sda.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileTool {
    private static final String TAG = LogUtils.getTag(FileTool.class);

    /**
     * Copies src to destDir/name, creating destDir when missing. Returns false when the copy
     * fails.
     */
    public static boolean copy(File src, String destDir, String name) {
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            AppLogCheck.copyFile(src, new File(dir, name));
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "copy " + src + " fail: " + e.toString());
            return false;
        }
    }

    /**
     * Splits str into pieces of len characters in order; the last piece holds the rest, e.g.
     * ("abcde", 2) gives [ab, cd, e].
     */
    public static List<String> getStrList(String str, int len) {
        List<String> list = new ArrayList<String>();
        for (int start = 0; start < str.length(); start += len) {
            list.add(str.substring(start, Math.min(start + len, str.length())));
        }
        return list;
    }
}
