/*
 * Runs a network request through the inherited task, adds device fields to each request, and keeps
 * a failure tally. Both entry points first register the task itself, so the inherited code can
 * call onAppendRequestInfo to add parameters. After a background run, a tally shared by all
 * instances counts runs with no parsed result and writes a stored flag. This only happens when
 * setIsShowNetCheckTips was called and the connection type is 2. The connect path instead passes
 * data, status and HTTP code to an optional listener.
 */
package com.vivo.doctors.netcheck;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.vivo.libs.net.NetConnectClient;
import com.vivo.libs.net.NetConnectTask;
import com.vivo.libs.net.NetUtils;
import com.vivo.libs.net.ParserFactory;

import java.util.HashMap;

public class ConnectTask extends NetConnectTask implements NetConnectClient.AppendInfo {
    public static final String APPSTORE_NAME = "com.evmerel.appstore";
    private static final String TAG = "AppStore.ConnectTask";
    private static final int TOTAL_TIMES = 3;
    /**
     * Static, so failures from every instance add to one count, which goes back to 0 whenever the
     * flag is written.
     */
    private static int mErrorTimes = 0;
    private boolean mIsShowNetCheckTips = false;
    private NetCheckResponseListener mNetCheckListener;

    public interface NetCheckResponseListener {
        void onResponse(String data, int connectStatus, int httpCode);
    }

    public ConnectTask(Context context, String strUrl) {
        super(context, strUrl);
    }

    public ConnectTask(Context context, String strUrl, HashMap<String, String> params, int connectType) {
        super(context, strUrl, params, connectType);
    }

    public ConnectTask(Context context, NetConnectTask.NetDataParseListener parseListener, ParserFactory parserFactory, String strUrl, HashMap<String, String> params) {
        super(context, parseListener, parserFactory, strUrl, params);
    }

    /**
     * This is a one-way switch; without it networkCheck returns without doing anything.
     */
    public void setIsShowNetCheckTips() {
        this.mIsShowNetCheckTips = true;
    }

    public void setNetCheckResponse(NetCheckResponseListener netCheckResponse) {
        this.mNetCheckListener = netCheckResponse;
    }

    protected void onPostExecute(Boolean response) {
        super.onPostExecute(response);
        networkCheck();
    }

    /**
     * Trace from 0: three runs with no parsed result raise the tally to 3, and the fourth stores
     * true and resets it. A parsed result with status 300 resets the tally and stores false, while
     * any other status leaves both unchanged.
     */
    private void networkCheck() {
        if (this.mIsShowNetCheckTips && NetUtils.getConnectionType(this.mContext) == 2) {
            Object parseObj = getParsedObj();
            int connectStatus = getConnectStatus();
            // The logged value is true when nothing was parsed.
            boolean networkChecked = parseObj == null;
            LogUtility.d(TAG, "mConnectStatus " + connectStatus + " mParsedObj " + networkChecked + " mErrorTimes " + mErrorTimes);
            if (parseObj != null) {
                if (connectStatus == 300) {
                    mErrorTimes = 0;
                    SharePreferenceManager.getInstance().putBoolean("com.evmerel.appstore.spkey.CHECK_NETWORK_KEY", false);
                }
            } else if (parseObj == null) {
                if (mErrorTimes < TOTAL_TIMES) {
                    mErrorTimes++;
                } else {
                    mErrorTimes = 0;
                    SharePreferenceManager.getInstance().putBoolean("com.evmerel.appstore.spkey.CHECK_NETWORK_KEY", true);
                }
            }
        }
    }

    protected Boolean doInBackground(Void... voids) {
        setAppendInfo(this);
        return super.doInBackground(voids);
    }

    public void connect() {
        setAppendInfo(this);
        super.connect();
        if (this.mNetCheckListener != null) {
            // This runs after super.connect returns, so the getters report that request's outcome.
            this.mNetCheckListener.onResponse(getData(), getConnectStatus(), getHttpCode());
        }
    }

    /**
     * Writes a fixed imei string, the device model, milliseconds since boot, cs as 0, an empty e
     * and the SDK level as av.
     */
    private void appendGreneralInfomation(HashMap<String, String> paramsHashMap) {
        if (paramsHashMap == null) {
            paramsHashMap = new HashMap();
        }
        String imei = "012345678987654";
        long currentTime = SystemClock.elapsedRealtime();
        String model = Build.MODEL;
        String conuntry = "";
        int versionCode = Build.VERSION.SDK_INT;
        paramsHashMap.put("imei", imei);
        paramsHashMap.put("model", model);
        paramsHashMap.put("elapsedtime", String.valueOf(currentTime));
        paramsHashMap.put("cs", String.valueOf(0));
        paramsHashMap.put("e", conuntry);
        paramsHashMap.put("av", String.valueOf(versionCode));
    }

    public void onAppendRequestInfo(HashMap<String, String> params) {
        appendGreneralInfomation(params);
    }
}
