/*
 * Provides one shared instance over a named preferences file, plus key constants for stored
 * settings. getInstance creates the instance on its first call and returns the same one
 * afterwards. init keeps the first context it receives and passes it, with the file name, to the
 * base class's init.
 */
package com.vivo.doctors.netcheck;

import android.content.Context;

/**
 * Wraps the "com.evmerel.appstore_preferences" file. Call init with a context before use.
 */
public class SharePreferenceManager extends BaseSharePreference {

	public static final String KEY_FIRST_INTRODUCTION_PAGE = "com.evmerel.appstore.KEY_FIRST_INTRODUCTION_PAGE";
	public static final String KEY_CHECK_UPDATE_TIME = "com.evmerel.appstore.CHECK_UPDATE_TIME";
	public static final String KEY_CHECK_UPDATE_INTERVAL_TIME = "com.evmerel.appstore.CHECK_UPDATE_INTERVAL_TIME";
	public static final String KEY_PUSH_PID = "com.evmerel.appstore.KEY_PUSH_PID";
	public static final String KEY_PACKAGE_ADD_RECEIVER_NAME = "com.evmerel.appstore.KEY_PACKAGE_ADD_RECEIVER_NAME";
	public static final String KEY_SETTING_PUSH_CHECKE = "com.evmerel.appstore.Open_push_msg";
	public static final String KEY_SETTING_SELF_UPDATE_CHECKE = "com.evmerel.appstore.self_update_package";
	public static final String KEY_SAVE_NO_PIC_MODE = "com.evmerel.appstore.Save_flow_mode";
	public static final String KEY_SETTING_APP_UPDATE_BY_USER = "com.evmerel.appstore.KEY_SETTING_APP_UPDATE_BY_USER";

	public static final String KEY_NO_CLICK_SHOW_UPDATE_TIMES = "com.evmerel.appstore.KEY_NO_CLICK_SHOW_UPDATE_TIMES";
	/**
	 * Default count paired with KEY_NO_CLICK_SHOW_UPDATE_TIMES.
	 */
	public static final int NO_CLICK_SHOW_UPDATE_DEFAULT_TIMES = 0;
	public static final String KEY_SEARCH_DB_VERSION = "com.evmerel.appstore.KEY_SEARCH_DB_VERSION";

	private static final String SHARED_PREFS_FILE_NAME = "com.evmerel.appstore_preferences";
	private static SharePreferenceManager mManger;
	private Context mContext;

	public static SharePreferenceManager getInstance() {
		if (mManger == null) {
			mManger = new SharePreferenceManager();
		}
		return mManger;
	}

	/**
	 * Once a context has been stored, later calls return at once, even with a different context.
	 */
	public void init(Context context) {
		if (mContext == null) {
			mContext = context;
			init(context, SHARED_PREFS_FILE_NAME);
		}
	}
}
