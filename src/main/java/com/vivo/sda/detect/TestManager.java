/*
 * Holds one process-wide context and the package, activity and telephony managers taken from it,
 * created lazily by init. getInstance returns null until init has run, so StorageDetect field
 * initialization fails before then. Once created, later init calls keep the first context.
 */
package com.vivo.sda.detect;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class TestManager {
	private static final String TAG = "TestManager";
	
	/**
	 * Volatile so the double-checked locking in init publishes a fully built instance to other
	 * threads.
	 */
	private static volatile TestManager sManger = null;
	
	private Context mContext = null;
	private PackageManager mPackageManager = null;
	private ActivityManager mActivityManager = null;
	private TelephonyManager mTelephonyManager = null;
	
	private TestManager(Context context) {
		mContext = context;
		mPackageManager = mContext.getPackageManager();
		mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public static void init(Context context) {
		if (sManger == null) {
			synchronized (TestManager.class) {
				// Rechecked under the lock so two threads racing through the first check create
				// only one instance.
				if (sManger == null) {
					sManger = new TestManager(context);
				}
			}
		}
	}
	
	public static TestManager getInstance() {
		return sManger;
	}

	public PackageManager getPackageManager() {
		return mPackageManager;
	}

	public ActivityManager getActivityManager() {
		return mActivityManager;
	}

	public TelephonyManager getTelephonyManager() {
		return mTelephonyManager;
	}
	
	public Context getContext() {
		return mContext;
	}
}
