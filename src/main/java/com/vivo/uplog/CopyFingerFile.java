/*
 * Serves an HTTP request that copies one fixed file from shared storage to a fixed persist path
 * using WriteHexFile. The reply body is "1" when the write reports success and "0" otherwise.
 */
package com.vivo.uplog;

import android.content.Context;
import android.os.Handler;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.sda.utils.WriteHexFile;

public class CopyFingerFile implements HttpServerRequestCallback{
	
	private Context ctx;
	private Handler mHandler;
	
	public CopyFingerFile(Context ctx, Handler mHandler) {
		this.ctx = ctx;
		this.mHandler = mHandler;
	}

	@Override
	public void onRequest(AsyncHttpServerRequest request,
			AsyncHttpServerResponse response) {
		String src = "sdcard/sda_finger/base_cali_spmt1_backup.so";
		String des = "/mnt/vendor/persist/fingerprint/base_cali_spmt1_backup.so";
		
		WriteHexFile winHex = new WriteHexFile();
		// The caller gets only the boolean from write, with no detail about why a copy failed.
		boolean res = winHex.write(src,des);
		if(res){
			response.send("1");
		}else{
			response.send("0");
		}

	}

}
