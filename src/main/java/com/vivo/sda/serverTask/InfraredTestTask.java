/*
 * HTTP handler that launches a proximity test in a fingerprint engineering app and replies with
 * the outcome. onRequest registers spiReceiver, starts the app's activity and blocks on spiObject
 * for up to 20 seconds. The receiver stores the "result" extra and notifies that lock. After the
 * wait the receiver is unregistered, and the reply is a JSON object with one "result" field.
 */
package com.vivo.sda.serverTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.sda.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统-三合一测试
 * 
 */
public class InfraredTestTask implements HttpServerRequestCallback{
    private static final String TAG = "SDA_InfraredTestTask";
    private static final String ACTION_SPI_TEST = "com.vivo.fingerprintengineer.ENTRY";
    private static final String SPI_ACTION = "com.vivo.fingerprintengineer.intent.action.TEST_RESULT";

    private static final String FROM      = "from";
    private static final String ITEM = "item";

    private Context mContext;
    private Handler mHandler;
    /**
     * Static, so it is shared by all instances. It is set to -1 when launching or waiting throws,
     * which forces an NA result.
     */
    private static int flag = 0;
    private final Object spiObject = new Object();
    /**
     * Written by spiReceiver and read after the wait; it stays NA if no broadcast arrives before
     * the timeout.
     */
    String spiResult = "NA";

    public InfraredTestTask(Context context, Handler handler ){
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request,
            AsyncHttpServerResponse response) {
        JSONObject result = new JSONObject();
        // Without the app at version code 3 or higher, the reply is NA and no activity is started.
        if (!hasFingerprintEngineerApp(mContext)) {
            try {
                result.put("result", "NA");
                response.send(result);
                return;
            } catch (Exception e) {
                LogUtils.e(TAG, " put result exception: " + e.toString());
            }
        }

        // Both values are reset before each run, so a result from an earlier request is not
        // reported.
        spiResult = "NA";
        flag = 0;
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(SPI_ACTION);
        // The receiver is registered before the activity starts, so a quick result broadcast is
        // still caught.
        mContext.registerReceiver(spiReceiver, mIntentFilter);
        try {
            Intent intent = new Intent(ACTION_SPI_TEST);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(FROM, "sda");
            intent.putExtra(ITEM,"proximity");
            mContext.startActivity(intent);
            synchronized (spiObject){
                // Returns on notify from spiReceiver or after 20000 ms, whichever comes first; a
                // timeout leaves spiResult as NA.
                spiObject.wait(20000);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "spi e: " + e.toString());
            flag = -1;
        }
        // Reached after both a normal wait and a caught exception, so the receiver is removed
        // before the reply.
        mContext.unregisterReceiver(spiReceiver);
        try {
            if (-1 == flag) {
                result.put("result", "NA");
            } else {
                // The app's string is passed through as is; a broadcast without the "result" extra
                // stores null, which leaves the key out of the JSON.
                result.put("result", spiResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.send(result);
    }
    /**
     * Returns true only when the package exists and its versionCode is at least 3; a missing
     * package or versionCode 2 gives false.
     */
    public static boolean hasFingerprintEngineerApp(Context context) {
        boolean installed = false;
        int versionCode = -1;

        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo("com.vivo.fingerprintengineer", 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo != null && versionCode >= 3) {
                installed = true;
            } else {
                installed = false;
            }
        }

        LogUtils.d(TAG, " has Fingerprint Engineer App: " + installed);

        return installed;
    }

    public BroadcastReceiver spiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the test-result action is handled. The string is stored before notify, so the
            // waiting thread sees it when it wakes.
            if (intent != null && (SPI_ACTION.equals(intent.getAction()))) {
                spiResult = intent.getStringExtra("result");
                synchronized (spiObject) {
                    spiObject.notify();
                }
            }
        }
    };
}
