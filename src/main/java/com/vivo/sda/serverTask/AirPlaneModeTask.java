/*
 * HTTP handler that switches airplane mode according to the "set" query parameter. It writes the
 * global airplane setting, broadcasts the airplane-mode change with the new state and replies with
 * the text success.
 */
package com.vivo.sda.serverTask;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.util.List;

/**
 * [系统-飞行模式测试]
 */
public class AirPlaneModeTask implements HttpServerRequestCallback{
private static final String TAG = "SDA_AirPlaneModeTask";

    private Context mContext;
    private Handler mHandler;
    /**
     * Holds the last received "set" value, which is null when the query lacks it.
     */
    private String setAirPlaneMode = "0";
    ContentResolver mContentResolver = null;

    public AirPlaneModeTask(Context context, Handler handler){
        this.mContext = context;
        this.mHandler = handler;
        mContentResolver = mContext.getContentResolver();
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request,
            AsyncHttpServerResponse response) {
        Multimap mMultimap = request.getQuery();
        this.setAirPlaneMode = getValue(mMultimap, "set", null);
        // Only the exact value "0" passes true to setAirPlane; any other value, including a
        // missing parameter, passes false.
        if ("0".equals(setAirPlaneMode)) {
            setAirPlane(true);
        } else {
            setAirPlane(false);
        }

        // The reply is the same once setAirPlane returns; the setting is not read back.
        response.send("success");
    }

    public void setAirPlane(boolean onOrOff) {
        // The setting is written as 1 or 0 before the broadcast goes out, and the broadcast
        // carries the same state as the boolean "state" extra.
        Settings.Global.putInt(mContentResolver, Settings.Global.AIRPLANE_MODE_ON, onOrOff ? 1 : 0);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", onOrOff);
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns the first value for key, or defaultStr when the key is absent or has no values.
     */
    private String getValue(Multimap map, String key, String defaultStr) {
        List<String> list = map.get(key);
        return (list == null || list.isEmpty()) ? defaultStr : list.get(0);
    }

}
