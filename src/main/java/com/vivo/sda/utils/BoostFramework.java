/*
 * Wraps the platform class android.util.BoostFramework through reflection. The constructor loads
 * the class, creates an instance and looks up perfLockAcquire and perfLockRelease. Both wrapper
 * methods do nothing when that setup failed.
 */
package com.vivo.sda.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class BoostFramework {
	public static final String TAG = "BoostFrameworkVivo";
	private Object mBoostInstance = null;
	private Constructor<?> mConstructor = null;
	private Method perfLockAcquireMethod;
	private Method perfLockReleaseMethod;

	/**
	 * Any failure, such as the class being absent on this build, is logged at debug level and
	 * leaves the later fields null. Fields set before the failure keep their values.
	 */
	public BoostFramework() {
		LogUtils.d(TAG, "new BoostFramework() ");
		try {
			Class<?> clazz = Class.forName("android.util.BoostFramework");
			mConstructor = clazz.getConstructor();
			mBoostInstance = mConstructor.newInstance();
			perfLockAcquireMethod = clazz.getMethod("perfLockAcquire", Integer.TYPE, int[].class);
			perfLockReleaseMethod = clazz.getMethod("perfLockRelease");
		} catch(Exception e) {
			LogUtils.d(TAG, "new BoostFramework() failed! :" + e);
		}
	}

	public void perfLockAcquire(int duration, int... list) {
		if(mBoostInstance == null || perfLockAcquireMethod == null) return;
		try {
			// The varargs list goes through as a single int[] argument, matching the looked-up
			// parameter types; duration is boxed to Integer for invoke.
			perfLockAcquireMethod.invoke(mBoostInstance, duration, list);
		} catch(Exception e) {
			LogUtils.e(TAG, "perfLockAcquire method invoke failed!" + e);
		}
	}

	public void perfLockRelease() {
		if(mBoostInstance == null || perfLockReleaseMethod == null) return;
		try {
			perfLockReleaseMethod.invoke(mBoostInstance);
		} catch(Exception e) {
			LogUtils.e(TAG, "perfLockRelease method invoke failed!" + e);
		}
	}
}
