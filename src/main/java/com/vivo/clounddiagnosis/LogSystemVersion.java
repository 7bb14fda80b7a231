/*
 * Answers an HTTP request with the installed log system package's versionCode as plain text, or -1
 * when that package is not installed. getVersionCode is static and reads the value from
 * PackageManager. The stored Handler plays no part in the reply.
 */
package com.vivo.clounddiagnosis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

public class LogSystemVersion implements HttpServerRequestCallback {
    private final Context ctx;
    private Handler mHandler;


    public LogSystemVersion(Context ctx, Handler handler) {
        this.ctx = ctx;
        this.mHandler = handler;
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        // The int becomes the response body through string concatenation, for example 42 gives
        // "42" and a missing package gives "-1".
        response.send(getVersionCode(ctx) + "");
    }

    /**
     * Starts at -1 and keeps it when PackageManager throws NameNotFoundException, so callers can
     * tell "not installed" from a real version.
     */
    public static int getVersionCode(Context context){
        int versionCode = -1;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.evmerel.iqoo.logsystem", 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
