/*
 * Stand-in for the maker's app-store network library (com.vivo.libs.net), which no registry
 * serves; in the maker's build that library's own class is linked instead.
 */
package com.vivo.libs.net;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP GET of a URL with its parameters in the query string. connect() runs the request on
 * the caller's thread; executing the task runs it in the background and reports to the
 * NetDataParseListener afterwards. Afterwards getData() holds the body, getHttpCode() the HTTP
 * status, getConnectStatus() CONNECT_SUCCESS (300) when a 2xx body was read and CONNECT_FAILED
 * otherwise, and getParsedObj() the ParserFactory's result (the body itself when there is no
 * parser; null after a failure).
 */
public class NetConnectTask extends AsyncTask<Void, Void, Boolean> {

    public static final int CONNECT_NONE = 0;
    public static final int CONNECT_SUCCESS = 300;
    public static final int CONNECT_FAILED = 301;

    private static final int DEFAULT_TIMEOUT = 30 * 1000;

    /**
     * Receives the parsed result of a task run through execute, on the main thread.
     */
    public interface NetDataParseListener {
        void onDataParse(Object parsedObj, int connectStatus);
    }

    protected Context mContext;
    private final String mUrl;
    private final HashMap<String, String> mParams;
    private final NetDataParseListener mParseListener;
    private final ParserFactory mParserFactory;
    private NetConnectClient.AppendInfo mAppendInfo;
    private int mConnectTimes = 1;
    private int mTimeout = DEFAULT_TIMEOUT;

    private String mData;
    private int mConnectStatus = CONNECT_NONE;
    private int mHttpCode = -1;
    private Object mParsedObj;

    public NetConnectTask(Context context, String url) {
        this(context, null, null, url, null);
    }

    /**
     * connectType 0 is a GET, the only type used.
     */
    public NetConnectTask(Context context, String url, HashMap<String, String> params, int connectType) {
        this(context, null, null, url, params);
    }

    public NetConnectTask(Context context, NetDataParseListener parseListener, ParserFactory parserFactory,
            String url, HashMap<String, String> params) {
        mContext = context;
        mParseListener = parseListener;
        mParserFactory = parserFactory;
        mUrl = url;
        mParams = params;
    }

    public void setAppendInfo(NetConnectClient.AppendInfo appendInfo) {
        mAppendInfo = appendInfo;
    }

    /**
     * The number of attempts; the request is repeated until one succeeds or all are used.
     */
    public void setConnectTimes(int times) {
        mConnectTimes = times;
    }

    /**
     * Connect and read timeout, in milliseconds.
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public String getData() {
        return mData;
    }

    public int getConnectStatus() {
        return mConnectStatus;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public Object getParsedObj() {
        return mParsedObj;
    }

    /**
     * Runs the request synchronously on the calling thread.
     */
    public void connect() {
        request();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return request();
    }

    @Override
    protected void onPostExecute(Boolean response) {
        if (mParseListener != null) {
            mParseListener.onDataParse(mParsedObj, mConnectStatus);
        }
    }

    private boolean request() {
        if (mAppendInfo != null) {
            mAppendInfo.onAppendRequestInfo(mParams);
        }
        mData = null;
        mParsedObj = null;
        mConnectStatus = CONNECT_FAILED;
        for (int i = 0; i < Math.max(1, mConnectTimes) && mConnectStatus != CONNECT_SUCCESS && !isCancelled(); i++) {
            HttpURLConnection conn = null;
            mHttpCode = -1;
            try {
                conn = (HttpURLConnection) new URL(buildUrl()).openConnection();
                conn.setConnectTimeout(mTimeout);
                conn.setReadTimeout(mTimeout);
                mHttpCode = conn.getResponseCode();
                if (mHttpCode >= 200 && mHttpCode < 300) {
                    mData = readBody(conn.getInputStream());
                    mConnectStatus = CONNECT_SUCCESS;
                }
            } catch (IOException e) {
                // This attempt failed: the status stays CONNECT_FAILED and the HTTP code is the
                // one received, or -1 when there was no response.
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        if (mConnectStatus == CONNECT_SUCCESS) {
            mParsedObj = mParserFactory != null ? mParserFactory.parseData(mData) : mData;
        }
        return mConnectStatus == CONNECT_SUCCESS;
    }

    private String buildUrl() throws IOException {
        if (mParams == null || mParams.isEmpty()) {
            return mUrl;
        }
        StringBuilder sb = new StringBuilder(mUrl).append(mUrl.indexOf('?') < 0 ? '?' : '&');
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        return sb.substring(0, sb.length() - 1);
    }

    private static String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
