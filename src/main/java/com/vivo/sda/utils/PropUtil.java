/*
 * Reads platform-identifying system properties once, at class initialisation, into public
 * constants. getPlatform can also be called to read the platform property afresh.
 */
package com.vivo.sda.utils;

import android.os.SystemProperties;

public class PropUtil {

    private static final String KEY_HARDWARE = "ro.boot.hardware";

    private static final String KEY_SOLUTION = "ro.vivo.product.solution";
    private static final String TAG = LogUtils.getTag(PropUtil.class);
    public static final boolean isMTK = isMtk();
    public static final boolean isQCOM = isQcom();
    public static final boolean isSAMSUNG = isSamSung();

    public static final String PLATFORM = getPlatform();

    private static boolean isMtk() {
        // An unset property falls back to "mtk" here and to "qcom" in isQcom, so with no hardware
        // property both isMTK and isQCOM are true. Any value containing "mt" in any case counts,
        // e.g. "MT1234".
        String hardware = SystemProperties.get(KEY_HARDWARE, "mtk");
        return hardware.toLowerCase().contains("mt");
    }

    private static boolean isQcom() {
        String hardware = SystemProperties.get(KEY_HARDWARE, "qcom");
        return hardware.toLowerCase().contains("qcom");
    }

    private static boolean isSamSung() {
        // Compares case-insensitively against the literal; an unset property reads "UNKNOWN" and
        // gives false.
        return SystemProperties.get(KEY_SOLUTION, "UNKNOWN").equalsIgnoreCase("SAMSUNG");
    }

    public static String getPlatform(){
        return SystemProperties.get("ro.vivo.product.platform", "unknown");
    }
}
