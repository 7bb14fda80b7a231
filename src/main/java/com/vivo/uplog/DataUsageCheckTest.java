/*
 * Runs two diagnostic checks that fill a PcDiagnosis.CheckInfo and report progress to a handler.
 * The progress messages follow a fixed order: DIAGNOSE_RUNNING, then DIAGNOSE_COMPLETE and
 * RESULT_PREPARE, then RESULT_COMPLETE once content and suggest are set. One check lists
 * data-usage ranking entries. The other reads the firewall setting of rejected uids and maps each
 * uid to an app label through getAppName.
 */
package com.vivo.uplog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.vivo.datausage.DataUsageRanking;
import com.vivo.datausage.FirewallApi;
import com.vivo.result.Result;
import com.vivo.sda.R;
import com.vivo.sda.detect.Doctor;
import com.vivo.sda.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class DataUsageCheckTest {

	/**
	 * Fills checkInfo with the data-usage ranking, where each entry is written as "name(level),".
	 * Entries A at level 1 and B at level "*" give "A(1),B,".
	 */
	public static void DateUsageTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo checkInfo, String status) {
		Resources res = ctx.getResources();
		// 数据消耗排行
		mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);

		int version = Build.VERSION.SDK_INT;
		List<Result.RankingInfo> mDataUsage = new ArrayList<Result.RankingInfo>();

		// Below KitKat the ranking is not collected and the list stays empty, so content ends up
		// "".
		if (version >= Build.VERSION_CODES.KITKAT) {
			DataUsageRanking dur = new DataUsageRanking(ctx);
			dur.dataUsageRanking();
			mDataUsage = dur.getDataUsage();
		}

		// Duplicate entries are removed before the list is formatted.
		Doctor.deleteAllSame(mDataUsage);
		mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
		mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
		checkInfo.checkid = status;
		checkInfo.state = true;

		String dataTemp = "";
		if (mDataUsage != null) {
			for (Result.RankingInfo ri : mDataUsage) {
				if (!ri.level.equals("*")) {
					// 级别为*的项不附加级别
					dataTemp += ri.name + "(" + ri.level + ")";
					dataTemp += ",";
				} else {
					dataTemp += ri.name;
					dataTemp += ",";
				}
			}	
		}
		
		checkInfo.content = dataTemp;
		// 数据消耗排行的展示
		checkInfo.suggest = res.getString(R.string.powerusage_suggest);
		mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
	}
	

	/**
	 * Builds a comma-separated list of the labels of apps whose uids appear in the
	 * firewall_reject_3g_uids system setting.
	 */
	public static void dataRejectTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo checkInfo, String status){
		Resources res = ctx.getResources();
		// 被禁止后台，后台数据机制
		mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);

		String DATA_REJECT_3G_UIDS = "firewall_reject_3g_uids";
		List<String> G3_REJECT = new ArrayList<String>();
		String mRejectUids = "";

		mRejectUids = Settings.System.getString(ctx.getContentResolver(),
				DATA_REJECT_3G_UIDS);

		if (mRejectUids != null) {
			// The setting holds uids separated by '|', so "10023|10045" is split into two uids.
			String[] dataRejectApp = mRejectUids.split("\\|");
			if (dataRejectApp != null && !dataRejectApp.equals("")) {
				for (String s : dataRejectApp) {
					if (s != null && !s.equals("")) {
						// A uid that does not parse as an int throws, and the catch skips it so
						// the rest are still processed.
						try {
							String packageName = getAppName(ctx, Integer.parseInt(s));

							if (packageName != "") {
								G3_REJECT.add(packageName);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			}

		}
		
		mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
		mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
		checkInfo.checkid = status;
		checkInfo.state = true;
		
		String g3_reject = "";
		for (String s : G3_REJECT) {
			g3_reject += s;
			g3_reject += ",";
		}

		// Removes the final comma, so labels Mail and Maps give "Mail,Maps". With no labels the
		// string is empty and index is -1, so nothing is cut.
		int index = g3_reject.lastIndexOf(',');
		if (index > 0) {
			g3_reject = g3_reject.substring(0, index);
		}
		
		checkInfo.content = g3_reject;
		checkInfo.suggest = res.getString(R.string.datareject_suggest);

		mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
	}
	
	/**
	 * 获取uid对应的应用名称
	 * 
	 * @param uID
	 * @return
	 */
	public static String getAppName(Context ctx, int uID) {
		// Scans every app from FirewallApi and keeps the label of the last one whose uid matches.
		// Returns "" when none matches.
		String processName = "";

		FirewallApi.DroidApp[] all_apps = FirewallApi
				.getApps(ctx.getApplicationContext());
		PackageManager pm = ctx.getPackageManager();
		FirewallApi.DroidApp dApp;

		for (int i = 0; i < all_apps.length; i++) {
			dApp = all_apps[i];
			try {
				if (dApp.uid == uID) {
					processName = dApp.appinfo.loadLabel(pm).toString();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return processName;
	}
}
