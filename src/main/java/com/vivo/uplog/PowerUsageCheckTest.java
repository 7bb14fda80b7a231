/*
 * Runs four battery diagnostic checks, and each one fills a PcDiagnosis.CheckInfo and reports its
 * progress as empty messages on the given Handler. Every check sends DIAGNOSE_RUNNING first. When
 * the data is available it then sends DIAGNOSE_COMPLETE and RESULT_PREPARE, sets the CheckInfo
 * fields, and sends RESULT_COMPLETE last. The two ranking checks pick a PowerUsageSummaryMode
 * implementation by SDK level and map each BatterySipper to a display label and a percentage. They
 * then join at most five of these into the content string.
 */
package com.vivo.uplog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.SystemProperties;

import com.vivo.battery.BatterySipper;
import com.vivo.battery.PowerUsageSummary;
import com.vivo.battery.PowerUsageSummary44;
import com.vivo.battery.PowerUsageSummaryMode;
import com.vivo.battery.SysSettingUtils;
import com.vivo.sda.R;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PowerUsageCheckTest {
    private static final String TAG = LogUtils.getTag(PowerUsageCheckTest.class);

    /**
     * Display label and formatted percentage for one ranked consumer; instances are built and read
     * only inside the ranking loops below.
     */
    public static class RankingInfo{
        public String name;
        public String level;
    }

    /**
     * Software ranking: asks refreshStats for list type 0, where the hardware check passes 1. An
     * empty list still counts as a success and leaves the content as an empty string.
     */
    public static void softPowerUsageTest(Context context, Handler handler, PcDiagnosis.CheckInfo checkInfo, String checkid){
		Resources r = context.getResources();
		handler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
		checkInfo.checkid = checkid;
		
		int mSDKVersion= Build.VERSION.SDK_INT;
		PowerUsageSummaryMode mPus;
		List<BatterySipper> mSoftWareList = new ArrayList<BatterySipper>();
		List<RankingInfo> mSoftPowerUsage = new ArrayList<RankingInfo>();
		String bData;
		String SysVersion = SystemProperties.get("ro.vivo.os.version");
		
		// KITKAT_WATCH is API 20, so SDK 20 and below use PowerUsageSummary44 and later releases
		// use PowerUsageSummary.
		if (mSDKVersion <= Build.VERSION_CODES.KITKAT_WATCH) {
			mPus = new PowerUsageSummary44(context);
			mSoftWareList = mPus.refreshStats(0);
		}else {
			mPus = new PowerUsageSummary(context);
			mSoftWareList = mPus.refreshStats(0);
		}

		// A null list is reported as unsupported with state false, and DIAGNOSE_COMPLETE is not
		// sent in that case.
		if (mSoftWareList != null){
			for (BatterySipper b : mSoftWareList){
				RankingInfo r1 = new RankingInfo();
				LogUtils.d(TAG, "b name is " + b.getName() + " b.name " + b.name);
				r1.name = b.name;
				PackageManager pm = context.getPackageManager(); 
				// Label resolution: uid 1000 gets the system label. A uid with no packages gets
				// the kernel label for uid 0, the media label for "mediaserver" or uid 1013, and
				// otherwise its raw name. A uid with packages uses the application label, except
				// uid 1001, which gets the phone label. A sipper without uidObj, or one whose
				// package lookup throws, keeps b.name.
				if (b.uidObj != null){
					int uid = b.uidObj.getUid();
					if(uid == 1000 /* Process.SYSTEM_UID */){
						r1.name = context.getResources().getString(R.string.android_system);
					} else {
						String[] packages = pm.getPackagesForUid(uid);
						if (packages == null) {					
							if (uid == 0) {
								r1.name = context.getResources().getString(R.string.process_kernel_label);
								
							}else if ("mediaserver".equals(b.name) || uid == 1013 /* Process.MEDIA_UID */) {
								r1.name = context.getResources().getString(R.string.process_mediaserver_label);
							
							} else {
								r1.name = b.name;
							}
						} else {
							String sName = b.defaultPackageName;					
							ApplicationInfo ai;
							try {
								ai = pm.getApplicationInfo(sName, 0);
								
								if (uid == 1001 /* Process.PHONE_UID */) {
									r1.name = context.getResources().getString(R.string.phone_service);									
								} else {
									r1.name = ai.loadLabel(pm).toString();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				LogUtils.d(TAG, "b.percent is " + b.percent);
				// Multiplying by 1.0 makes the argument a double, as %.1f requires; a percent of
				// 12.345 becomes "12.3%". The format uses the default locale, so the decimal
				// separator can vary.
				r1.level = String.format("%.1f", 1.0*b.percent) + "%";
				mSoftPowerUsage.add(r1);

			}
		handler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
		handler.sendEmptyMessage(Constant.RESULT_PREPARE);
		
		checkInfo.checkid = checkid;
		checkInfo.state = true;
		bData = "";
		int i = 0;		
		for (RankingInfo r1 : mSoftPowerUsage){
			LogUtils.d(TAG, "ri name is " + r1.name + "ri level is " + r1.level);
			// The version property is compared as a string, and null counts as 0, which takes the
			// else branch. For example "3.0".compareTo("2.4") is positive. Both branches append
			// the same text; the else branch only adds the try/catch.
			int versionCompareResult = (SysVersion == null)
					? 0 : SysVersion.compareTo("2.4");
			if (versionCompareResult > 0){				
				// The daemon's label is shown as the OS label. Each entry is appended as "
				// name(level)", so two entries A at 40.0% and B at 12.5% give " A(40.0%)
				// B(12.5%)".
				if (r.getString(R.string.vivo_daemon).equals(r1.name)) {				
					bData = bData + " " + r.getString(R.string.android_os) + "(" + r1.level + ")";
				}else{
					bData = bData + " " + r1.name + "(" +r1.level + ")";
				}
			}else{
				try{
					if (r.getString(R.string.vivo_daemon).equals(r1.name)) {				
						bData = bData + " " + r.getString(R.string.android_os) + "(" + r1.level + ")";
					}else{
						bData = bData + " " + r1.name + "(" +r1.level + ")";
					}
				}catch (Exception e){
					LogUtils.d(TAG, " powerTemp Exception is " + e.toString());
					e.printStackTrace();
				}
			}
			i++;
			
			// Only the first five entries, in the order refreshStats returned them, reach the
			// content string.
			if (i >= 5){
				break;
			}
		}

		checkInfo.content = bData;
		checkInfo.suggest = r.getString(R.string.powerusage_suggest);
		handler.sendEmptyMessage(Constant.RESULT_COMPLETE);
		} else {
			checkInfo.state = false;
            checkInfo.content = r.getString(R.string.software_not_support);
            checkInfo.suggest = "";
            handler.sendEmptyMessage(Constant.RESULT_COMPLETE);
		}
		

    }

    /**
     * Same flow as the software ranking, but it requests list type 1 and does no per-item logging.
     */
    public static void hardPowerUsageTest(Context context, Handler handler, PcDiagnosis.CheckInfo checkInfo, String checkid){
		Resources r = context.getResources();
		handler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
		checkInfo.checkid = checkid;
		
		int mSDKVersion= Build.VERSION.SDK_INT;
		PowerUsageSummaryMode mPus;
		List<BatterySipper> mHardWareList = new ArrayList<BatterySipper>();
		List<RankingInfo> mHardPowerUsage = new ArrayList<RankingInfo>();
		String bData;
		String SysVersion = SystemProperties.get("ro.vivo.os.version");
		
		if(mSDKVersion <= Build.VERSION_CODES.KITKAT_WATCH) {
			mPus = new PowerUsageSummary44(context);
			mHardWareList = mPus.refreshStats(1);
		}else {
			mPus = new PowerUsageSummary(context);
			mHardWareList = mPus.refreshStats(1);
		}

		// A null list is reported as unsupported; an empty list yields state true with an empty
		// content string.
		if (mHardWareList != null){
			for (BatterySipper b : mHardWareList){
				RankingInfo r1 = new RankingInfo();
				r1.name = b.name;
				PackageManager pm = context.getPackageManager(); 
				if (b.uidObj != null){
					int uid = b.uidObj.getUid();
					if(uid == 1000 /* Process.SYSTEM_UID */) {
						r1.name = context.getResources().getString(R.string.android_system);					
					} else {
						String[] packages = pm.getPackagesForUid(uid);
						if (packages == null) {					
							if (uid == 0) {
								r1.name = context.getResources().getString(R.string.process_kernel_label);
								
							}else if ("mediaserver".equals(b.name) || uid == 1013 /* Process.MEDIA_UID */) {
								r1.name = context.getResources().getString(R.string.process_mediaserver_label);
							}else {
								r1.name = b.name;						
							}
						}else {
							String sName = b.defaultPackageName;					
							ApplicationInfo ai;
							try {
								ai = pm.getApplicationInfo(sName, 0);
								
								if (uid == 1001 /* Process.PHONE_UID */) {
									r1.name = context.getResources().getString(R.string.phone_service);									
								} else {
									r1.name = ai.loadLabel(pm).toString();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// The percentage is formatted as in the software check, for example 7.25 gives
				// "7.2%" or "7.3%" depending on how the double rounds.
				r1.level = String.format("%.1f", 1.0*b.percent) + "%";
				
				mHardPowerUsage.add(r1);
			}
		handler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
		handler.sendEmptyMessage(Constant.RESULT_PREPARE);
		
		checkInfo.checkid = checkid;
		checkInfo.state = true;
		bData = "";
		int i = 0;
		
		for (RankingInfo r1 : mHardPowerUsage){
			int versionCompareResult = (SysVersion == null)
					? 0 : SysVersion.compareTo("2.4");
			if (versionCompareResult > 0) {
				if (r.getString(R.string.vivo_daemon).equals(r1.name)) {
					bData = bData + " " + r.getString(R.string.android_os) + "(" + r1.level + ")";
				} else {
					bData = bData + " " + r1.name + "(" +r1.level + ")";
				}
			} else {
				try {
					if (r.getString(R.string.vivo_daemon).equals(r1.name)) {				
						bData = bData + " " + r.getString(R.string.android_os) + "(" + r1.level + ")";
					}else{
						bData = bData + " " + r1.name + "(" +r1.level + ")";
					}
				}catch (Exception e){
					LogUtils.d(TAG, "handware rank Exception is " + e.toString());
					e.printStackTrace();
				}
				
			}

			i++;	
			// The output stops after five entries, regardless of how many sippers were returned.
			if (i >= 5){
				break;
			}
		}

		checkInfo.content = bData;
		checkInfo.suggest = r.getString(R.string.powerusage_suggest);
		handler.sendEmptyMessage(Constant.RESULT_COMPLETE);
		} else {
			checkInfo.state = false;
            checkInfo.content = r.getString(R.string.software_not_support);
            checkInfo.suggest = "";
            handler.sendEmptyMessage(Constant.RESULT_COMPLETE);
		}
    }

    /**
     * Reports the string returned by refreshBatteryStats verbatim as the content, with no
     * suggestion.
     */
    public static void durationStringTest(Context context, Handler handler, PcDiagnosis.CheckInfo checkInfo, String checkid){	
		Resources r = context.getResources();
		handler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
		checkInfo.checkid = checkid;
		
		int mSDKVersion = Build.VERSION.SDK_INT;
		PowerUsageSummaryMode mPus;
		String durationString = "";

		if (mSDKVersion <= Build.VERSION_CODES.KITKAT_WATCH) {
			mPus = new PowerUsageSummary44(context);
			if (mPus != null) {
				durationString = mPus.refreshBatteryStats();
			}
		}else {
			mPus = new PowerUsageSummary(context);
			if (mPus != null) {
				durationString = mPus.refreshBatteryStats();
			}
		}
		
		// A null string means unsupported. The handler then skips DIAGNOSE_COMPLETE and
		// RESULT_PREPARE and receives only RESULT_COMPLETE.
		if (durationString == null) {
            checkInfo.state = false;
            checkInfo.content = r.getString(R.string.software_not_support);
            checkInfo.suggest = "";
            handler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        } else {		
			handler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
			handler.sendEmptyMessage(Constant.RESULT_PREPARE);
			checkInfo.state = true;
			checkInfo.content = durationString;
			checkInfo.suggest = "";
			handler.sendEmptyMessage(Constant.RESULT_COMPLETE);
		}
    }

	/**
	 * Reports the current power-saving type. State is always true, and the content stays null when
	 * the ROM version property equals "rom_1.0".
	 */
	public static void powerModeTest(Context context, Handler handler, PcDiagnosis.CheckInfo checkInfo, String checkid){
		Resources r = context.getResources();
		handler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
		String powerType = null;	
		if (!"rom_1.0".equals(SystemProperties.get("ro.vivo.rom.version"))) {			
			powerType = SysSettingUtils.getPowerSavingType(context);
		}	
		handler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
		handler.sendEmptyMessage(Constant.RESULT_PREPARE);
		checkInfo.checkid = checkid;
		checkInfo.state = true;
		checkInfo.content = powerType;
		// This is true only when powerType is non-null and equals the top-speed setting string;
		// only then is the power-saving suggestion shown.
		if (!(powerType == null || !powerType.equals(r.getString(R.string.power_saving_topspeed_setting)))) {			
			checkInfo.suggest = r.getString(R.string.cloud_inspect_powersaving_suggest);
		} else {
			checkInfo.suggest = "";
		}
		handler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

}
