/*
 * Stand-in for the old Qualcomm multi-SIM framework's android.telephony.MSimTelephonyManager, the
 * per-slot telephony queries. On such a phone the platform's own class is used; here each call
 * hands on to the platform's TelephonyManager for the subscription in that slot (found as the
 * MediaTek stand-in finds it), and answers null for a slot without subscription.
 */
package android.telephony;

import com.mediatek.telephony.TelephonyManagerEx;

public class MSimTelephonyManager {

    private static final MSimTelephonyManager sDefault = new MSimTelephonyManager();

    private MSimTelephonyManager() {
    }

    public static MSimTelephonyManager getDefault() {
        return sDefault;
    }

    /** The IMSI of the SIM in the slot. */
    public String getSubscriberId(int slotId) {
        TelephonyManager tm = forSlot(slotId);
        return tm == null ? null : tm.getSubscriberId();
    }

    /** The phone number of the SIM in the slot. */
    public String getLine1Number(int slotId) {
        TelephonyManager tm = forSlot(slotId);
        return tm == null ? null : tm.getLine1Number();
    }

    private static TelephonyManager forSlot(int slotId) {
        return TelephonyManagerEx.forSlot(slotId);
    }
}
