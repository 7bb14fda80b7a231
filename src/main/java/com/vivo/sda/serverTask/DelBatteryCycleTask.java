/*
 * HTTP handler that asks another component to clear the battery cycle count and reports whether it
 * did. It reads a counter property, sends the clear broadcast, waits one second, reads the counter
 * again and replies with a JSON result.
 */
package com.vivo.sda.serverTask;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.os.SystemProperties;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.sda.utils.LogUtils;

import org.json.JSONObject;

/**
 * 系统-电池循环次数清零
 *  
 */
public class DelBatteryCycleTask implements HttpServerRequestCallback {
    private static final String TAG = "SDA_DelBatteryCycleTask";

    private static final String ACTION_BATTERY_CLEAR = "com.vivo.fuelsummary.SDA_AGING_CLEAR";
    private Context mContext;
    private Handler mHandler;

    public DelBatteryCycleTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request,
            AsyncHttpServerResponse response) {
        // The baseline is -1 when the property is unset.
        int cycle = SystemProperties.getInt("persist.log.tag.cycle_cls", -1);

        Intent clearIntent = new Intent();
        clearIntent.setAction(ACTION_BATTERY_CLEAR);
        mContext.sendBroadcast(clearIntent);

        // The fixed one-second pause gives the receiver time to update the property; if the update
        // comes later, the request reports fail.
        SystemClock.sleep(1000);
        int cycleCleared = SystemProperties.getInt("persist.log.tag.cycle_cls", -1);
        // The default is -5, so "not support" is reported only when the aging property is unset.
        int agingCycle = SystemProperties.getInt("sys.log.aging.cycle", -5);

        JSONObject result = new JSONObject();
        try {
            if (-5 != agingCycle) {
                // Success means the counter rose by exactly one: 4 to 5 is success, and an
                // unchanged 4 gives "fail 0". An unset counter on both reads also gives "fail 0".
                if ((cycleCleared - cycle) == +1) {
                    result.put("result", "success");
                } else {
                    result.put("result", "fail " + (cycleCleared - cycle));
                }
            } else {
                result.put("result", "not support");
            }
            response.send(result);
        } catch (Exception e) {
            LogUtils.e(TAG, " " + e.toString());
        }

    }
}
