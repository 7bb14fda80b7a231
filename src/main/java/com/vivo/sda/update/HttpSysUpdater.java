/*
 * Makes one blocking HTTP GET to the system update server and turns the outcome into the codes "n"
 * and "e" or the raw JSON reply. The reply is parsed only to check whether it names a Version. A
 * new client is made for each call and its connections are shut down on every way out of query.
 */
package com.vivo.sda.update;

import android.content.Context;
import android.text.TextUtils;

import com.evmerel.updater.HttpUtils;
import com.evmerel.updater.UpdateInfo;
import com.evmerel.updater.VersionUtils;
import com.vivo.communication.HttpGetVersion;
import com.vivo.sda.utils.ImeiUtil;
import com.vivo.sda.utils.LogUtils;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Asks the system update server whether a newer system version exists.
 */
public class HttpSysUpdater {
    private static final String TAG = LogUtils.getTag(HttpSysUpdater.class);

    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Sends the update query built by HttpUtils.getUpdateUrl. Returns "n" when the reply names no
     * Version (no newer version), "e" when the server cannot be reached, answers other than 200
     * or replies with something that is not JSON, and otherwise the reply itself.
     */
    public static String query(Context context) {
        // The client is made per call; the finally block shuts it down after each return,
        // including the early ones.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            // The IMEI can be "", and it is passed on unchanged.
            String url = HttpUtils.getUpdateUrl(context, ImeiUtil.getImei(context), 1, 0);
            LogUtils.d(TAG, "url = " + url);
            HttpGet httpGet = new HttpGet(URI.create(url));
            // Asks caches along the way not to answer from a stored copy.
            httpGet.addHeader("Cache-Control", "no-cache");
            httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIMEOUT);
            httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, TIMEOUT);

            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            // A 200 reply without a body counts as an error, the same as a status other than 200.
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK || httpEntity == null) {
                LogUtils.d(TAG, "response error " + httpResponse.getStatusLine());
                return "e";
            }
            // UTF-8 is used only when the response declares no charset of its own.
            String response = EntityUtils.toString(httpEntity, "UTF-8");
            LogUtils.d(TAG, "response: " + response);
            // A missing or empty Version gives "n"; text that is not JSON throws JSONException
            // here, which is caught below and gives "e".
            if (TextUtils.isEmpty(parseJSONObject(response).getVersion())) {
                return "n";
            }
            return response;
        } catch (IOException | JSONException e) {
            LogUtils.e(TAG, "query fail: " + e.toString());
            return "e";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public static UpdateInfo parseJSONObject(String jsonStr) throws JSONException {
        return HttpGetVersion.parseJSONObject(jsonStr);
    }

    public static String getEmmcId() {
        return VersionUtils.getEmmcId();
    }
}
