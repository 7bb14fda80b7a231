/*
 * Writes "tag : message" under the fixed tag UsageData only when client is true. The two-argument
 * form passes LOGD, which is false, so it writes nothing. A null message is logged as "null".
 */
package com.vivo.datausage;

import com.vivo.sda.utils.LogUtils;

public class DataConnectUtils {

    private DataConnectUtils() {
    }

    public static final boolean LOGD = false;

    private static final String TAG = "UsageData";

    public static void log(String tag, String message, boolean client) {
        if (client) {
            String format = message != null ? tag + " : " + message : "null";
            LogUtils.d(TAG, format);
        }
    }

    public static void log(String tag, String message) {
        log(tag, message, LOGD);
    }
}
