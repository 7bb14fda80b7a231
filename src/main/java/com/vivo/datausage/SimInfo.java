package com.vivo.datausage;

import android.text.TextUtils;

/**
 * @hide
 */
public class SimInfo {
    public interface SimInfoChangeListener {
        public void onChange();
    }
    //is SIM inserted or not
    public boolean mSimState = false;
    /**
     * Display name of the sim.
     */
    public String mDisplayName = "";
    /**
     * The number emitted by the sim
     */
    public String mNumber = "";
    /**
     * How the number is displayed to the user. Refer to <code>DISPLAY_NUMBER_*</code>
     */
    public int mDispalyNumberFormat = -1;
    /**
     * A highlight color to use in displaying information about this sim.
     */
    public int mColor;
    /**
     * Reference to the SIM slot of this sim.
     */
    public int mSlot = -1;
    // background resource of the SIM icon
    public int mSimBackgroundRes = -1;

    /**
     * Subscription id of this sim.
     */
    public long mSimId;

    public String mICCId;

    public SimInfo(long simId, int slot, String iccId, String name, String number, int displayNumberFormat,
                   int color, int simBackgroundRes ) {
        mSimId = simId;
        mSlot = slot;
        mICCId = iccId;
        mDisplayName = name;
        mNumber = number;
        mDispalyNumberFormat = displayNumberFormat;
        mColor = color;
        mSimBackgroundRes = simBackgroundRes;
     }

    /**
     * The -1 SIM id together with the default slot -1 marks a placeholder with no SIM.
     */
    public SimInfo() {
        mSimId = -1L;
    }

    /**
     * mICCId, mDispalyNumberFormat and mSimBackgroundRes are not compared. For name and number,
     * null and "" count as the same value.
     */
    public boolean isSimInfoChange(SimInfo info) {
        return mSimState != info.mSimState
                || mSimId != info.mSimId
                || mColor != info.mColor
                || mSlot != info.mSlot
                || (TextUtils.isEmpty(info.mDisplayName) ?
                !TextUtils.isEmpty(mDisplayName) : (TextUtils.isEmpty(mDisplayName) || !mDisplayName.equals(info.mDisplayName)))
                || (TextUtils.isEmpty(info.mNumber) ?
                !TextUtils.isEmpty(mNumber) : (TextUtils.isEmpty(mNumber) || !mNumber.equals(info.mNumber)));
    }

    /**
     * Equality is value-based through isSimInfoChange, and hashCode uses the same fields.
     * Both List.contains and hash-based collections find a matching entry.
     */
    @Override
    public boolean equals(Object oj) {
        boolean res = (this == null && oj == null)
                || (this != null && oj != null && oj instanceof SimInfo && (this == oj || !isSimInfoChange(((SimInfo) oj))));
        return res;
    }

    @Override
    public int hashCode() {
        int result = mSimState ? 1 : 0;
        result = 31 * result + (int) (mSimId ^ (mSimId >>> 32));
        result = 31 * result + mColor;
        result = 31 * result + mSlot;
        result = 31 * result + (TextUtils.isEmpty(mDisplayName) ? 0 : mDisplayName.hashCode());
        result = 31 * result + (TextUtils.isEmpty(mNumber) ? 0 : mNumber.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /*
    * constant of SIM slot
    */
    public static final int SIM_SLOT_1 = 0;
    public static final int SIM_SLOT_2 = 1;
    /**
     * Has the same value as DISPLAY_NUMBER_FIRST.
     */
    public static final int DISLPAY_NUMBER_DEFAULT = 1;
    public static final int DISPLAY_NUMBER_FIRST = 1;
    public static final int DISPLAY_NUMBER_LAST = 2;
    /**
     * Don't display the phone number.
     */
    public static final int DISPALY_NUMBER_NONE = 0;
    public static final String DISPLAY_NUMBER_FORMAT = "display_number_format";


}
