package com.vivo.datausage;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Keeps the SIM state of each slot, read from the platform, so that the active SIM cards can be
 * counted. SIMInfoCache refreshes it when a SIM changes state and, on QCOM, when airplane mode
 * changes.
 */
public class TelephonyConfig {
    private static TelephonyConfig sInstance;

    private Context mContext;
    /**
     * TelephonyManager.SIM_STATE_* of each slot, indexed by slot. Empty until init has run.
     */
    private int[] mSimStates = new int[0];
    private boolean mAirplaneMode;

    public static synchronized TelephonyConfig getInstance() {
        if (sInstance == null) {
            sInstance = new TelephonyConfig();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        updateSimStateQcom();
    }

    /**
     * Reads the SIM state of every slot again.
     */
    public synchronized void updateSimState() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int slotCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? tm.getActiveModemCount()
                : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getPhoneCount() : 1;
        int[] states = new int[slotCount];
        for (int slot = 0; slot < states.length; slot++) {
            states[slot] = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? tm.getSimState(slot) : tm.getSimState();
        }
        mSimStates = states;
    }

    /**
     * Same as updateSimState, and also reads airplane mode, which turns every SIM off.
     */
    public synchronized void updateSimStateQcom() {
        updateSimState();
        mAirplaneMode = NetworkTelephony.isOnAirplaneMode(mContext);
    }

    /**
     * The number of slots whose SIM was ready at the last update; 0 when airplane mode was on.
     * Before init this is 0.
     */
    public synchronized int getActiveSimCount() {
        if (mAirplaneMode) {
            return 0;
        }
        int count = 0;
        for (int state : mSimStates) {
            if (state == TelephonyManager.SIM_STATE_READY) {
                count++;
            }
        }
        return count;
    }
}
