/*
 * Service connection that, once bound, asks the log analysis service for a diagnosis of
 * "/sdcard/sda", keeps the returned string, and unbinds. The result is stored in a static field,
 * so every instance shares it and getPath returns the last stored value. A null interface or a
 * failed call leaves that value unchanged. The constructor is private, so instances can only be
 * created inside this class.
 */
package com.vivo.clounddiagnosis;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evmerel.iqoo.logsystem.las.ILogAnalysisService;
import com.vivo.sda.utils.LogUtils;

public class Connector implements ServiceConnection{
    ILogAnalysisService sdaManager;
    private String TAG = "111111";
    /**
     * Shared across all instances; null until a call to getDiagnoseInfo has returned.
     */
    private static String path=null;
    private Context context;

    private Connector(Context context) {
        this.context = context;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtils.d(TAG, "SdaService onServiceConnected");
        sdaManager = ILogAnalysisService.Stub.asInterface(service);
        if (sdaManager == null) {
            context.unbindService(this);
        } else {
            try {
                path = sdaManager.getDiagnoseInfo("/sdcard/sda");
                LogUtils.d(TAG, "path is " + path);
            } catch (Exception e) {
                LogUtils.e(TAG, "Get path failed!", e);
            } finally {
                // Runs in finally so the binding is released even when the service call throws.
                context.unbindService(this);
            }
            LogUtils.d(TAG, "SdaService data collect done.");

        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtils.d(TAG, "SdaService onServiceDisconnected");
    }

    public String getPath() {
        // Requires an earlier successful query; while path is null the toString call throws
        // NullPointerException.
        return path.toString();
    }
}
