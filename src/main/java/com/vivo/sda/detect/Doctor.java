/*
 * Acts as a lazily created singleton that holds device and app state and runs one full scan.
 * `start()` rebuilds a list of seven detectors, binds each one to the caller's Handler, and calls
 * their `detect()` one after another on the calling thread. Static helpers also remove ranking
 * entries whose names repeat, and read flash-storage wear values from sysfs files to reduce them
 * to a state code.
 */
package com.vivo.sda.detect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.SystemProperties;

import com.vivo.result.Response;
import com.vivo.result.Result;
import com.vivo.sda.R;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Doctor {
	private static final String TAG = "SDA_Doctor";
	/**
	 * Evaluated once, at class load.
	 */
	private static final String EXTERNAL_DIR = Environment.getExternalStorageDirectory().getPath();

	public class RankInfo {
		String name = "";
		String level = "";
	}

	/**
	 * Shared by all callers and cleared at the start of every scan.
	 */
	public static Map<String, Integer> sScore = new HashMap<String, Integer>();
	private static Doctor sDoctor = null;
	public static final String[] CHECK_LIST_KEY = new String[]{"ip", "url", "img_connect_check",
			"apk_connect_check", "apk_download_check"};

	
	/**
	 * Initialized only on the first `getInstance()` call.
	 */
	public static Device sDevice = new Device();//本机设备相关信息
	public static Result.DeviceInfo sDeviceInfo = null;
	
	public boolean isSupportTF;// 机器是否支持TF卡

	ApplicationInfo app;

	private Result mResult;

	private HardwareDetect mHardwareDetect;
	private SoftwareDetect mSoftwareDetect;
	private StorageDetect mStorageDetect;
	private MiscDetect mMiscDetect;
	private BatteryDetect mBatteryDetect;
	private NetCheckDetect mNetCheckDetect;
	private DevicesDetect mDevicesDetect;

	private int netCheckState;
	private String UNKNOWN = null;


	public Result getResult() {
		return mResult;
	}

	private List<Detect> mItems;

    //获取Android系统版本号
	public String androidVersion = SystemProperties.get("ro.build.version.release");//system properties
	final int version = Build.VERSION.SDK_INT;                        //SDK版本号
	/**
	 * Field initializers run in textual order, so this must stay above `OK`, `NO` and `res`, which
	 * read resources through it; `TestManager` must already hold a context when the singleton is
	 * built.
	 */
	private Context mContext =  TestManager.getInstance().getContext();
	private static final int lengthToHanzi = 31;
	private final String OK = mContext.getResources().getString(R.string.normal);
	private final String NO = mContext.getResources().getString(R.string.abnormal);

	final Resources res = mContext.getResources();

	private String state = null;
	private String[] mState = null;
	private String[] des = null;
	final int TempBound = 60;
	public PackageManager mPm = TestManager.getInstance().getPackageManager();
	String platform = SystemProperties.get("ro.vivo.product.platform");
	String romVersion = SystemProperties.get("ro.vivo.os.version");
	final int sdkVersion = Build.VERSION.SDK_INT;

	public void store() {
	}

	public void restore() {
	}


	public void add(Detect item) {
		mItems.add(item);
	}

	/**
	 * The TF-card support flag is computed once, here.
	 */
	private Doctor() {
		isSupportTF = Utils.isSupportTF(mContext);
		mItems = new ArrayList<Detect>();
	}

	/**
	 * The first call creates the instance, calls the empty `restore()` and initializes `sDevice`;
	 * every later call returns that same object.
	 */
	public static Doctor getInstance() {
		if (sDoctor == null) {
			sDoctor = new Doctor();
			sDoctor.restore();
			sDevice.init();
		}
		return sDoctor;
	}

	/**
	 * Locks both this object and `mItems`. Each call builds fresh detectors so they all post to
	 * the Handler passed in. They run in this order: software, storage, battery, devices, misc,
	 * hardware, network. The method always returns null.
	 */
	public synchronized Response start(Handler h) {
		sScore.clear();
		synchronized (mItems) {
			mItems.clear();
			mHardwareDetect = new HardwareDetect(h);
			mSoftwareDetect = new SoftwareDetect(h);
			mStorageDetect = new StorageDetect(h);
			mMiscDetect = new MiscDetect(h);
			mBatteryDetect = new BatteryDetect(h);
			mNetCheckDetect = new NetCheckDetect(h);
			mDevicesDetect = new DevicesDetect(h);

			add(mSoftwareDetect);
			add(mStorageDetect);
			add(mBatteryDetect);
			add(mDevicesDetect);
			add(mMiscDetect);
			add(mHardwareDetect);
			add(mNetCheckDetect);

			// Each `detect()` runs synchronously, so `start` blocks until every detector has
			// finished.
			for (Detect d : mItems) {
				d.detect();
			}
			return null;
		}
	}

	/**
	 * delete two rankInfos which are the same.
	 * 
	 * @param ranking
	 *            the list which wants to be changed, so don't use this function
	 *            which will edit list that we want to request.
	 */
	public static void deleteAllSame(List<Result.RankingInfo> ranking) {
		// A null list is left untouched.
		if (ranking != null) {
			for (int i = 0; i < ranking.size() - 1; i++) {
				// Walking `j` from the end down to `i+1` means a removal never shifts an element
				// that has not yet been compared, and the first occurrence is kept. For example,
				// names `[a,b,a,c,b]`: `i=0` drops index 2, giving `[a,b,c,b]`; `i=1` drops index
				// 3, giving `[a,b,c]`.
				for (int j = ranking.size() - 1; j > i; j--) {
					if (ranking.get(i).name
							.equals(ranking.get(j).name)) {
						ranking.remove(j);
					}
				}
			}
		}
	}

	/**
	 * Returns -1, 0 or 1 by comparing the last two characters of each value with
	 * `String.compareTo`, which is a per-character comparison. For example, EOL `"0x01"`, A
	 * `"0x0A"`, B `"0x02"`: `"01"<"03"`, `"0A"<"0B"`, `"02"<"0B"`, then A `"0A">="0A"`, so it
	 * returns 0. If all three files are missing, every check is skipped and it returns 1.
	 */
	public static int getEmmcState(){
		int backup = -1;
		String eol =  getEmmcEOL();
		String time_a =  getEmmcTimeA();
		String time_b =  getEmmcTimeB();
		LogUtils.e(TAG," getEmmc :" + eol + "," + time_a+ "," + time_b);
		// Values shorter than two characters, including the empty string returned for a missing
		// file, skip the check.
		if (!(eol.equals("")) && eol.length() >= 2){
			String temp =  eol.substring(eol.length() - 2, eol.length());
			if (temp != null && temp.compareTo("03") >= 0)
				return backup;
		}
		if (!(time_a.equals("")) && time_a.length() >= 2){
			String temp = time_a.substring(time_a.length() - 2, time_a.length());
			if (temp != null && temp.compareTo("0B") >= 0)
				return backup;
		}
		if (!(time_b.equals("")) && time_b.length() >= 2){
			String temp = time_b.substring(time_b.length() - 2, time_b.length());
			if (temp != null && temp.compareTo("0B") >= 0)
				return backup;
		}
		// The -1 checks on both estimates must come first; otherwise a value ending `"0B"` would
		// satisfy this `>= "0A"` test and return 0.
		if (!(time_a.equals("")) && time_a.length() >= 2){
			String temp = time_a.substring(time_a.length() - 2, time_a.length());
			if (temp != null && temp.compareTo("0A") >= 0)
				return 0;
		}
		if (!(time_b.equals("")) && time_b.length() >= 2){
			String temp = time_b.substring(time_b.length() - 2, time_b.length());
			if (temp != null && temp.compareTo("0A") >= 0)
				return 0;
		}

		return 1;
	}

	/**
	 * Tries the mmcblk0 sysfs file first and falls back to the UFS path. A limit of 0 reads the
	 * whole file. Returns `""` when neither file exists or the read throws.
	 */
	public static String getEmmcEOL(){
		String usedEOL = "";
		try {
			File sizefile = new File("/sys/block/mmcblk0/device/dev_left_time");
			if (sizefile.exists()){
				usedEOL = FileUtils.readTextFile(new File("/sys/block/mmcblk0/device/dev_left_time"), 0, null).trim();
			} else {
				File file = new File("/sys/ufs/PreEOLInfo");
				if (file.exists()){
					usedEOL = FileUtils.readTextFile(new File("/sys/ufs/PreEOLInfo"), 0, null).trim();
				}
			}
		}catch (IOException e) {
			LogUtils.e(TAG," getEmmcEOL e: " + e.toString());
		}
		return usedEOL;
	}

	/**
	 * Same fallback order and empty-string result as `getEmmcEOL`, for estimate A.
	 */
	public static String getEmmcTimeA(){
		String usedTimeA = "";
		try {
			File sizefile = new File("/sys/block/mmcblk0/device/dev_left_time_a");
			if (sizefile.exists()){
				usedTimeA = FileUtils.readTextFile(new File("/sys/block/mmcblk0/device/dev_left_time_a"), 0, null).trim();
			} else {
				File file= new File("/sys/ufs/DeviceLifeTimeEstA");
				if (file.exists()){
					usedTimeA = FileUtils.readTextFile(new File("/sys/ufs/DeviceLifeTimeEstA"), 0, null).trim();
				}
			}
		}catch (IOException e) {
			LogUtils.e(TAG," getEmmcTimeA e: " + e.toString());
		}
		return usedTimeA;
	}
	/**
	 * Same pattern as `getEmmcTimeA`, for estimate B.
	 */
	public static String getEmmcTimeB(){
		String usedTimeB = "";
		try {
			File sizefile = new File("/sys/block/mmcblk0/device/dev_left_time_b");
			if (sizefile.exists()){
				usedTimeB = FileUtils.readTextFile(new File("/sys/block/mmcblk0/device/dev_left_time_b"), 0, null).trim();
			} else {
				File file = new File("/sys/ufs/DeviceLifeTimeEstB");
				if (file.exists()){
					usedTimeB = FileUtils.readTextFile(new File("/sys/ufs/DeviceLifeTimeEstB"), 0, null).trim();
				}
			}
		}catch (IOException e) {
			LogUtils.e(TAG," getEmmcTimeB e: " + e.toString());
		}
		return usedTimeB;
	}
}
