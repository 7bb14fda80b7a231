/*
 * Handles an HTTP request from the page by starting a check activity in another package. It then
 * waits one second for a SHARE_STATUS broadcast and answers with JSON holding the last flag and
 * status. A receiver registered only for the length of the request copies the broadcast extras
 * into static fields and forwards the status to the main-thread handler. Because the fields are
 * static, all instances and requests share them.
 */
package com.vivo.uplog;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoosePhone implements HttpServerRequestCallback{

	private final Context ctx;
	public static final String SHARE_STATUS_ACTION = "com.vivo.uplog.SHARE_STATUS";
	
	/**
	 * Both static values start at -1, so a reply with -1 means no broadcast has arrived since the
	 * class was loaded.
	 */
	public static int flag = -1;//分享位置标志
	public static int checkStatus = -1;// 用户选择状态

	private Handler mHandler;//主线程句柄
	
	public ChoosePhone(Context ctx, Handler handler) {
		this.ctx = ctx;
		this.mHandler =  handler;
	}
	/**
	 * 获取前端发出的请求
	 */
	@Override 
	public void onRequest(AsyncHttpServerRequest r,AsyncHttpServerResponse response){
		
		Intent intent = new Intent();
		/*
		 * 包和类采用显式定义
		 */
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ACTIVITY_NEW_TASK is needed because ctx may not be an Activity.
		intent.setComponent(new ComponentName("com.vivo.sda",
		"com.vivo.sda.diagnose.CheckActivity"));

	    JSONObject json = new JSONObject();
	    ShareReceiver mReceiver;

	    mReceiver = new ShareReceiver();
	    IntentFilter intentFilter = new IntentFilter(SHARE_STATUS_ACTION);
	    try {
	        // The receiver is registered before the activity starts, so a broadcast sent right
	        // away is not missed.
	        ctx.registerReceiver(mReceiver, intentFilter);
	        
	        // When the last reported status is 5, the activity is not started again and the stored
	        // values are returned as they are.
	        if (checkStatus != 5){
	        	ctx.startActivity(intent);
	        }
	        // Gives the screen's status broadcast a second to arrive before the values are read.
	        SystemClock.sleep(1000);
	        
	        int phoneFlag = ChoosePhone.getFlag();
	        int status = ChoosePhone.getCheckStatus();
	        /*
	         * 获取标志位，回传给页面
	         */
	        json.put("flag", phoneFlag);
	        // For example, a broadcast with flag 1 and status 3 produces {"flag":1,"status":3}.
	        json.put("status", status);  
	        
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }

		ctx.unregisterReceiver(mReceiver);

		response.send(json);// 回调
		
	}

	/*
	 * 接收器（监听checkstatus的值改变的消息）
	 */
	class ShareReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (SHARE_STATUS_ACTION.equals(intent.getAction())) {
				/*
				 * 切换主线程
				 */
				checkStatus = intent.getIntExtra("status", 0);
			    flag = intent.getIntExtra("flag", -1);
			    Message msg = mHandler.obtainMessage();
			    // The status is passed to the handler as msg.what, so the handler branches on it
			    // directly.
			    msg.what = checkStatus;
				mHandler.sendMessage(msg);
			}
			
		}
		
		
	}

	public static int getFlag(){
		return flag;
	}
	public static int getCheckStatus(){
		return checkStatus;
	}
}
