/*
 * Runs the device part of a scan, reporting progress through the Handler. detect posts
 * SCAN_DEVICES and a progress-start message whose period comes from the saved devices_time, or 500
 * on the first run. It runs the file integrity check only on Lollipop and later when
 * /system/bin/richk exists, then the touchscreen check. Last it posts progress-stop and stores one
 * twentieth of the elapsed time. Results are left in fileCheckResult and touchscreenResult.
 */
package com.vivo.sda.detect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;

import com.vivo.sda.R;
import com.vivo.sda.engineermode.BadTouchScreenDetect;
import com.vivo.sda.engineermode.RootIntegrityCheck;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;

import java.io.File;

public class DevicesDetect implements Detect{
	private final String TAG = "Devices";
	static String platform = SystemProperties.get("ro.vivo.product.platform");
	public String networkBand;
	final int sdkVersion = Build.VERSION.SDK_INT;
	private Context mContext = TestManager.getInstance().getContext();
	//RK check
	public String fileCheckResult = "";
	public String speakCheckResult = "";
	/**
	 * Holds "pass" until detect replaces it with a localized string from touchScreenDetect.
	 */
	public String touchscreenResult = "pass";
    public int simCount = 0;
    public int simNetworkBand = 0;
    public String simCarrier = "";
    public String carrier = "";
    
	private Handler mHandler;

	public  DevicesDetect(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	/**
	 * Leaves mHandler unset; detect must only be called on instances built with a Handler.
	 */
	public  DevicesDetect() {
		
	}
	
	@Override
	public void detect() {
		mHandler.sendEmptyMessage(Constant.SCAN_DEVICES);
		// dump is empty here, so this call logs nothing.
		dump();
    	long devices_time = 0;
		Context context = TestManager.getInstance().getContext();
    	SharedPreferences sp = context.getSharedPreferences("scan", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
    	devices_time = sp.getLong("devices_time",0);
    	Progress progress = new Progress();
    	progress.start = 80;
    	progress.end = 60;
    	// A previous 4000 ms scan stored 200, so the next period is 200.
    	progress.period = devices_time > 0 ? devices_time : 500;
    	Message msg = mHandler.obtainMessage(Constant.SCAN_PROGRESS_START, progress);
    	mHandler.sendMessage(msg);
    	
    	long entryTime = System.currentTimeMillis();

		// When the check is skipped, fileCheckResult keeps its earlier value, "" on a fresh
		// instance.
		File richkFile  = new File("/system/bin/richk");
		if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP && richkFile.exists()) {
			RootIntegrityCheck ric = new RootIntegrityCheck();
			fileCheckResult = ric.fileIntegrityCheck();
			LogUtils.d(TAG, "fileIntegrityCheck over");
		}
		touchscreenResult = touchScreenDetect();

		mHandler.sendEmptyMessage(Constant.SCAN_PROGRESS_STOP);
    	long eixtTime = System.currentTimeMillis();
        // Divides by 20 where BatteryDetect divides by 5, so the two stored timings use different
        // scales.
        editor.putLong("devices_time", (eixtTime - entryTime)/20);
        editor.commit();
	}
	
	// 屏检
	public String touchScreenDetect() {
		// Maps the raw result to a localized string: "NA" gives software_not_support, exactly
		// "Pass" gives normal, and anything else, including null, gives abnormal.
		String tmp;
		BadTouchScreenDetect touchScreenResult = new BadTouchScreenDetect();
		tmp = touchScreenResult.badTouchScreenCheck();
                if ("NA".equals(tmp)) {
                        tmp = mContext.getResources().getString(R.string.software_not_support);
                }else if ("Pass".equals(tmp)) {
                        tmp = mContext.getResources().getString(R.string.normal);
                } else {
                        tmp = mContext.getResources().getString(R.string.abnormal);
                }
		return tmp;
	}
	
	@Override
	public void dump() { }

}
