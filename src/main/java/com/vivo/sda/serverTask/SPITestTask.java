/*
 * HTTP handler that launches the spi test in a fingerprint engineering app and replies with the
 * outcome. onRequest checks that the app is present, registers spiReceiver, starts the app's
 * activity and waits up to 20 seconds on spiObject. The receiver stores the "result" extra and
 * wakes the waiting thread. onRequest then unregisters the receiver and replies with that value as
 * JSON.
 */
package com.vivo.sda.serverTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.sda.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统-SPI测试-不放在三合一测试中
 * 
 */
public class SPITestTask implements HttpServerRequestCallback{
    private static final String TAG = "SDA_SPITestTask";
    private static final String ACTION_SPI_TEST = "com.vivo.fingerprintengineer.ENTRY";
    private static final String SPI_ACTION = "com.vivo.fingerprintengineer.intent.action.TEST_RESULT";

    private Context mContext;
    private Handler mHandler;
    private final Object spiObject = new Object();
    /**
     * Written by spiReceiver; it stays NA unless a result broadcast arrives before the wait ends.
     */
    String spiResult = "NA";

    public SPITestTask(Context context, Handler handler ){
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request,
            AsyncHttpServerResponse response) {
        JSONObject result = new JSONObject();
        // When the app is missing or older than version code 3, the reply is NA and no activity is
        // started.
        if (!hasFingerprintEngineerApp(mContext)) {
            try {
                result.put("result", "NA");
                response.send(result);
                return;
            } catch (Exception e) {
                LogUtils.e(TAG, " put result exception: " + e.toString());
            }
        }

        // Reset on every request, so an earlier request's result is not reported.
        spiResult = "NA";
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(SPI_ACTION);
        // The receiver is registered before the activity starts, so an early result broadcast is
        // still caught.
        mContext.registerReceiver(spiReceiver, mIntentFilter);
        try {
            Intent intent = new Intent(ACTION_SPI_TEST);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", "sda");
            intent.putExtra("item","spi");
            mContext.startActivity(intent);
            synchronized (spiObject){
                // Returns on notify or after 20000 ms; a timeout leaves spiResult as NA.
                spiObject.wait(20000);
            }
        } catch (Exception e) {
            // No flag is set here, so after an exception the reply still carries whatever
            // spiResult holds.
            LogUtils.e(TAG, "spi e: " + e.toString());
        }
        // Reached after both a normal wait and a caught exception, so the receiver is removed
        // before the reply.
        mContext.unregisterReceiver(spiReceiver);
        Log.d(TAG, " spiResult is: " + spiResult);
        try {
            // A broadcast without the "result" extra stores null, which leaves the key out of the
            // JSON.
            result.put("result", spiResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.send(result);
    }
    /**
     * Returns true only when the package exists with versionCode 3 or higher; a missing package or
     * a null package manager gives false.
     */
    public static boolean hasFingerprintEngineerApp(Context context) {
        int versionCode = -1;

        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo("com.vivo.fingerprintengineer", 0);
                versionCode = packageInfo.versionCode;
                LogUtils.d(TAG, " fingerprintengineer versionCode: " + versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e(TAG, " has Finger print EngineerApp e: " + e.toString());
            }

            if (packageInfo != null && versionCode >= 3) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public BroadcastReceiver spiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the test-result action is handled, and the string is stored before notify so
            // the waiting thread reads it after waking.
            if (intent != null && (SPI_ACTION.equals(intent.getAction()))) {
                spiResult = intent.getStringExtra("result");
                Log.d(TAG, " onReceive SPI_ACTION result is: " + spiResult);
                synchronized (spiObject) {
                    spiObject.notify();
                }
            }
        }
    };
}
