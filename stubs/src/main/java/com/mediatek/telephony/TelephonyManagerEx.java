/*
 * Stand-in for the MediaTek framework's com.mediatek.telephony.TelephonyManagerEx, the per-slot
 * telephony queries. On an MTK phone the platform's own class is used; here each call hands on to
 * the platform's TelephonyManager for the subscription in that slot (the application's, from
 * ActivityThread.currentApplication()), and answers null for a slot without subscription.
 */
package com.mediatek.telephony;

import android.app.ActivityThread;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public class TelephonyManagerEx {

    private static final TelephonyManagerEx sDefault = new TelephonyManagerEx();

    private TelephonyManagerEx() {
    }

    public static TelephonyManagerEx getDefault() {
        return sDefault;
    }

    /** The IMSI of the SIM in the slot. */
    public String getSubscriberId(int slotId) {
        TelephonyManager tm = forSlot(slotId);
        return tm == null ? null : tm.getSubscriberId();
    }

    /** The MCC+MNC of the SIM in the slot. */
    public String getSimOperator(int slotId) {
        TelephonyManager tm = forSlot(slotId);
        return tm == null ? null : tm.getSimOperator();
    }

    /** The platform's TelephonyManager for the subscription in the slot; null when it has none. */
    public static TelephonyManager forSlot(int slotId) {
        int subId = SubscriptionManager.getSubscriptionId(slotId);
        if (!SubscriptionManager.isValidSubscriptionId(subId)) {
            return null;
        }
        return ActivityThread.currentApplication().getSystemService(TelephonyManager.class)
                .createForSubscriptionId(subId);
    }
}
