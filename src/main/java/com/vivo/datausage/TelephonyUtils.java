package com.vivo.datausage;

import com.vivo.tel.common.ReflectUtils;

/**
 * Helpers for the platform's SIM records that this package copies into its own SimInfo.
 */
public class TelephonyUtils {

    private TelephonyUtils() {
    }

    /**
     * Copies one MTK Telephony.SIMInfo entry, reached by reflection, the way
     * SIMInfoCache.copySimInfoQcom copies the vendor SimInfo. Fields are read by the same names,
     * including the spelling "mDispalyNumberFormat". A missing or null number field leaves dest's
     * default; a missing or null string becomes "" so that equality checks and display code never
     * see null.
     */
    public static void copySimInfo(SimInfo destObj, Object sourceObj) {
        Class<?> cls = sourceObj.getClass();
        Object value = ReflectUtils.getFieldValue(cls, sourceObj, "mColor");
        if (value != null) {
            destObj.mColor = ((Number) value).intValue();
        }
        value = ReflectUtils.getFieldValue(cls, sourceObj, "mDispalyNumberFormat");
        if (value != null) {
            destObj.mDispalyNumberFormat = ((Number) value).intValue();
        }
        value = ReflectUtils.getFieldValue(cls, sourceObj, "mICCId");
        destObj.mICCId = (value == null) ? "" : (String) value;
        value = ReflectUtils.getFieldValue(cls, sourceObj, "mNumber");
        destObj.mNumber = (value == null) ? "" : (String) value;
        value = ReflectUtils.getFieldValue(cls, sourceObj, "mSimBackgroundRes");
        if (value != null) {
            destObj.mSimBackgroundRes = ((Number) value).intValue();
        }
        value = ReflectUtils.getFieldValue(cls, sourceObj, "mSimId");
        if (value != null) {
            destObj.mSimId = ((Number) value).longValue();
        }
        value = ReflectUtils.getFieldValue(cls, sourceObj, "mSlot");
        if (value != null) {
            destObj.mSlot = ((Number) value).intValue();
        }
        value = ReflectUtils.getFieldValue(cls, sourceObj, "mDisplayName");
        destObj.mDisplayName = (value == null) ? "" : (String) value;
    }
}
