package com.vivo.uplog;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemProperties;
import android.support.v4.app.ActivityCompat;
import android.telecom.TelecomManager;
import android.telephony.FtTelephony;
import android.telephony.FtTelephonyAdapter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.vivo.sda.R;
import com.vivo.sda.diagnose.PcCheckActivity;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;
import java.lang.reflect.Method;

/**
 * Diagnosis checks that hand off to engineer-mode test screens, plus SIM and dialling helpers. The
 * static flag is shared by every check and caller. Each check resets it to 1, and its final value
 * goes to showResult: 1 means a test screen was started, -1 means none could be.
 */
public class EngineerModeTest {

    public static final String TAG = LogUtils.getTag(EngineerModeTest.class);

    public static int flag = 1;

    private static Object object = new Object();
    private static int SIM_STATE = 100;

    /**
     * Returns true only when com.vivo.fingerprintengineer is installed with versionCode 3 or
     * higher. A missing package or a null PackageManager gives false; for example, versionCode 2
     * gives false.
     */
    public static boolean hasFingerprintEngineerApp(Context context) {
        // 判断是否有此应用的标志
        boolean installed = false;
        int versionCode = -1;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo("com.vivo.fingerprintengineer", 0);
                versionCode = packageInfo.versionCode;
                LogUtils.d(TAG, " fingerprintengineer versionCode: " + versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // versionCode stays -1 when the lookup throws, so this check also covers the failed
            // lookup.
            if (packageInfo == null || (versionCode < 3)) {
                installed = false;
            } else {
                installed = true;
            }

        }
        LogUtils.d(TAG, " installed is: " + installed);
        return installed;

    }
    /**
     * Picks the fingerprint coverage test screen by model, Android version and sensor type, then
     * tries fallback screens while flag is -1. Handler messages 2, 3 and 4 go out before any
     * launch, and 5 goes out after showResult.
     */
    public void fingerPrintCoverTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c,
                                     String checkIdStr) {
        c.checkid = checkIdStr;
        Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        String mType = SystemProperties.get("persist.sys.fptype", "0");
        String model = SystemProperties.get("ro.vivo.product.model", "unknown");
        String product = AppFeature.getProductModel();

        flag = 1;
        LogUtils.d(TAG, "isPackagesExist is " + isPackagesExist(ctx, "com.vivo.fingerprint"));
        // These models are reported with state true and the not-supported text, but with flag -1.
        // Nothing is launched for them.
        if (Constant.MODEL.equals("PD1813") ||
                Constant.MODEL.startsWith("PD1818") ||
                Constant.MODEL.startsWith("PD1524") ||
                Constant.MODEL.startsWith("PD14") ||
                Constant.MODEL.equals("PD1732")) {
            c.checkid = checkIdStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            flag = -1;
            showResult(ctx, c, checkIdStr, flag);
            mHandler.sendEmptyMessage(5);
            return;
        }

            if (isPackagesExist(ctx, "com.vivo.fingerprint")) {
                // PcCheckActivity is started only when it is not in front. A failed start is only
                // logged and does not stop the test launch below.
                if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(new ComponentName("com.vivo.sda",
                            "com.vivo.sda.diagnose.PcCheckActivity"));
                    try {
                        ctx.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                Intent intent = new Intent();
                // NEW_TASK with CLEAR_TASK clears any existing task of the target before the test
                // screen starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // On 5.1 the screen depends on sensor type: "1"/"fpc…" or "2"/"goodix…". Any other
                // type sets flag -1 and sets no class. A model match below can still set a class,
                // and a successful start at the common launch resets flag to 1.
                if (AppFeature.mAndroidVersion.contains("5.1")) {
                    if (mType != null) {
                        if (mType.equals("1") || mType.startsWith("fpc")) {
                            if ("PD1523B".equals(product)) {
                                intent.setClassName("com.iqoo.engineermode",
                                        "com.iqoo.engineermode.FpcFingerCoverage");
                            } else {
                                intent.setClassName("com.iqoo.engineermode",
                                        "com.iqoo.engineermode.fpc.FpcFingerPrintCoverageTest");
                            }
                        } else if (mType.equals("2") || mType.startsWith("goodix")) {
                            intent.setClassName("com.iqoo.engineermode",
                                    "com.iqoo.engineermode.goodix.GoodixFingerPrintCoverageTest");
                        } else {
                            flag = -1;
                        }
                    }
                } else {
                    // Only the first character is compared. For example, "6.0" gives the common
                    // screen and "7.1" gives the standard one. "10" and later start with '1',
                    // which sorts below '7', so startsWith("1") sends them to the standard screen.
                    if (AppFeature.mAndroidVersion.charAt(
                            0) < '7' && !AppFeature.mAndroidVersion.startsWith("1")) {
                        intent.setClassName("com.iqoo.engineermode",
                                "com.iqoo.engineermode.common.FingerPrintCoverageTest");
                    } else {
                        intent.putExtra("test_item", "fingercoverage_test");
                        intent.setClassName("com.iqoo.engineermode",
                                "com.iqoo.engineermode.standard.FingerPrintTestActivity");
                    }
                }

                // Each setClassName replaces the component, so a model match here overrides the
                // version-based choice above. The overrides after this chain win over both. PD1730
                // matches only exactly; PD1730F and PD1730G fall into later branches. PD1901BF and
                // PD1901EF are excluded here and handled in the fingerprintengineer branch.
                if (model.startsWith("PD1718") || model.equalsIgnoreCase
                        ("PD1730"))
                {
                    intent.setClassName("com.iqoo.engineermode",
                            "com.iqoo.engineermode.standard.FingerPrintTestActivity");
                } else if (model.startsWith("PD1731") || model.startsWith("PD1806") ||
                        model.startsWith("PD1730F") || model.startsWith("PD1813") ||
                        model.startsWith("PD1801") || model.startsWith("PD1832") || (model.startsWith("PD1901") && !(model.startsWith("PD1901BF") || model.startsWith("PD1901EF")) || model.startsWith
                        ("PD1928") || model.startsWith("PD1930")) || model.startsWith("PD1957")||model.startsWith("PD1831")) {
                    LogUtils.d(TAG, " finger print test 1 !");
                    intent.setClassName("com.iqoo.engineermode",
                            "com.iqoo.engineermode.fingerprint.FingerPrintTestActivity");
                } else if ((model.startsWith("PD1911") && Constant.sdkVersion <= 29) || model
                        .startsWith("PD1941") || model.startsWith("PD1818")) {
                    intent.setClassName("com.iqoo.engineermode",
                            "com.iqoo.engineermode.fingerprint.FingerPrintSelfCheckActivity");
                } else if ((model.startsWith("PD1986") && Constant.sdkVersion < 30) || (model.startsWith("PD1981") && Constant.sdkVersion < 30)
                        || model.startsWith("PD1987") || model.startsWith("PD1730G")
                        || model.startsWith("PD1965") || model.startsWith("PD1963")
                        || model.startsWith("PD2036") || model.startsWith("PD2034") || model.startsWith("PD2023")
                        || model.startsWith("PD2120") || model.startsWith("PD2057") || model.startsWith("PD2002")) {
                    intent.putExtra("testItem", "fingercoverage_test");
                    intent.setClassName("com.vivo.fingerprintui",
                            "com.vivo.fingerprintui.engineer.EngineerTestActivity");
                } else if (model.startsWith("PD2068") || model.startsWith("PD2106") || model.startsWith("PD2054")
                        || model.startsWith("PD2065") || model.startsWith("PD2061") || model.startsWith("PD2069") || model.startsWith("PD2066")
                        || model.startsWith("PD2073") || model.startsWith("PD1901EF") || model.startsWith("PD2118") || model.startsWith("PD2111") ||
                model.startsWith("PD2112") || model.startsWith("PD2092") || model.startsWith("PD2143") ||
                model.startsWith("PD2123")||model.startsWith("PD1934")|| model.startsWith("PD2131") || (model.startsWith("PD1981") && Constant.sdkVersion >= 30)
                || (model.startsWith("PD1986") && Constant.sdkVersion >= 30)
                || (model.startsWith("PD1911") && Constant.sdkVersion >= 30)
                || (model.startsWith("PD1901BF"))) {
                    // On SDK 30 or higher this target gets both "testItem" and "testitem" keys,
                    // plus the from_type extra.
                    intent.putExtra("testItem", "fingercoverage_test");
                    intent.setClassName("com.vivo.fingerprintengineer",
                            "com.vivo.fingerprintengineer.ui.engineer.EngineerActivity");
                    if (Constant.sdkVersion >= 30) {
                        LogUtils.d(TAG, "com.vivo.fingerprintengineer.ui.engineer.EngineerActivity from_type = 1");
                        intent.putExtra("testitem", "fingerprint_test");
                        intent.putExtra("formAT", false);
                        intent.putExtra("from_type", 1);
                    }
                }
                // This uses Constant.MODEL, not the model property read above. It runs after the
                // whole chain, so it overrides any earlier choice for PD1718F.
                if (Constant.MODEL.startsWith("PD1718F")) {
                    intent.setClassName("com.iqoo.engineermode",
                            "com.iqoo.engineermode.fingerprint.FingerPrintTestActivity");
                }
                // PD1728 is tried once here. If that start fails, the class switches to the
                // standard screen, which the common launch below then starts.
                if (model.startsWith("PD1728")) {
                    intent.setClassName("com.iqoo.engineermode",
                            "com.iqoo.engineermode.fingerprint.FingerPrintTestActivity");
                    try {
                        ctx.startActivity(intent);
                        flag = 1;
                    } catch (Exception e) {
                        flag = -1;
                    }
                    if (flag == -1) {
                        intent.setClassName("com.iqoo.engineermode",
                                "com.iqoo.engineermode.standard.FingerPrintTestActivity");
                    }
                }
                // Common launch. Each fallback below runs only while flag is still -1, so the
                // first success ends the chain. Goodix types try GoodixFingerCoverage, type "1"
                // tries FingerCoverageTest, and any remaining failure tries FpcFingerCoverage.
                // Extras put earlier stay on the intent.
                try {
                    ctx.startActivity(intent);
                    flag = 1;
                } catch (Exception e) {
                    flag = -1;
                     LogUtils.d(TAG, " " +e.toString());
                }
                if ((flag == -1) && (mType.equals("2") || mType.startsWith("goodix"))) {
                    intent.setClassName("com.iqoo.engineermode",
                            "com.iqoo.engineermode.GoodixFingerCoverage");
                    try {
                        ctx.startActivity(intent);
                        flag = 1;
                    } catch (Exception e) {
                        flag = -1;
                        e.printStackTrace();
                    }
                }
                if ((flag == -1) && mType.equals("1")) {
                    intent.setClassName("com.iqoo.engineermode",
                            "com.iqoo.engineermode.FingerCoverageTest");
                    try {
                        ctx.startActivity(intent);
                        flag = 1;
                    } catch (Exception e) {
                        flag = -1;
                        e.printStackTrace();
                    }
                }
                if (flag == -1) {
                    intent.setClassName("com.iqoo.engineermode",
                            "com.iqoo.engineermode.FpcFingerCoverage");
                    try {
                        ctx.startActivity(intent);
                        flag = 1;
                    } catch (Exception e) {
                        flag = -1;
                        e.printStackTrace();
                    }
                }
            } else {
                // Path without com.vivo.fingerprint. PD1303 gets Fingerprinttest, and PD2034 or
                // SDK 29 and up get the fingerprintui screen. Any other model tries no launch
                // here, so flag keeps the 1 set above and the fallback below is skipped.
                if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(new ComponentName("com.vivo.sda",
                            "com.vivo.sda.diagnose.PcCheckActivity"));
                    try {
                        ctx.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (Constant.MODEL.startsWith("PD1303")) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                            .FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClassName("com.iqoo.engineermode",
                            "com.iqoo.engineermode.Fingerprinttest");
                    try {
                        ctx.startActivity(intent);
                        flag = 1;
                    } catch (Exception e) {
                        flag = -1;
                        LogUtils.d(TAG, "model 1303 Exception is " + e.toString());
                        e.printStackTrace();
                    }

                } else {
                    if (Constant.MODEL.startsWith("PD2034") || Constant.sdkVersion >= 29) {
                        intent.putExtra("testItem", "fingercoverage_test");
                        intent.setClassName("com.vivo.fingerprintui",
                                "com.vivo.fingerprintui.engineer.EngineerTestActivity");
                        try {
                            ctx.startActivity(intent);
                            flag = 1;
                        } catch (Exception e) {
                            flag = -1;
                            LogUtils.d(TAG, "model 2036 Exception is " + e.toString());
                        }
                    }
                }
                // Last resort for both branches above. The "testItem" extra from the fingerprintui
                // attempt stays on the intent. On SDK 31 and up the extra keys are added as well.
                if (flag == -1) {
                    intent.setClassName("com.vivo.fingerprintengineer",
                            "com.vivo.fingerprintengineer.ui.engineer.EngineerActivity");
                    if (Constant.sdkVersion >= 31) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("testitem", "fingerprint_test");
                        intent.putExtra("formAT", false);
                        intent.putExtra("fromtype", 1);
                    }
                    try {
                        ctx.startActivity(intent);
                        flag = 1;
                    } catch (Exception e) {
                        flag = -1;
                        LogUtils.d(TAG, "model 2050 Exception is " + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(5);
    }

    /**
     * Three-colour LCM check. flag becomes -1 only when the test screen fails to start.
     */
    public void lcmThreeColorTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        ctx.getResources();
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);

        flag = 1;
        if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda",
                    "com.vivo.sda.diagnose.PcCheckActivity"));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String model = SystemProperties.get("ro.vivo.product.model", "unknown");
        // VERSION_CODES.O is API 26. Models starting "PD191" use LcmTestScreen on any SDK.
        if (Constant.sdkVersion >= Build.VERSION_CODES.O && !model.startsWith("PD191")) {
            intent.setClassName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.LcmVerifyScreen");
        } else {
            intent.setClassName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.LcmTestScreen");
        }
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            flag = -1;
            e.printStackTrace();

        }
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(5);
    }

    /**
     * This only posts handler messages and reports flag 1. No call is placed here.
     */
    public void autoCall(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        c.checkid = checkIdStr;
        ctx.getResources();
        LogUtils.d(TAG, "autoCall Constant.DIAGNOSE_RUNNING");
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        LogUtils.d(TAG, "autoCall Constant.DIAGNOSE_COMPLETE");
        mHandler.sendEmptyMessage(3);
        LogUtils.d(TAG, "autoCall Constant.RESULT_PREPARE");
        mHandler.sendEmptyMessage(4);
        flag = 1;
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(5);

    }

    /**
     * Dials number on the speakerphone, using slot 0 when two SIMs are ready. Without CALL_PHONE
     * it returns silently and leaves flag unchanged. An exception from startActivity is not caught
     * here and reaches the caller.
     */
    public static void call(String number, Context context) {
        TelephonyManager mTM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Constant.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            intent.putExtra(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE, true);
        }
        // The number is concatenated as is. For example, "10086" becomes "tel:10086", and a null
        // number becomes "tel:null".
        Uri data = Uri.parse("tel:" + number);
        intent.setData(data);
        if (isTwoSim(context)) {
            LogUtils.d(TAG, "call isTwoSim(context)");
            intent.putExtra("com.android.phone.extra.slot", 0);
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            context.startActivity(intent);
            flag = 1;
        }
    }

    /**
     * Blocks the calling thread for up to 3000 ms on object. The answer rests on the static
     * SIM_STATE, which starts at 100: any value other than 0 counts as no SIM.
     */
    public static boolean isNoSim(Context context) {
        boolean noSim = true;
        final TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        HandlerThread simStateThread =
                new HandlerThread("simStateThread");
        simStateThread.start();
        Handler handler = new Handler(simStateThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                InServiceListener serviceListener = new InServiceListener();
                telManager.listen(serviceListener, PhoneStateListener.LISTEN_SERVICE_STATE);
            }
        });
        // wait up to 3 seconds for the listener to report the service state
        synchronized (object) {
            try {
                // This returns early only if object is notified; otherwise it returns after 3000
                // ms. An interrupt is logged and the method carries on.
                object.wait(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // quitSafely lets messages already queued, such as the listen post, run before the looper
        // stops.
        simStateThread.getLooper().quitSafely();
        String solution = SystemProperties.get("ro.vivo.product.solution",
                "UNKNOWN").trim();
        LogUtils.d(TAG, "solution is " + solution);
        // The solution property defaults to "UNKNOWN", which takes the else branch. That branch
        // trusts SIM_STATE above API 21 and hasIccCard() at API 21 and below.
        if (solution.startsWith("QCOM") || solution.startsWith("SAMSUNG")) {
            LogUtils.d(TAG, "product.solution is QCOM SIM_STATE is " + SIM_STATE);
            noSim = (SIM_STATE == 0) ? false : true;
        } else {
            LogUtils.d(TAG, "product.solution is MTK SIM_STATE is " + SIM_STATE);
            if (Constant.sdkVersion > Build.VERSION_CODES.LOLLIPOP) {
                noSim = (SIM_STATE == 0) ? false : true;
            } else {
                if (telManager != null) {
                    LogUtils.d(TAG, "telManager.hasIccCard is " + telManager.hasIccCard());
                    noSim = telManager.hasIccCard() ? false : true;
                }
            }
        }
        return noSim;
    }

    /**
     * Two SIMs means both slots are SIM_STATE_READY above API 21, or both hasIccCard at API 21 and
     * below. getDeclaredMethod finds only methods declared on the runtime class itself, not
     * inherited ones. A failed lookup sets slot 1's value so that the result is false. A null
     * TelephonyManager throws at getClass.
     */
    public static boolean isTwoSim(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);
        Class<?> telClass = telManager.getClass();
        int sim1State = -1, sim2State = 0;
        boolean iccCard1State = false, iccCard2State = true;
        try {
            Method method_getSimState = telClass.getDeclaredMethod("getSimState", int.class);
            sim1State = (int) method_getSimState.invoke(telManager, 0);
            sim2State = (int) method_getSimState.invoke(telManager, 1);
        } catch (Exception e) {
            e.printStackTrace();
            sim1State = -1;
        }
        try {
            Method method_hasIccCard = telClass.getDeclaredMethod("hasIccCard", int.class);
            iccCard1State = (boolean) method_hasIccCard.invoke(telManager, 0);
            iccCard2State = (boolean) method_hasIccCard.invoke(telManager, 1);
            LogUtils.d(TAG, "iccCard1State is " + iccCard1State + " iccCard2State is " +
                    iccCard2State);
        } catch (Exception e) {
            e.printStackTrace();
            iccCard1State = false;
        }
        boolean isTwoSim = false;
        LogUtils.d(TAG, "sim1State is " + sim1State + " sim2State is " + sim2State);
        if (Constant.sdkVersion > Build.VERSION_CODES.LOLLIPOP) {
            if (sim1State == TelephonyManager.SIM_STATE_READY && sim2State == TelephonyManager
                    .SIM_STATE_READY) {
                isTwoSim = true;
            } else {
                isTwoSim = false;
            }
        } else {
            LogUtils.d(TAG, "Constant.sdkVersion < Build.VERSION_CODES.LOLLIPOP");
            isTwoSim = iccCard1State && iccCard2State  ? true : false;
        }
        LogUtils.d(TAG, "isTwoSim is " + isTwoSim);
        return isTwoSim;
    }

    /**
     * Returns "112" when the IMSI is null, blank or matches no listed prefix. With two SIMs, it
     * resolves slot 0's subscription and uses getOperatorNum instead.
     */
    public static String convertImsiToName(Context ctx) {
        String ret = "112";
        TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context
                .TELEPHONY_SERVICE);
        if (isTwoSim(ctx)) {
            LogUtils.d(TAG, "convertImsiToName isTwoSim(ctx)");
            int slotid = 0;
            int subId = getSubId(ctx, slotid);
            ret = getOperatorNum(ctx, subId);
        } else {
            String imsi = telManager.getSubscriberId();
            LogUtils.d(TAG, "imsi is " + imsi);
            if (imsi != null && !"".equals(imsi.trim())) {
                if (imsi.startsWith("46000") || imsi.startsWith("46002") ||
                        imsi.startsWith("46007") || imsi.startsWith("46008")) {
                    // 中国移动
                    ret = "10086";
                } else if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith
                        ("46009")) {
                    // 中国联通
                    ret = "10010";
                } else if (imsi.startsWith("46003") || imsi.startsWith("46011") || imsi.startsWith
                        ("46012") || imsi.startsWith("46013")) {
                    // 中国电信
                    ret = "10000";
                }

            } else {
                LogUtils.d(TAG, "imsi is null");
            }
        }
        return ret;
    }

    /**
     * subId may be -1 from getSubId and is passed through as is. If the reflective call fails,
     * imsi stays null and "112" is returned. isTwoSim is queried again here, independently of the
     * caller.
     */
    public static String getOperatorNum(Context mContext, int subId) {
        String imsi = null;
        String ret = "112";
        TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context
                .TELEPHONY_SERVICE);
        if (isTwoSim(mContext)) {
            LogUtils.d(TAG, "convertImsiToName isTwoSim(ctx)");
            try {
                Class<?> telClass = telManager.getClass();
                Method method = telClass.getDeclaredMethod("getSubscriberId", int.class);
                imsi = (String) method.invoke(telManager, subId);
                LogUtils.d(TAG, "imsi getSubId.invoke is " + imsi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            imsi = telManager.getSubscriberId();
            LogUtils.d(TAG, "imsi is " + imsi);
        }
        if (imsi != null && !"".equals(imsi.trim())) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002") ||
                    imsi.startsWith("46007") || imsi.startsWith("46008")) {
                // 中国移动
                ret = "10086";
            } else if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith
                    ("46009")) {
                // 中国联通
                ret = "10010";
            } else if (imsi.startsWith("46003") || imsi.startsWith("46011") || imsi.startsWith
                    ("46012") || imsi.startsWith("46013")) {
                // 中国电信
                ret = "10001";
            }
        } else {
            LogUtils.d(TAG, "imsi is null");
        }
        return ret;
    }

    /**
     * Returns -1 when getting the adapter or the slot lookup throws any exception.
     */
    public static int getSubId(Context mContext, int slotId) {
        int subId = -1;
        try {
                FtTelephony mFtTelephony =
                        FtTelephonyAdapter.getFtTelephony(mContext);
                subId = mFtTelephony.getSubIdBySlot(slotId);
        } catch (Exception e) {
            LogUtils.e(TAG, "getSlotId e: " + e.toString());
        }
        return subId;
    }
}
