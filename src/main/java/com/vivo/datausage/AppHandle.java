/*
 * Static pass-throughs to Android's UserHandle that tell whether a uid belongs to an app and give
 * its app id without the user part.
 */
package com.vivo.datausage;

import android.os.UserHandle;

import com.vivo.sda.utils.LogUtils;

public class AppHandle {
    private static String TAG = "AppHandle";

    public static boolean isApp(int uid) {
        return UserHandle.isApp(uid);
    }

    public static int getAppId(int uid) {
        return UserHandle.getAppId(uid);
    }

    private static void log(String string) {
        LogUtils.d(TAG, string);
    }
}
