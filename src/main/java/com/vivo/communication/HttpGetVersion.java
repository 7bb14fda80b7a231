/*
 * Fetches the current version string from an update server with one HTTP GET and reads it out of a
 * JSON reply. getVersion gets the request address from createUrl, sends it with a no-cache header
 * and 30-second timeouts, and reads the whole body as text. It hands that text to parseResult,
 * which calls parseJSONObject and keeps only the version. parseJSONObject is public and fills a
 * full UpdateInfo, so it can also parse a reply on its own. Each call makes its own HttpClient,
 * and every return after the request is sent first shuts down that client's connection manager.
 */
package com.vivo.communication;

import com.evmerel.updater.HttpUtils;
import com.evmerel.updater.UpdateInfo;
import com.vivo.sda.detect.TestManager;
import com.vivo.sda.update.HttpSysUpdater;
import com.vivo.sda.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetVersion {

    private static final String TAG = "HttpGetVersion";

    private static final String JSON_VERSION = "Version";
    private static final String JSON_TYPE = "Type";
    private static final String JSON_FILE_LENGTH = "Filelength";
    private static final String JSON_MD5 = "Md5";
    private static final String JSON_FILE_NAME = "FileName";
    private static final String JSON_DOWNLOAD_URL = "DownloadURL";
    private static final String JSON_UPDATE_LOG = "UpdateLog";
    private static final String JSON_AUTO_DOWNLOAD_FLAG = "autodl";

    /**
     * In milliseconds, used for both the connect timeout and the socket read timeout (30000 ms =
     * 30 s).
     */
    private static final int TIMEOUT = 30000;

    /**
     * Returns null on a non-200 status or when no entity was obtained. Returns "" when reading the
     * body throws. Otherwise it returns whatever parseResult gives.
     */
    public static String getVersion() {
        String result = "";

        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = null;
        HttpEntity httpEntity   = null;
        String url              = createUrl();

        // URI.create throws on a null or malformed string, and that exception is not caught here.
        URI uri = URI.create(url);
        HttpGet httpGet = new HttpGet(uri);
        httpGet.addHeader("Cache-Control","no-cache");

        httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIMEOUT);
        httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, TIMEOUT);

        try {
            httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                LogUtils.d(TAG, "response error");
                httpClient.getConnectionManager().shutdown();
                return null;
            }

            httpEntity  = httpResponse.getEntity();
        } catch (ClientProtocolException cpe) {
            cpe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // A null entity means either execute threw, since the catches above only print the
        // exception, or the response carried no body.
        if (httpEntity == null) {
            LogUtils.d(TAG, "entity = null");
            httpClient.getConnectionManager().shutdown();
            return null;
        }

        /** read from response */
        BufferedReader reader = null;
        StringBuilder stringBuilder = null;
        try {
            // Uses a 2 KB buffer, and the reader decodes with the platform default charset because
            // none is given.
            reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()), 2 * 1024);
            stringBuilder = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so a multi-line body is joined without separators,
                // which still parses as JSON.
                stringBuilder.append(line);
            }

            String response = stringBuilder.toString();
            LogUtils.d(TAG,"response: " + response);

            result = parseResult(response);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Sits in finally, so the client is shut down whether reading succeeded or threw.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Returns null, after logging, if building the address throws UnsupportedEncodingException.
     */
    private static String createUrl() {
        String url = null;
        try {
            url = HttpUtils.getUpdateUrl(TestManager.getInstance().getContext(), HttpSysUpdater.getEmmcId(), 1, 0);
        } catch (UnsupportedEncodingException e) {
            LogUtils.d(TAG, "createUrl fail");
        }
        LogUtils.d(TAG, "url = " + url);

        return url;
    }

    /**
     * Turns a JSONException into an empty result instead of passing it to the caller.
     */
    private static String parseResult(String str) {
        String result   = "";
        try {
            UpdateInfo updateInfo = parseJSONObject(str);
            result = updateInfo.getVersion();
        } catch (JSONException e) {
            LogUtils.d(TAG, "parse json fail");
        }

        return result;
    }

    /**
     * Each key is copied only when present and not JSON null, so any missing field keeps
     * UpdateInfo's own default. The constructor throws JSONException if the text is not a JSON
     * object. getLong also throws JSONException if Filelength cannot be read as a number.
     */
    public static UpdateInfo parseJSONObject(String jsonStr) throws JSONException {
        JSONObject rootJSON = new JSONObject(jsonStr);
        UpdateInfo ret = new UpdateInfo();

        if (!rootJSON.isNull(JSON_VERSION)) {
            ret.setVersion(rootJSON.getString(JSON_VERSION));
        }
        if (!rootJSON.isNull(JSON_TYPE)) {
            ret.setUpdateType(rootJSON.getString(JSON_TYPE));
        }
        if (!rootJSON.isNull(JSON_FILE_LENGTH)) {
            ret.setFileLength(rootJSON.getLong(JSON_FILE_LENGTH));
        }
        if (!rootJSON.isNull(JSON_MD5)) {
            ret.setMd5(rootJSON.getString(JSON_MD5));
        }
        if (!rootJSON.isNull(JSON_FILE_NAME)) {
            ret.setFileName(rootJSON.getString(JSON_FILE_NAME));
        }
        if (!rootJSON.isNull(JSON_DOWNLOAD_URL)) {
            ret.setDownloadUrl(rootJSON.getString(JSON_DOWNLOAD_URL));
        }
        if (!rootJSON.isNull(JSON_AUTO_DOWNLOAD_FLAG)) {
            ret.setAutoDownloadFlag(rootJSON.getString(JSON_AUTO_DOWNLOAD_FLAG));
        }

        return ret;
    }
}
