/*
 * Stand-in for the vendor framework's com.vivo.telphony.SimInfo, the record of one inserted SIM
 * that VivoSimCard hands out. On the vendor's phone the platform's own class is used; here the
 * record is filled from the platform's SubscriptionInfo.
 */
package com.vivo.telphony;

import android.telephony.SubscriptionInfo;

public class SimInfo {
    public long mSimId;
    public String mICCId;
    public String mDisplayName;
    public int mNameSource;
    public String mNumber;
    public int mDispalyNumberFormat;
    public int mColor;
    public int mDataRoaming;
    public int mSlot;
    public int mSimBackgroundRes;
    public String mOperator;

    /**
     * Null for no subscription. The platform has no display-number format or background resource
     * for a SIM, so those stay 0.
     */
    static SimInfo from(SubscriptionInfo info) {
        if (info == null) {
            return null;
        }
        SimInfo sim = new SimInfo();
        sim.mSimId = info.getSubscriptionId();
        sim.mICCId = info.getIccId();
        sim.mDisplayName = info.getDisplayName() == null ? null : info.getDisplayName().toString();
        sim.mNameSource = info.getDisplayNameSource();
        sim.mNumber = info.getNumber();
        sim.mColor = info.getIconTint();
        sim.mDataRoaming = info.getDataRoaming();
        sim.mSlot = info.getSimSlotIndex();
        sim.mOperator = info.getMccString() == null ? null : info.getMccString() + info.getMncString();
        return sim;
    }
}
