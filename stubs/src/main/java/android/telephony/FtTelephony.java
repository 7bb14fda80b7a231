/*
 * Stand-in for the vendor framework's android.telephony.FtTelephony, the per-slot telephony
 * interface. On the vendor's phone the platform's own class is used; here each call hands on to
 * the platform's TelephonyManager and SubscriptionManager.
 */
package android.telephony;

import android.content.Context;

public class FtTelephony {

    private final TelephonyManager mTelephonyManager;
    private final SubscriptionManager mSubscriptionManager;

    FtTelephony(Context context) {
        mTelephonyManager = context.getSystemService(TelephonyManager.class);
        mSubscriptionManager = SubscriptionManager.from(context);
    }

    public String getImei(int slot) {
        return mTelephonyManager.getImei(slot);
    }

    /** The subscription id in the slot, or SubscriptionManager.INVALID_SUBSCRIPTION_ID. */
    public int getSubIdBySlot(int slot) {
        return SubscriptionManager.getSubscriptionId(slot);
    }

    /** The active subscription in the slot, or null when it has none. */
    public FtSubInfo getSubInfoBySlot(int slot) {
        SubscriptionInfo info = mSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slot);
        if (info == null) {
            return null;
        }
        FtSubInfo subInfo = new FtSubInfo();
        subInfo.mIccId = info.getIccId();
        return subInfo;
    }

    public boolean setPreferredNetworkType(int subId, int networkType) {
        return mTelephonyManager.setPreferredNetworkType(subId, networkType);
    }
}
