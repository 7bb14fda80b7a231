/*
 * Application class that records itself in a static field on create, so other code can reach the
 * application and its context statically. It also holds a shared Response and item list, and wraps
 * its base context with a language setting.
 */
package com.vivo.sda.detect;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.vivo.result.Response;
import com.vivo.sda.utils.LanguageUtil;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.SubItem;
import com.vivo.uplog.AppFeature;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends AppFeature {

	private Response mResponse = null;
	private List<Item> mItemList = new ArrayList<Item>();

	private List<SubItem> mSubItem;

	private static Application mApplication = null;
	private static final String TAG = LogUtils.getTag(MyApplication.class);
	public static String SYSTEM_PREF = "system";
	
	public String language = "default";


	@Override
	public void onCreate() {
		LogUtils.d(TAG, "my application onCreate!");
		// Until this runs, `getInstance()` and `getContext()` return null.
		mApplication = this;
		super.onCreate();
	}

	/**
	 * Item kinds; each constant's meaning is given only by its inline note.
	 */
	public static enum Item {
		NONE,
		RAM,//运存
		DATA,//数据监控	
		SOFT_NUM,//应用商店
		THIRD_SECURE,//第三方危险行为
		PERM,//应用权限
		RUNNING_PROCESS,//运行时进程数
		AUTO_BOOT,//自定启动进程数
		OS_VERSION,//正式版OTA版本
		ROOT,//非用户版本
		TIMER,//流畅度
		CARRIER,//移动营运商
		CARRIER2,//联通营运商
		HEALTH_REPORT,//健康诊断
		SELF_SERVICE,//自助
		B40
		
	}

	public Response getResponse() {
		return mResponse;
	}

	public void setResponse(Response res) {
		mResponse = res;
	}

	public void setItem(List<Item> list) {
		mItemList = list;
	}

	public List<Item> getItem() {
		return mItemList;
	}

	/**
	 * 注意空指针
	 */
	public static Application getInstance() {
		return mApplication;
	}

	public static Context getContext() {
 		return mApplication != null ? mApplication.getApplicationContext() : null;
	}

	@Override
	protected void attachBaseContext(Context base) {
		// This runs before `onCreate` and before any `setLanguage` call, so it always wraps with
		// the initial `"default"` value.
		super.attachBaseContext(LanguageUtil.attachBaseContext(base, language));
	}

	public void setLanguage(String lan){
		// Only updates the field; the base context already attached is not re-wrapped.
		language = lan;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
}
