/*
 * Starts a Boolean-result AsyncTask with plain execute below API level 14, and otherwise with
 * executeOnExecutor on AsyncTaskSetting.TASK_POOL_EXECUTOR.
 */
package com.vivo.doctors.netcheck;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class TaskExcute {

	public static int SDK_API_LEVEL = 14;

	@SuppressLint("NewApi")
	public static void excuteBoolean(AsyncTask<Void, Void, Boolean> mAsyncTask) {
		if (Build.VERSION.SDK_INT < SDK_API_LEVEL) {
			mAsyncTask.execute();
		} else {
			mAsyncTask.executeOnExecutor(AsyncTaskSetting.TASK_POOL_EXECUTOR,
					(Void[]) null);
		}

	}
}
