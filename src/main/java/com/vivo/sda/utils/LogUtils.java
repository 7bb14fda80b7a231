/*
 * Builds log tags with a fixed prefix and forwards messages to VLog. Debug and info output is
 * dropped unless DEBUG is set, while warnings and errors are always passed on.
 */
package com.vivo.sda.utils;

import android.os.SystemProperties;

import vivo.util.VLog;

public class LogUtils {

    private static String LOG_HEADER = "SDA_";
    /**
     * Computed once at class load, so changing either property later has no effect until the
     * process restarts. When neither property reads "yes", DEBUG is false.
     */
    private static boolean DEBUG = "release".equals("debug")
        || "yes".equals(SystemProperties.get("persist.sys.log.ctrl"))
        || "yes".equals(SystemProperties.get("persist.sys.input.log"));

    public static void d(String tag, String msg) {
        if (DEBUG) {
            VLog.d(tag, msg);
        }
    }

    public static String getTag(Class clazz) {
        return LOG_HEADER + clazz.getSimpleName();
    }

    public static String getTag(String key) {
        return LOG_HEADER + key;
    }

    public static void e(String tag, String msg) {
        VLog.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        VLog.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            VLog.i(tag, msg);
        }
    }

    public static void e(String tag,String msg, Throwable throwable) {
        VLog.e(tag,msg,throwable);
    }

}
