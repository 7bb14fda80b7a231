/*
 * Persists app start bookkeeping in one private preferences file: a start counter, a first-start
 * flag, a start timestamp and a status flag. Each getter opens the file and returns either the
 * stored value or a fixed default. Each setter writes one key and commits it synchronously before
 * returning. Nothing is cached in the class, so a read made after a setter returns sees the new
 * value.
 */
package com.vivo.sda.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    /**
     * Every accessor uses this file name, and renaming it or any key string below makes previously
     * stored values unreadable, so the getters fall back to their defaults.
     */
    private static final String VIVODOCTORS_SHARE_PREFERENCES_DATA_FILE = "vivodoctors_share_preference_data_file";
    /**
     * Despite its name, this key holds the long start time written by setAppStartTime, while the
     * next key holds the boolean status.
     */
    private static final String VIVODOCTORS_DATA_COLLECTS_APP_STARTING = "vivodoctors_data_collects_app_starting";
    private static final String VIVODOCTORS_DATA_COLLECTS_APP_STARTED   = "vivodoctors_data_collects_app_started";

    private static final String VIVODOCTORS_DATA_COLLECTS_APP_START_NUM = "vivodoctors_data_collects_data_start_num";
    private static final String VIVODOCTORS_DATA_COLLECTS_APP_FIRST_START  = "vivodoctors_data_collects_data_first_start";

    public static int getAppStartNum(Context mContext){
        SharedPreferences mPreferences = mContext.getSharedPreferences(VIVODOCTORS_SHARE_PREFERENCES_DATA_FILE, Context.MODE_PRIVATE);
        // Returns 0 when no count has been saved yet.
        return mPreferences.getInt(VIVODOCTORS_DATA_COLLECTS_APP_START_NUM, 0);
    }

    public static void saveAppStartNum(Context mContext, int startNum){
        SharedPreferences pref = mContext.getSharedPreferences(VIVODOCTORS_SHARE_PREFERENCES_DATA_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata = pref.edit();
        sharedata.putInt(VIVODOCTORS_DATA_COLLECTS_APP_START_NUM, startNum);
        // commit() writes to disk on the calling thread, and its success result is ignored.
        sharedata.commit();
    }

    public static boolean getAppFirstStart(Context mContext){
        SharedPreferences mPreferences = mContext.getSharedPreferences(VIVODOCTORS_SHARE_PREFERENCES_DATA_FILE, Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reads as a first start until
        // saveAppFirstStart(false) is called.
        return mPreferences.getBoolean(VIVODOCTORS_DATA_COLLECTS_APP_FIRST_START, true);
    }

    public static void saveAppFirstStart(Context mContext, boolean isFirstStart){
        SharedPreferences pref = mContext.getSharedPreferences(VIVODOCTORS_SHARE_PREFERENCES_DATA_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata = pref.edit();
        sharedata.putBoolean(VIVODOCTORS_DATA_COLLECTS_APP_FIRST_START, isFirstStart);
        sharedata.commit();
    }

    public static long getAppStartTime(Context mContext){
        SharedPreferences mPreferences = mContext.getSharedPreferences(VIVODOCTORS_SHARE_PREFERENCES_DATA_FILE, Context.MODE_PRIVATE);
        return mPreferences.getLong(VIVODOCTORS_DATA_COLLECTS_APP_STARTING, 0);
    }

    public static void setAppStartTime(Context mContext, long time){
        SharedPreferences pref = mContext.getSharedPreferences(VIVODOCTORS_SHARE_PREFERENCES_DATA_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata = pref.edit();
        sharedata.putLong(VIVODOCTORS_DATA_COLLECTS_APP_STARTING, time);
        sharedata.commit();
    }

    public static void setAppStatus(Context mContext, boolean appStatus){
        SharedPreferences pref = mContext.getSharedPreferences(VIVODOCTORS_SHARE_PREFERENCES_DATA_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata = pref.edit();
        sharedata.putBoolean(VIVODOCTORS_DATA_COLLECTS_APP_STARTED, appStatus);
        sharedata.commit();
    }

    public static boolean getAppStatus(Context mContext){
        SharedPreferences mPreferences = mContext.getSharedPreferences(VIVODOCTORS_SHARE_PREFERENCES_DATA_FILE, Context.MODE_PRIVATE);
        // Defaults to true when nothing has been stored, unlike the start time and count, which
        // default to 0.
        return mPreferences.getBoolean(VIVODOCTORS_DATA_COLLECTS_APP_STARTED, true);
    }
}
