/*
 * Reads device identity and state, and handles dotted version strings, for the update query. The
 * version helpers strip prefixes, compare strings part by part and check a version against a list.
 * composeVersionString joins the model, customisation, hardware and software versions with
 * underscores. The remaining getters read system properties, Settings.System keys, connectivity
 * state and a sysfs file. Each returns a string fallback instead of throwing: "0", "null", "" or a
 * property default.
 */
package com.evmerel.updater;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.FileUtils;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class VersionUtils {
    /**
     * The literal four-letter word "null", sent as a value when a setting or network type is
     * absent; it is not a Java null.
     */
    private static final String DEFAULT_VALUE_STRING = "null";
    public static final String PROP_BRANCH_VERSION = "ro.hardware.bbk";
    public static final String PROP_CUSTOMIZE = "persist.vivo.product.cust";
    public static final String PROP_CUSTOMIZE_RO = "ro.product.customize.bbk";
    public static final String PROP_HBOOT_VERSION = "ro.bootloader";
    public static final String PROP_MODEL = "ro.product.model.bbk";
    public static final String PROP_MODEL_NOR = "ro.product.model";
    public static final String PROP_RADIO_VERSION = "gsm.version.baseband";
    public static final String PROP_TEST = "ro.bbk.updater.test";
    public static final String PROP_VERSION = "ro.build.version.bbk";

    /**
     * Splits on dots and returns the difference of the first pair of unequal parts, so "1.2.10" vs
     * "1.2.9" gives 10 - 9 = 1 (newer first). When one version is a prefix of the other, the part
     * counts decide: "1.2" vs "1.2.0" gives 2 - 3 = -1. An unequal part that is not an integer
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static int compare(String v1, String v2) {
        if (v1.equals(v2)) {
            return 0;
        }
        String[] list1 = v1.split("\\.");
        String[] list2 = v2.split("\\.");
        int len = Math.min(list1.length, list2.length);
        for (int i = 0; i < len; i++) {
            if (!list1[i].equals(list2[i])) {
                return Integer.parseInt(list1[i]) - Integer.parseInt(list2[i]);
            }
        }
        return list1.length - list2.length;
    }

    /**
     * Exact string match only, so "1.2" does not fit "1.2.0".
     */
    public static boolean fit(String[] versions, String v) {
        for (String version : versions) {
            if (version.equals(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Trims, then drops every character before the first digit, for example "V1.5" becomes "1.5".
     * A string without digits becomes "".
     */
    public static String format(String version) {
        char[] array = version.trim().toCharArray();
        int len = array.length;
        int index = 0;
        while (index < len && !isDigit(array[index])) {
            index++;
        }
        return version.trim().substring(index);
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Formats the array in place and returns the same array, not a copy.
     */
    public static String[] format(String[] array) {
        if (array == null) {
            return null;
        }
        for (int i = 0; i < array.length; i++) {
            array[i] = format(array[i]);
        }
        return array;
    }

    public static String composeVersionString() {
        String ret;
        // The two named models use PROP_MODEL_NOR as the first segment, matching how HttpUtils
        // fills their model field.
        if (SystemProperties.get(PROP_MODEL).equals("PD1209") || SystemProperties.get(PROP_MODEL).equals("PD1124T")) {
            ret = SystemProperties.get(PROP_MODEL_NOR) + "_";
        } else {
            ret = SystemProperties.get(PROP_MODEL) + "_";
        }
        // Produces model_customize_hardware_soft, for example "X_N_A_1.5" for model X,
        // customisation N, hardware A and software 1.5.
        return ((ret + getCustomize() + "_") + getHardwareVersion() + "_") + getSoftVersion();
    }

    public static String getHardwareVersion() {
        // A non-empty PROP_TEST value takes precedence; otherwise PROP_BRANCH_VERSION is used,
        // defaulting to "A".
        String prop = SystemProperties.get(PROP_TEST, "");
        if (TextUtils.isEmpty(prop)) {
            return SystemProperties.get(PROP_BRANCH_VERSION, "A");
        }
        return prop;
    }

    public static String getCustomize() {
        // "55" is both the default and the trigger for falling back, so an unset value or a stored
        // "55" both lead to PROP_CUSTOMIZE_RO, defaulting to "N".
        String customize = SystemProperties.get(PROP_CUSTOMIZE, "55");
        if (customize.equals("55")) {
            return SystemProperties.get(PROP_CUSTOMIZE_RO, "N");
        }
        return customize;
    }

    public static String getSoftVersion() {
        // Keeps only the text after the last underscore and strips its non-digit prefix, for
        // example "A_B_V2.0" becomes "2.0". An unset property yields "".
        String[] list = SystemProperties.get(PROP_VERSION).split("\\_");
        return format(list[list.length - 1]);
    }

    public static String getHbootVersion() {
        String hbootVer = SystemProperties.get(PROP_HBOOT_VERSION);
        // An unreported bootloader ("unknown") maps to "1.1.0", the same fallback used by
        // HttpUtils.
        return (hbootVer == null || hbootVer.equals("unknown")) ? "1.1.0" : hbootVer;
    }

    public static String getElapsedTime() {
        return String.valueOf(SystemClock.elapsedRealtime());
    }

    public static String getSim1InsertTime(Context context) {
        long time = 0;
        try {
            // getLong throws when the key is missing, which the catch turns into 0. A stored 0
            // also gives 0; any other value is subtracted from the current elapsedRealtime.
            long st1 = Settings.System.getLong(context.getContentResolver(), "st1");
            if (st1 == 0) {
                time = 0;
            } else {
                time = SystemClock.elapsedRealtime() - st1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            time = 0;
        }
        return String.valueOf(time);
    }

    public static String getSim2InsertTime(Context context) {
        long time = 0;
        try {
            // Same rule as the first slot: a missing key, a stored 0 or an error gives "0",
            // otherwise the time since the stored value.
            long st2 = Settings.System.getLong(context.getContentResolver(), "st2");
            if (st2 == 0) {
                time = 0;
            } else {
                time = SystemClock.elapsedRealtime() - st2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(time);
    }

    public static String getSimInsertNum(Context context) {
        int num = 0;
        try {
            // A missing key throws and leaves the count at 0.
            num = Settings.System.getInt(context.getContentResolver(), "sf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(num);
    }

    public static String getSim1OperatorName(Context context) {
        try {
            // A missing key returns null from getString and is sent as "null".
            String temp = Settings.System.getString(context.getContentResolver(), "sn1");
            if (temp != null) {
                return temp;
            }
            return DEFAULT_VALUE_STRING;
        } catch (Exception e) {
            e.printStackTrace();
            return DEFAULT_VALUE_STRING;
        }
    }

    public static String getSim2OperatorName(Context context) {
        try {
            String temp = Settings.System.getString(context.getContentResolver(), "sn2");
            if (temp != null) {
                return temp;
            }
            return DEFAULT_VALUE_STRING;
        } catch (Exception e) {
            e.printStackTrace();
            return DEFAULT_VALUE_STRING;
        }
    }

    public static String getConnectionType(Context context) {
        String str;
        // Reports "null" when there is no active network or it is not CONNECTED.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (info == null) {
            return DEFAULT_VALUE_STRING;
        }
        if (info.getState() != NetworkInfo.State.CONNECTED) {
            return DEFAULT_VALUE_STRING;
        }
        switch (info.getType()) {
            // Type 0 is ConnectivityManager.TYPE_MOBILE: the extra info (for a mobile connection,
            // usually its APN) joined to the subtype name with an underscore. Type 1 is TYPE_WIFI
            // and reports its type name; every other type gives "null".
            case 0:
                str = info.getExtraInfo() + "_" + info.getSubtypeName();
                break;
            case 1:
                str = info.getTypeName();
                break;
            default:
                str = DEFAULT_VALUE_STRING;
                break;
        }
        return str;
    }

    public static String getSim1NetState(Context context) {
        int state = 0;
        try {
            // A missing key throws and the state stays 0.
            state = Settings.System.getInt(context.getContentResolver(), "net_state_class_1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(state);
    }

    public static String getSim2NetState(Context context) {
        int state = 0;
        try {
            state = Settings.System.getInt(context.getContentResolver(), "net_state_class_2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(state);
    }

    public static String getSim1Type(Context context) {
        try {
            // getString returns null for a missing key, mapped to "null" like the operator-name
            // getters.
            String type = Settings.System.getString(context.getContentResolver(), "sim_type_1");
            if (type != null) {
                return type;
            }
            return DEFAULT_VALUE_STRING;
        } catch (Exception e) {
            e.printStackTrace();
            return DEFAULT_VALUE_STRING;
        }
    }

    public static String getSim2Type(Context context) {
        try {
            String type = Settings.System.getString(context.getContentResolver(), "sim_type_2");
            if (type != null) {
                return type;
            }
            return DEFAULT_VALUE_STRING;
        } catch (Exception e) {
            e.printStackTrace();
            return DEFAULT_VALUE_STRING;
        }
    }

    public static String getEmmcId() {
        String emmcId = "";
        try {
            // Reads and trims the whole sysfs cid file; if the read throws IOException the result
            // is "".
            emmcId = FileUtils.readTextFile(new File("/sys/block/mmcblk0/device/cid"), 0, null).trim();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return emmcId;
    }
}
