/*
 * Handles an HTTP request that reports a calibration result. The request body may arrive as a
 * form-style Multimap or as a JSON object, and getRequestVal reads named fields from either. When
 * the type is the light test and the result is "1", onRequest sets a persistent system property.
 * It replies with JSON status 1 in that case and 0 otherwise.
 */
package com.vivo.sda.serverTask;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.SystemProperties;

import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.sda.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCailResult implements HttpServerRequestCallback {

	private static final String TAG = "SDA_UpdateCailResult";
	public static String LIGHTTEST_FLAG = "LIGHTTEST";
	private String setAirPlaneMode = "0";
	ContentResolver mContentResolver = null;
	private Context mContext;
	private Handler mHandler;	
	public UpdateCailResult(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
		mContentResolver = mContext.getContentResolver();
	}

	@Override
	public void onRequest(AsyncHttpServerRequest request,
			AsyncHttpServerResponse response) {
		LogUtils.d(TAG, "update_cail_result");
		Object obj = null;
		if ("application/json".equals(request.getHeaders().get("Content-Type")))
			obj = request.getBody().get();
		else
			obj = request.getBody().get();
		if (obj!=null) {
			LogUtils.d(TAG, "params = " + obj.toString());
		}
		JSONObject info = new JSONObject();
		String cailType = getRequestVal(obj, "cailType");
		String cailResult = getRequestVal(obj, "result");

		// Calling equals on the constants means a null field, such as from a missing key or an
		// unknown body type, goes to the status 0 branch. The result must be exactly the string
		// "1".
		if (LIGHTTEST_FLAG.equals(cailType) && "1".equals(cailResult)) {
			// Mark the ambient light sensor as calibrated
			LogUtils.d(TAG, "setprop start");
			// Android keeps properties whose names start with persist. across reboots.
			SystemProperties.set("persist.sys.als_cali_flag", "1");
			LogUtils.d(TAG, "setprop end");
			try {
				info.put("status", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				info.put("status", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The reply is {"status":1} only after the property is set, and {"status":0} for every
		// other request.
		response.send(info);
	}
	
	/**
	 * Returns null when the body is neither a Multimap nor a JSONObject, or when a JSON key is
	 * absent.
	 */
	public static String getRequestVal(Object obj, String key) {    
		String result = null;
		if (obj instanceof Multimap) {
			result = ((Multimap)obj).getString(key);	
			LogUtils.d(TAG, "[Multimap] result=" + result);
		} else if (obj instanceof JSONObject) {
			try {
				LogUtils.d(TAG, ((JSONObject)obj).toString());
				// Android's JSONObject.getString turns non-string values into text, so
				// {"result":1} yields "1" and still matches.
				result = ((JSONObject)obj).getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
				return result;
			}
			LogUtils.d(TAG, "[JSONObject] result=" + result);
		} else {
			LogUtils.d(TAG, "Invalid request params"); 		
		}
		return result;
	}
}
