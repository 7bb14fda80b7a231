/*
 * Resolves mobile subscriber ids, SIM operators and all-mobile NetworkTemplate objects for
 * data-usage accounting. Each method picks its telephony call by chipset platform prefix ("MTK" or
 * "QCOM") and SDK level, both read once into static fields. On older MTK builds it calls vendor
 * methods through reflection, and those helpers return null on any reflection failure. When the
 * platform matches neither prefix, the subscriber-id and template methods return null.
 */
package com.vivo.datausage;

import android.content.Context;
import android.net.NetworkTemplate;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;

import com.mediatek.telephony.TelephonyManagerEx;
import com.vivo.sda.utils.LogUtils;
import com.vivo.tel.common.TelManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NetworkTelephony {
    public static final int MATCH_MOBILE_ALL = 1;
    private static String TAG = "MTK NetworkTelephony";
    /**
     * Captured once at class initialization. Every branch below compares against this value and
     * platform, so property changes at runtime are not seen.
     */
    static final int sdkVersion = Build.VERSION.SDK_INT;
    static String platform = SystemProperties.get("ro.vivo.product.platform");

    /**
     * When this system property is set, its value replaces the real id returned by
     * getActiveSubscriberId.
     */
    private static final String TEST_SUBSCRIBER_PROP = "test.subscriberid";

    /**
     * The framework builder is used for MTK above KITKAT_WATCH and for QCOM. Older MTK uses
     * buildTemplateMobileAllGemini only for ids longer than three characters. For example, a
     * three-character id yields null, while a fifteen-digit id yields a template.
     */
    public static NetworkTemplate buildTemplateMobileAll(String subscriberId, long simId) {
        if (platform.startsWith("MTK")) {
            if (sdkVersion > Build.VERSION_CODES.KITKAT_WATCH) {
                return NetworkTemplate.buildTemplateMobileAll(subscriberId);
            } else {
                if (subscriberId == null || subscriberId.length() <= 3) {
                    // Short or missing subscriber id: only logged, no template is returned
                    log("subscriberId---get correct template:" + subscriberId + "---"
                            + buildTemplateMobileAllGemini(subscriberId, simId));
                } else {
                    log("subscriberId---get correct template:" + subscriberId + "---"
                            + buildTemplateMobileAllGemini(subscriberId, simId));
                    return buildTemplateMobileAllGemini(subscriberId, simId);
                }
            }
        } else if (platform.startsWith("QCOM")) {
            return NetworkTemplate.buildTemplateMobileAll(subscriberId);
        }
        // Reached for unknown platforms and for null or short ids on older MTK.
        return null;
    }

    /**
     * MTK below KITKAT uses the reflective helper, and KITKAT or KITKAT_WATCH uses
     * TelephonyManagerEx. Newer MTK maps the slot to an id with ctx before asking TelManager. QCOM
     * uses MSimTelephonyManager up to KITKAT_WATCH and getSubIdBySlot afterwards.
     */
    public static String getSubscriberId(Context ctx, int slotId) {
        String geminiSubId = null;
        if (platform.startsWith("MTK")) {
            if (sdkVersion < android.os.Build.VERSION_CODES.KITKAT) {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                geminiSubId = getSubscriberIdGemini(slotId);
                log("getSubscriberId geminiSubId:" + geminiSubId + " slotId:" + slotId);
            } else if (sdkVersion <= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                geminiSubId = TelephonyManagerEx.getDefault().getSubscriberId(slotId);
                log("getSubscriberId geminiSubId:" + geminiSubId + " slotId:" + slotId);
            } else {
                geminiSubId = TelManager.getDefault().getSubscriberId(ctx,getSimIdBySlot(ctx, slotId));
            }
        } else if (platform.startsWith("QCOM")) {
            if (sdkVersion <= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                geminiSubId = MSimTelephonyManager.getDefault().getSubscriberId(slotId);
                log("getSubscriberId geminiSubId:" + geminiSubId + " slotId:" + slotId);
            } else {
                geminiSubId = TelManager.getDefault().getSubscriberId(ctx,getSubIdBySlot(slotId));
                log("getSubscriberId geminiSubId:" + geminiSubId + " slotId:" + slotId);
            }
        }

        return geminiSubId;
    }

    /**
     * The long returned here is passed straight into TelManager.getSubscriberId by the method
     * above.
     */
    public static long getSimIdBySlot(Context ctx, int slotId) {
        return TelManager.getDefault().getSimIdBySlot(ctx,slotId);
    }

    /**
     * Looks up getSubscriberIdGemini(int) on the runtime class of the default TelephonyManager.
     * getDeclaredMethod finds only methods declared on that exact class, not inherited ones. Each
     * failure is printed and logged, and null is returned.
     */
    public static String getSubscriberIdGemini(int slotId) {
        String subscriberId = null;
        try {
            Method getSubscriberIdGemini = TelephonyManager.getDefault().getClass()
                .getDeclaredMethod("getSubscriberIdGemini", int.class);

            // InvocationTargetException below wraps any exception thrown inside the invoked method
            // itself.
            subscriberId = (String) getSubscriberIdGemini.invoke(
                TelephonyManager.getDefault(), slotId);

        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
            LogUtils.e(TAG, "getLine1NumberForSubscriber reflect error");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "getLine1NumberForSubscriber reflect error");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "getLine1NumberForSubscriber reflect error");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "getLine1NumberForSubscriber reflect error");
        }
        return subscriberId;
    }

    /**
     * Uses the same TelManager slot mapping as getSimIdBySlot, but passes a null Context.
     */
    public static long getSubIdBySlot(int slotId) {
        return TelManager.getDefault().getSimIdBySlot(null,slotId);
    }

    /**
     * Reflective getSubscriberId(long) lookup. Any reflection failure leaves the result null.
     */
    public static String getSubscriberId(long simId) {
        String subnumber = null;
        try {
            Method getSubscriberId = TelephonyManager.getDefault().getClass()
                    .getDeclaredMethod("getSubscriberId", long.class);

            subnumber = (String) getSubscriberId.invoke(TelephonyManager.getDefault(), simId);

        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
            LogUtils.e(TAG, "getSubIdBySlot reflect error");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "getSubIdBySlot reflect error");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "getSubIdBySlot reflect error");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "getSubIdBySlot reflect error");
        }
        return subnumber;
    }

    /**
     * The first two MTK branches do the same thing. In effect, KITKAT and KITKAT_WATCH read slot 0
     * through TelephonyManagerEx, and every other MTK level reads the default TelephonyManager.
     */
    public static String getActiveSubscriberId(Context ctx) {
        String actualSubscriberId = null;
        String subscreberId = null;
        if (platform.startsWith("MTK")) {
            if (sdkVersion < Build.VERSION_CODES.KITKAT) {
                TelephonyManager tele = TelephonyManager.from(ctx);
                actualSubscriberId = tele.getSubscriberId();
                // With the test property unset, the actual id is the default and comes back
                // unchanged.
                subscreberId = SystemProperties.get(TEST_SUBSCRIBER_PROP, actualSubscriberId);
                log("getActiveSubscriberId subscreberId:" + subscreberId);
            } else if (sdkVersion != Build.VERSION_CODES.KITKAT && sdkVersion != Build.VERSION_CODES.KITKAT_WATCH) {
                TelephonyManager tele = TelephonyManager.from(ctx);
                actualSubscriberId = tele.getSubscriberId();
                subscreberId = SystemProperties.get(TEST_SUBSCRIBER_PROP, actualSubscriberId);
                log("getActiveSubscriberId subscreberId:" + subscreberId);
            } else {
                actualSubscriberId = TelephonyManagerEx.getDefault().getSubscriberId(0);
                subscreberId = SystemProperties.get(TEST_SUBSCRIBER_PROP, actualSubscriberId);
                log("getActiveSubscriberId subscreberId:" + subscreberId);
            }
        } else if (platform.startsWith("QCOM")) {
            TelephonyManager tele = TelephonyManager.from(ctx);
            actualSubscriberId = tele.getSubscriberId();
            subscreberId = SystemProperties.get(TEST_SUBSCRIBER_PROP, actualSubscriberId);
            log("getActiveSubscriberId subscreberId:" + subscreberId);
        }
        return subscreberId;
    }

    /**
     * Always goes through TelephonyManagerEx, whatever the platform or SDK level.
     */
    public static String getSimOperator(Context ctx, int slotId) {
        String simOperator = TelephonyManagerEx.getDefault().getSimOperator(slotId);
        log("getSimOperator simOperator:" + simOperator + " slot:" + slotId);
        return simOperator;
    }

    /**
     * The local platform variable shadows the static field and holds ro.build.product instead.
     * Integer.valueOf throws NumberFormatException if the SDK string is not numeric.
     */
    public static String getInterface() {
        int version = Integer.valueOf(android.os.Build.VERSION.SDK);
        String platform = SystemProperties.get("ro.build.product", "");
        log("getInterface version:" + version + " platform:" + platform);
        // Up to JELLY_BEAN the name is always "ccmni". Above it, only the product "bbk89_cmcc_jb2"
        // gets "cc2mni".
        if (version <= Build.VERSION_CODES.JELLY_BEAN) {
            return "ccmni";
        } else {
            if ("bbk89_cmcc_jb2".equals(platform)) {
                return "cc2mni";
            } else {
                return "ccmni";
            }
        }
    }

    private static void log(String string) {
        LogUtils.d(TAG, string);
    }

    /**
     * Builds the template directly with match rule 1, the same value as MATCH_MOBILE_ALL, and a
     * null third argument. The simId parameter is not passed on.
     */
    public static NetworkTemplate buildTemplateMobileAllGemini(String subscriberId, long simId) {
        return new NetworkTemplate(1, subscriberId, null);
    }

    public static boolean isOnAirplaneMode(Context context) {
        // Reads the global airplane key through Settings.System with default 0, so a missing
        // setting counts as off and only the value 1 counts as on.
        boolean isOnAirplaneMode = (Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1);
        log("current isOnAirplaneMode:" + isOnAirplaneMode);
        return isOnAirplaneMode;
    }

}
