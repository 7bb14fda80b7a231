/*
 * Wraps android.util.Log so that each line starts with the calling class's simple name, the
 * method, a fixed code string and the caller's line number. Each public d, w, v, i and e overload
 * first checks a compile-time boolean switch. It then builds that prefix through getCallerInfo and
 * appends any message through String.valueOf, so a null message prints as "null". The result goes
 * to the matching Log method under the given tag or an enum constant's Tag.
 */
package com.vivo.doctors.netcheck;

import android.util.Log;

/**
 * Description: 日志工具类
 *
 */
public class LogUtility {
    /**
     * These switches are compile-time constants, so setting one to false lets the compiler drop
     * the Log calls it guards.
     */
    private static final boolean IS_LOG_CTRL_OPEN = true;
    private static final boolean INFO = true;
    private static final String APPVER_CODE_VESION = "150506" + "-";
    private static final boolean ERROR = true;
    private static final boolean WARN = true;

    /**
     * Each constant carries a ready tag string; DEFAUL's tag is the one used by the d overloads
     * that take no tag argument.
     */
    public enum TAG {
        DEFAUL("LOG_DEFAULT")
        , ViewPagerAdapter("AppStore." + "ViewPagerAdapter")
        , SuggestionListAndroidSaxParser("AppStore." + "SuggestionListAndroidSaxParser")
        , SearchActivity("AppStore." + "SearchActivity")
        , CommentListView("AppStore." + "CommentListView")
        , CategoriyListActivity("AppStore." + "CategoriyListActivity")
        , DoubleColumnBaseListView("AppStore." + "DoubleColumnBaseListView")
        , BaseActivity("AppStore." + "BaseActivity")
        , HttpConnect("AppStore." + "HttpConnect")
        , PackageFileAndroidSaxParser("AppStore." + "PackageFileAndroidSaxParser")
        , ImageDownloadTask("AppStore." + "ImageDownloadTask")
        , DoubleColumnListViewAdapter("AppStore." + "DoubleColumnListViewAdapter")
        , CategoriyListAdapter("AppStore." + "CategoriyListAdapter")
        , AppStoreTabActivity("AppStore." + "AppStoreTabActivity")
        , HomePageCache("AppStore." + "HomePageCache")
        , BaseListView("AppStore." + "BaseListView")
        , PackageListAdapter("AppStore." + "PackageListAdapter");

        /**
         * Tag is public and not final, so assigning it changes the tag for every later log that
         * uses that constant.
         */
        public String Tag = "";

        private TAG(String tag) {
            Tag = tag;
        }
    }

    private static String getCallerInfo() {
    	 StackTraceElement[] sts = new Throwable().getStackTrace();
        String className = "";
        String method = "";
        int lineNO = 0;
        // If there are fewer frames, or the class cannot be loaded, the name and method stay empty
        // and the line stays 0, giving "::150506-0=>".
        if (sts.length > 2) {
            final StackTraceElement barrel = sts[2];
            try {
                // For a nested class the stack holds a name like Outer$Inner, and getSimpleName
                // returns just "Inner"; for an anonymous class it returns an empty string.
                final Class<?> clazz = Class.forName(barrel.getClassName());
                className = clazz.getSimpleName();
                method = barrel.getMethodName();
                lineNO = barrel.getLineNumber();
            } catch (ClassNotFoundException e) {
            }
        }
        final StringBuilder caller = new StringBuilder();
        caller.append(className);
        caller.append(":");
        caller.append(method);
        caller.append(":");
        caller.append(APPVER_CODE_VESION);
        caller.append(lineNO);
        caller.append("=>");
        return caller.toString();
    }

    public static void d() {
        if (IS_LOG_CTRL_OPEN)
            Log.d(TAG.DEFAUL.Tag, getCallerInfo());
    }

    public static void d(String msg) {
        if (IS_LOG_CTRL_OPEN)
            Log.d(TAG.DEFAUL.Tag, getCallerInfo() + String.valueOf(msg));
    }

    public static void d(TAG tag) {
        if (IS_LOG_CTRL_OPEN)
            Log.d(tag.Tag, getCallerInfo());
    }

    public static void d(String tag, String msg) {
        if (IS_LOG_CTRL_OPEN)
            Log.d(tag, getCallerInfo() + String.valueOf(msg));
    }

    public static void d(String tag, String msg, Exception e) {
        if (IS_LOG_CTRL_OPEN)
            Log.d(tag, getCallerInfo() + String.valueOf(msg), e);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (IS_LOG_CTRL_OPEN)
            Log.d(tag, getCallerInfo() + String.valueOf(msg), tr);
    }

    public static void w(TAG tag) {
        if (WARN)
            Log.w(tag.Tag, getCallerInfo());
    }

    public static void w(String tag, String msg) {
        if (WARN)
            Log.w(tag, getCallerInfo() + String.valueOf(msg));
    }

    public static void w(String tag, String msg, Exception tr) {
        if (WARN)
            Log.w(tag, getCallerInfo() + String.valueOf(msg), tr);
    }

    public static void v(TAG tag) {
        if (IS_LOG_CTRL_OPEN)
            Log.v(tag.Tag, getCallerInfo());
    }

    public static void v(String tag, String msg) {
        if (IS_LOG_CTRL_OPEN)
            Log.v(tag, getCallerInfo() + String.valueOf(msg));
    }

    public static void i(TAG tag) {
        if (INFO)
            Log.i(tag.Tag, getCallerInfo());
    }

    public static void i(String tag, String msg) {
        if (INFO)
            Log.i(tag, getCallerInfo() + String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        // This overload is gated by IS_LOG_CTRL_OPEN, not INFO, so setting INFO to false does not
        // silence it.
        if (IS_LOG_CTRL_OPEN)
            Log.i(tag, getCallerInfo() + String.valueOf(msg), tr);
    }

    public static void e(TAG tag) {
        if (ERROR)
            Log.e(tag.Tag, getCallerInfo());
    }

    public static void e(String tag, String msg) {
        if (ERROR)
            Log.e(tag, getCallerInfo() + String.valueOf(msg));
    }

    public static void e(String tag, String msg, Exception e) {
        if (ERROR)
            Log.e(tag, getCallerInfo() + String.valueOf(msg), e);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (ERROR)
            Log.e(tag, getCallerInfo() + String.valueOf(msg), tr);
    }

}
