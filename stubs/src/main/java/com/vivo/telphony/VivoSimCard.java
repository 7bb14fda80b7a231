/*
 * Stand-in for the vendor framework's com.vivo.telphony.VivoSimCard, the static per-slot SIM
 * queries. On the vendor's phone the platform's own class is used; here each answer comes from
 * the platform's TelephonyManager and SubscriptionManager. Methods without a Context use the
 * application's, from ActivityThread.currentApplication().
 */
package com.vivo.telphony;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.mediatek.telephony.TelephonyManagerEx;

public class VivoSimCard {

    private VivoSimCard() {
    }

    private static TelephonyManager telephony() {
        return ActivityThread.currentApplication().getSystemService(TelephonyManager.class);
    }

    /** True when the device runs more than one modem (SIM slot) at a time. */
    public static boolean isMulSimCard() {
        return telephony().getActiveModemCount() > 1;
    }

    /** True when the slot holds a card, whatever its lock or load state. */
    public static boolean isSimInserted(int slot) {
        int state = telephony().getSimState(slot);
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /** The active subscription in the slot, or null when it has none. */
    public static SimInfo getSIMInfoBySlot(Context context, int slot) {
        return SimInfo.from(SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot));
    }

    /** The active subscription with this id, or null. */
    public static SimInfo getSimInfoBySimId(Context context, long simId) {
        return SimInfo.from(SubscriptionManager.from(context).getActiveSubscriptionInfo((int) simId));
    }

    /** The subscription id in the slot, or SubscriptionManager.INVALID_SUBSCRIPTION_ID. */
    public static long getSimIdBySlot(Context context, int slot) {
        return SubscriptionManager.getSubscriptionId(slot);
    }

    /** The slot of the subscription, or SubscriptionManager.INVALID_SIM_SLOT_INDEX. */
    public static int getSlotBySimId(Context context, long simId) {
        return SubscriptionManager.getSlotIndex((int) simId);
    }

    /** One of the TelephonyManager.SIM_STATE_* values. */
    public static int getSimStateBySlot(int slot) {
        return telephony().getSimState(slot);
    }

    /** False when the slot has no subscription, its service state is unknown or its radio is off. */
    public static boolean isRadioOn(int slot) {
        TelephonyManager tm = forSlot(slot);
        ServiceState state = tm == null ? null : tm.getServiceState();
        return state != null && state.getState() != ServiceState.STATE_POWER_OFF;
    }

    /** One of the TelephonyManager.CALL_STATE_* values; CALL_STATE_IDLE for a slot without subscription. */
    public static int getCallStateBySlot(int slot) {
        TelephonyManager tm = forSlot(slot);
        return tm == null ? TelephonyManager.CALL_STATE_IDLE : tm.getCallStateForSubscription();
    }

    /** The TelephonyManager of the slot's subscription, or null when the slot has none. */
    private static TelephonyManager forSlot(int slot) {
        return TelephonyManagerEx.forSlot(slot);
    }
}
