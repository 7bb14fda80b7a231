/*
 * Answers an HTTP request with cloud diagnosis data taken from the VivoCloudData singleton. Both
 * sources are fetched on each request. When both are null a plain no-data reply is sent. Otherwise
 * the WDI strings are parsed into a JSON array and combined with the AAA array and the platform
 * property into one JSON object.
 */
package com.vivo.clounddiagnosis;

import android.content.Context;
import android.os.Handler;
import android.os.SystemProperties;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.sda.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDBData implements HttpServerRequestCallback {
    private static final String TAG = "CloudData";
    private final Context ctx;
    private Handler mHandler;

    public CloudDBData(Context context, Handler handler){
        this.ctx = context;
        this.mHandler = handler;
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        VivoCloudData mCLouddata = VivoCloudData.getInstance(ctx);
        String[] wdiData = VivoCloudData.getWdiData();
        JSONArray aaData = mCLouddata.getAAAData();
        // A reply is built when either source is non-null: a null wdiData yields an empty dt
        // array, and a null aaData passed to put leaves no aaa key.
        if(wdiData == null && aaData ==null){
            response.send("false","no data");
        }else{
            JSONObject jsonObject = new JSONObject();
            JSONArray wdiArray = new JSONArray();
            for(int i = 0; wdiData != null && i < wdiData.length;i++){
                try {
                    // Put by index, so a string that fails to parse leaves a null slot when a
                    // later one succeeds: a bad entry followed by a good one gives [null, {...}].
                    wdiArray.put(i, new JSONObject(wdiData[i]));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            try {
                // One specific software build omits the dt array.
                if (!SystemProperties.get("ro.build.software.version").equals("PD1838_A_1.9.5")){
                    jsonObject.put("dt", wdiArray);
                }
                jsonObject.put("aaa",aaData);
                jsonObject.put("platform", SystemProperties.get("ro.vivo.product.solution"));
                LogUtils.d(TAG , "jsonObject.put ");
            } catch (JSONException e) {
                LogUtils.e(TAG , "JSONException e "+e);
            }
            response.send(jsonObject);
        }
    }
}
