/*
 * Runs the network part of a scan: it reports progress from 40 toward 5, builds `NetCheckUtil`
 * with the app context, calls `init()`, and stores the elapsed time divided by 35 as the next
 * period.
 */
package com.vivo.sda.detect;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.vivo.doctors.netcheck.NetCheckUtil;
import com.vivo.sda.utils.Constant;

public class NetCheckDetect implements Detect {
	private NetCheckUtil mNetworkCheck = null;
	private Handler mHandler;


	public NetCheckDetect() {
		super();
	}

	public NetCheckDetect(Handler h) {
		this();
		mHandler = h;
	}

	@Override
	public void detect() {
		// sendmsg
		mHandler.sendEmptyMessage(Constant.SCAN_NETCHECK);
		// Mode 0 is `MODE_PRIVATE`; this is the same `"scan"` file the other detectors use, under
		// a different key.
		SharedPreferences sp = TestManager.getInstance().getContext().getSharedPreferences("scan", 0);
		SharedPreferences.Editor editor = sp.edit();
		long time = sp.getLong("net_time",0);
		Progress pp = new Progress();
		pp.start = 40;
		pp.end = 5;
		if(time<=0)
			time = 500;
		pp.period = time;
		Message msg = mHandler.obtainMessage(Constant.SCAN_PROGRESS_START, pp);
		mHandler.sendMessage(msg);

		//计时代码
		long start = System.currentTimeMillis();
		//网络检测
		mNetworkCheck = new NetCheckUtil(TestManager.getInstance().getContext());
		mNetworkCheck.init();
		//sendmsg
		mHandler.sendEmptyMessage(Constant.SCAN_PROGRESS_STOP);

		//计时代码
		long end = System.currentTimeMillis();
		// For example, a 3500 ms run stores 100.
		editor.putLong("net_time", (end - start) / 35);
		editor.commit();
	}





	@Override
	public void dump() {

	}

}
