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
        destObj.mColor = intField(sourceObj, "mColor", destObj.mColor);
        destObj.mDispalyNumberFormat = intField(sourceObj, "mDispalyNumberFormat", destObj.mDispalyNumberFormat);
        destObj.mICCId = stringField(sourceObj, "mICCId");
        destObj.mNumber = stringField(sourceObj, "mNumber");
        destObj.mSimBackgroundRes = intField(sourceObj, "mSimBackgroundRes", destObj.mSimBackgroundRes);
        Object simId = ReflectUtils.getFieldValue(sourceObj.getClass(), sourceObj, "mSimId");
        destObj.mSimId = simId == null ? destObj.mSimId : ((Number) simId).longValue();
        destObj.mSlot = intField(sourceObj, "mSlot", destObj.mSlot);
        destObj.mDisplayName = stringField(sourceObj, "mDisplayName");
    }

    private static int intField(Object sourceObj, String name, int def) {
        Object value = ReflectUtils.getFieldValue(sourceObj.getClass(), sourceObj, name);
        return value == null ? def : ((Number) value).intValue();
    }

    private static String stringField(Object sourceObj, String name) {
        Object value = ReflectUtils.getFieldValue(sourceObj.getClass(), sourceObj, name);
        return value == null ? "" : (String) value;
    }
}
