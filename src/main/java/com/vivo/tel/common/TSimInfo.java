/*
 * Plain holder for one SIM's details, filled in by callers through public fields and printed for
 * logs by toString.
 */
package com.vivo.tel.common;

import android.text.TextUtils;

public class TSimInfo {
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
    public String mOperatorName;
    public int mSimBackgroundDarkRes;
    public int mSimBackgroundLightRes;
    public int mWapPush;

    String tostr;

    /**
     * Strings start empty rather than null, while mSlot, mSimBackgroundRes and mWapPush start at
     * -1, so an unset value differs from slot 0 or resource 0.
     */
    public TSimInfo(){
        mSimId = 0;
        mICCId = "";
        mDisplayName = "";
        mNameSource = 0;
        mNumber = "";
        mDispalyNumberFormat = 0;
        mColor = 0;
        mDataRoaming = 0;
        mSlot = -1;
        mSimBackgroundRes = -1;
        mOperator = "";
        mOperatorName = "";
        mSimBackgroundDarkRes = 0;
        mSimBackgroundLightRes = 0;
        mWapPush = -1;
    }

    @Override
    public String toString() {
        if (tostr == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("vvvvvvvvvvvvvvvv TSimInfo is:");
            sb.append("\nTSimInfo.mSimId:                " + mSimId);
            sb.append("\nTSimInfo.mICCId:                ");
            if (TextUtils.isEmpty(mICCId)) {
                sb.append("null");
            } else {
                sb.append(mICCId);
            }
            sb.append("\nTSimInfo.mDisplayName:          ");
            if (TextUtils.isEmpty(mDisplayName)) {
                sb.append("null");
            } else {
                sb.append(mDisplayName);
            }
            sb.append("\nTSimInfo.mNameSource:           " + mNameSource);
            sb.append("\nTSimInfo.mNumber:               ");
            if (TextUtils.isEmpty(mNumber)) {
                sb.append("null");
            } else {
                sb.append(mNumber);
            }
            sb.append("\nTSimInfo.mDispalyNumberFormat:  " + mDispalyNumberFormat);
            sb.append("\nTSimInfo.mColor:                " + mColor);
            sb.append("\nTSimInfo.mSlot:                 " + mSlot);
            sb.append("\nTSimInfo.mOperator:     " + mOperator);
            sb.append("\nTSimInfo.mOperatorName:     " + mOperatorName);
            tostr = sb.toString();
        }
        return tostr;
    }
}
