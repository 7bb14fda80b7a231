/*
 * Reads the device's current battery capacity from a separate battery-health service over
 * Messenger IPC, and only when a system property enables it. setBindBatteryService starts the
 * bind. When the connection comes up, a capacity request is sent with mBatteryReceiveMessenger as
 * the reply target. The reply is handled on the main looper, which stores the value and raises
 * RESULT_ID. getBattery then polls that flag and unbinds. Because the reply needs the main looper
 * free, getBattery must run on another thread and after setBindBatteryService.
 */
package com.vivo.uplog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;

import com.vivo.sda.utils.LogUtils;

public class BatteryServices {
	private static final String TAG = "BatteryServices";
	private Messenger mBatterySendMessenger;
	private Context mCtx;

	/**
	 * The value 2 means a capacity reply has been stored in BATTERY. Both fields are volatile
	 * because the main-looper handler writes them while the thread in getBattery reads them.
	 */
	private volatile int RESULT_ID = 0;
	private volatile int BATTERY = 0;
	/**
	 * Set as soon as bindService is called, not when the connection arrives, so
	 * unBindBatteryService can release a bind that has not connected yet.
	 */
	private volatile boolean mBound = false;
	/**
	 * Bind battery Service 
	 */
	private static final String BATTERY_ACTION = "com.iqoo.powersaving.battery.health";
	private static final String BATTERY_PKG = "com.iqoo.powersaving";
	private static final String KEY_BATTERY_HEALTH_SUPPORT = "persist.vivo.battery_health_support";
	/**
	 * Request code sent to the service, and also the code expected back on the reply message.
	 */
	private static final int MSG_GET_BATTERY_HEALTH_CURRENT_VALUE = 0xFF03;
	private static final String MSG_GET_BATTERY_HEALTH_CURRENT_PARAM1 = "batteryCapacity";

	public BatteryServices(Context ctx) {
		this.mCtx = ctx;
	}
	/**
	 * 根据bind结果发送请求
	 */
	private ServiceConnection mBatteryConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.d(TAG, "onBatteryServiceConnected: connect success");
			// The messenger must be set before sendBatteryCapacityMessage runs, since that method
			// sends through it.
			mBatterySendMessenger = new Messenger(service);
			sendBatteryCapacityMessage();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtils.d(TAG, "Battery-Module Binder Connection disconnected");
		}		
	};

	/**
	 * Replies arrive on the main looper, so this handler only runs while the main thread is not
	 * blocked.
	 */
	private Messenger mBatteryReceiveMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		private Bundle bundle;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			bundle = msg.getData();
			if (bundle != null) {
				LogUtils.d(TAG, "msg.what-----"+msg.what);
				switch (msg.what) {
				
				case MSG_GET_BATTERY_HEALTH_CURRENT_VALUE:
					// The service sends a float and it is truncated here, so a reply of 87.6
					// stores 87.
					BATTERY = (int)bundle.getFloat(MSG_GET_BATTERY_HEALTH_CURRENT_PARAM1);
					LogUtils.d(TAG, "battery-----"+BATTERY);
					RESULT_ID =2;
					break;	
				// Replies with these codes are accepted but nothing is stored.
				case MSG_GET_BATTERY_HEALTH_SUGGEST_VALUE:
					break;
				case MSG_GET_SMART_CHARGE_ENABLE:
					break;
				case MSG_SET_OPTIMIZE_CHARGE_SWITCH_SETTINGS:
					break;
				case MSG_GET_SUPPORT_CHARGE_TYPE:
					break;
				default:
					break;
				}
			}
			bundle = null;
		}
	});	
	
	
	private static final int MSG_GET_BATTERY_HEALTH_SUGGEST_VALUE = 0xFF02;
	private static final String MSG_GET_BATTERY_HEALTH_SUGGEST_PARAM1 = "suggestValue";
	private static final int MSG_GET_SMART_CHARGE_ENABLE = 0xFF01;
	private static final String MSG_GET_SMART_CHARGE_SUPPORT = "smartCharge";
	private static final String MSG_GET_SMART_CHARGE_ENABLE_PARAM1 = "chargeEnable";
	private static final int MSG_SET_OPTIMIZE_CHARGE_SWITCH_SETTINGS = 0xFF04;
	private static final String MSG_SET_OPTIMIZE_CHARGE_SWITCH_PARAM1 = "optionChargeSwitch";
	private static final int MSG_GET_SUPPORT_CHARGE_TYPE = 0xFF0A;
	private void sendSuggestValueMessage()
	{
		Message msg = Message.obtain(null, MSG_GET_BATTERY_HEALTH_SUGGEST_VALUE); 
		msg.replyTo = mBatteryReceiveMessenger;
		try {
			mBatterySendMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Depends on mBatterySendMessenger, which is only assigned in onServiceConnected. Setting
	 * replyTo is what routes the answer back to mBatteryReceiveMessenger.
	 */
	private void sendBatteryCapacityMessage()
	{
		Message msg = Message.obtain(null, MSG_GET_BATTERY_HEALTH_CURRENT_VALUE); 
		msg.replyTo = mBatteryReceiveMessenger;
		try {
			mBatterySendMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 开启BatteryService
	 */
	public boolean setBindBatteryService()
	{
		LogUtils.d(TAG, "setBindBatteryService");
		// An unset property reads as "0", so the bind is skipped unless the property holds some
		// other value.
		String support_battery_health = SystemProperties.get(KEY_BATTERY_HEALTH_SUPPORT, "0");
		LogUtils.d(TAG, "persist.vivo.battery_health_support     "+support_battery_health);
		if(!support_battery_health.equals("0"))
		{
			Intent in = new Intent();
			in.setAction(BATTERY_ACTION);
			in.setPackage(BATTERY_PKG);
			LogUtils.d(TAG, "bindService");
			mCtx.bindService(in, mBatteryConnection, Context.BIND_AUTO_CREATE);
			mBound = true;
			return true;
		}
		return false;
	}
	/**
	 * 断开Battery Service的连接
	 */
	public void unBindBatteryService()
	{
		// The flag is cleared before unbindService, so a second call only logs and does not unbind
		// again.
		if(mBound)
		{
			LogUtils.d(TAG, "unbindService");
			mBound = false;
			mCtx.unbindService(mBatteryConnection);
		}
		else
		{
			LogUtils.d(TAG, "battery service is not bound");
		}
	}
	/**
	 * 获取电池容量
	 */
	public int getBattery()
	{
		// Waits at most 30 one-second sleeps, about 30 s in all, and checks for the reply after
		// each sleep.
		for(int i=0;i<30;i++)
		{
			SystemClock.sleep(1000);
			if(RESULT_ID ==2)
			{
				unBindBatteryService();
				return BATTERY;
			}
		}		
		unBindBatteryService();
		// After a timeout 0 is returned, which cannot be told apart from a real reading of 0.
		return 0;
	}
}
