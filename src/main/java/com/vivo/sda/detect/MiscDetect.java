/*
 * Runs the miscellaneous part of a scan. It reports progress from 60 toward 55 and resolves
 * carrier names for one or two SIM slots from subscriber-ID prefixes. It also logs the root
 * property, sets `b40` to true, and stores this run's timing to set the next progress period.
 */
package com.vivo.sda.detect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;

import com.mediatek.telephony.TelephonyManagerEx;
import com.vivo.sda.R;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;
import com.vivo.telphony.VivoSimCard;

import java.util.ArrayList;
import java.util.List;

public class MiscDetect implements Detect {
	private Context mContext = TestManager.getInstance().getContext();
	private static final String TAG = "Misc";
	public boolean b40;
	public List<String> carrier;
	
	private Handler mHandler;

	private MiscDetect() {

	}

	public MiscDetect(Handler h) {
		mHandler = h;
	}

	@Override
	public void detect() {
		// sendmsg
		mHandler.sendEmptyMessage(Constant.SCAN_MISC);
		Context context = TestManager.getInstance().getContext();
		SharedPreferences sp = context.getSharedPreferences("scan", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		long time = sp.getLong("misc_time",0);
		Progress pp = new Progress();
		pp.start = 60;
		pp.end = 55;
		// Uses the same default period of 500 as the other detectors when no timing has been
		// stored.
		if(time<=0)
			time = 500;
		pp.period = time;
		Message msg = mHandler.obtainMessage(Constant.SCAN_PROGRESS_START, pp);
		mHandler.sendMessage(msg);

		//计时代码
		long start = System.currentTimeMillis();

		//获取移动卡营营商
		if(isMulSimCard()){
			carrier = getMulProvidersName();
		}else {
			List<String> c = new ArrayList<>();
			String oneCarrier = getProvidersName();
			c.add(oneCarrier);
			carrier = c;
		}

		//获取是否ROOT
		LogUtils.d(TAG, "isRoot = " + isRoot());

		//是否40版本
		b40 =true;
		// sendmsg
		mHandler.sendEmptyMessage(Constant.SCAN_PROGRESS_STOP);

		long end = System.currentTimeMillis();
		// The elapsed time is divided by 5 before being saved as the next period.
		editor.putLong("misc_time",(end - start)/5);
		editor.commit();

		dump();

	}

	//获取移动卡营营商单卡
	public String getProvidersName() {
		try {
			String providersName = TestManager.getInstance().getTelephonyManager().getSubscriberId();
			return convertImsiToName(providersName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "N/A";
	}

	/**
	 * Matches by prefix: `46000` and `46002` map to the same string. For example, `"460011234"`
	 * yields the `cucc` string. Null, blank or any other prefix returns `"N/A"`.
	 */
	public String convertImsiToName(String providersName){
		String ProvidersName = "N/A";
		if (providersName != null && !"".equals(providersName.trim())) {
			if(providersName.startsWith("46000")){
				ProvidersName = mContext.getResources().getString(R.string.cloud_inspect_misc_cmcc);
			}else if(providersName.startsWith("46002")){
				ProvidersName = mContext.getResources().getString(R.string.cloud_inspect_misc_cmcc);
			}else if(providersName.startsWith("46001")){
				ProvidersName = mContext.getResources().getString(R.string.cloud_inspect_misc_cucc);
			}else if(providersName.startsWith("46003")){
				ProvidersName = mContext.getResources().getString(R.string.cloud_inspect_misc_ctcc);
			}
		}
		return ProvidersName;
	}
	//获取移动卡营营商双卡
	public List<String> getMulProvidersName() {
		List<String> providersNames = new ArrayList<>();
		String platform = SystemProperties.get("ro.vivo.product.platform");
		TestManager.getInstance().getContext();
		String providersName = null;
		for(int id=0;id<2;id++){
			if(platform.startsWith("QCOM")){
				providersName = "N/A";
			}else if(platform.startsWith("MTK")){
				providersName = TelephonyManagerEx.getDefault().getSubscriberId(id);
			}
			providersName = convertImsiToName(providersName);
			providersNames.add(providersName);
		}
		return providersNames;
	}

	//获取是否ROOT
	public boolean isRoot() {
		// True only when the property is exactly `"1"`; an unset property reads as empty and gives
		// false.
		String isRoot = SystemProperties.get("persist.sys.is_root");
		return isRoot.equals("1");
	}

	public static boolean isMulSimCard(){
		return VivoSimCard.isMulSimCard();
	}
	@Override
	public void dump() {

	}
}
