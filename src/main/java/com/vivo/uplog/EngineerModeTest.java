package com.vivo.uplog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.FtTelephony;
import android.telephony.FtTelephonyAdapter;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.sda.R;
import com.vivo.sda.diagnose.PcCheckActivity;
import com.vivo.sda.tools.FileTool;
import com.vivo.sda.utils.AttentionKeyUtil;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.EmUtil;
import com.vivo.sda.utils.Hex;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.Utils;
import com.vivo.services.daemon.VivoDmServiceProxy;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Engineer mode hardware checks: constants, shared state and receivers used by the checks,
 * plus the motor and touch panel test flows.
 */
public class EngineerModeTest {

    public static final String TAG = LogUtils.getTag(EngineerModeTest.class);
    /**
     * Package of the engineer-mode app that hosts most of the test activities started below.
     * motorTest and tpCheckTest refer to it through this constant, while the other checks spell
     * the same package out as a literal.
     */
    private static final String PACKAGE_ENGINEER = "com.iqoo.engineermode";
    /**
     * Broadcast action that spiReceiver accepts. Its "result" extra is stored in spiResult, and
     * fingerSPITest counts only the exact value "pass" as a normal result.
     */
    private static final String SPI_ACTION = "com.vivo.fingerprintengineer.intent.action.TEST_RESULT";
    private static final String ACTION_SPI_TEST = "com.vivo.fingerprintengineer.ENTRY";
    /**
     * tpCheckReceiver accepts this action. It reads the result from the extra named by the sixth
     * field of the touch screen factory key, not from a fixed extra name.
     */
    private final static String TP_CHECK_GOOD_IX_ACTION = "android.intent.action.goodix";
    /**
     * Action that selfcheckReceiver accepts. hardwareSelfTest registers for the same string and
     * waits for the "result" extra it carries.
     */
    private static final String BROADCAST_ACTION_SELFCHECK = "com.ndt.msg.aftersale.selfCheck";
    /**
     * Action that sidekeyReceiver accepts. sideKeyTest registers for it and reads both the
     * "result" and "info" extras from it.
     */
    private static final String BROADCAST_ACTION_AFTERSALE_TEST = "com.ndt.msg.aftersale.test";
    /**
     * Both touch panel checks register for this action. tpCheckReceiver reads the result from an
     * extra whose key is this same action string.
     */
    private static final String TP_CHECK_ACTION = "com.vivotouchscreen.sensortestsyna3706"; //驱动发送的TP测试结果的广播
    private static final String FINGERPRINT_TEST_ITEM_SPI = "udfp_spi";
    private static final String FINGERPRINT_TEST_ITEM_KEY = "testItem";
    /**
     * Outcome code shared by every check and handed to showResult. 1 means the test activity
     * started, -1 a launch failure or unsupported device, -2 no wired headset, -3 the SIM slot
     * node read "OK", and -4 makes showResult report a passing not-supported result. Being static,
     * it is shared by all instances and exposed through getFlag, so a second check started in
     * parallel would overwrite the first one's value.
     */
    public static int flag = 1;
    /**
     * Both constants hold the action string that the camera checks put on their intents, together
     * with an "eng_test_index" extra. Those methods write the string as a literal rather than use
     * these names.
     */
    public static final String INTENT_CAMERA2_ACTION = "vivo.intent.action.camera.ENGINEER_MODE";
    public static final String CAMERA_ACTION = "vivo.intent.action.camera.ENGINEER_MODE";
    /**
     * Last ServiceState delivered to InServiceListener. It is kept so the listener can read the
     * data registration state from it by reflection.
     */
    private static ServiceState mSS;
    /**
     * Monitor that isNoSim waits on for up to 3 s. InServiceListener notifies it after each
     * service state callback.
     */
    private static Object object = new Object();
    /**
     * Service state from the latest InServiceListener callback. It starts at 100, which is not 0,
     * so isNoSim reports no SIM if no callback ever arrives. Only 0 is read as a SIM in service.
     */
    private static int SIM_STATE = 100;
    /**
     * Data registration state copied by InServiceListener through the hidden getDataRegState
     * method. It keeps its old value, initially 0, if that lookup fails.
     */
    private static int DATA_SERVICE_STATE = 0;
    /**
     * Set by the Bluetooth receiver when discovery finds a device that reports a name. btTest
     * clears it before each scan and reads it after waiting on btObject.
     */
    private static boolean BT_RESULT = false;
    private int STATE;
    /**
     * Broadcast action for which both OTP copy checks register an OptBroadcastReceiver. The "cp"
     * extra of this broadcast decides whether the copy step runs.
     */
    private static String OPT_ACTION = "com.vivo.uplog.OptCopyed.OPT_ACTION";
    private String mStringSer;
    /**
     * Values sent as the "eng_test_index" extra with the camera engineer-mode action to pick which
     * camera test opens. cameraWideTest and cameraBlurTest send 94 and 93 directly instead of
     * through named constants.
     */
    public static final int INDEX_BACK_CAMERA_TEST          = 11;
    public static final int INDEX_FRONT_CAMERA_TEST         = 12;
    public static final int INDEX_BACK_SUB_CAMERA_TEST      = 13;
    public static final int INDEX_BACK_PER_CAMERA_TEST      = 92;
    public static final int INDEX_BACK_POR_CAMERA_TEST      = 95;

    /**
     * Monitor that the touch panel checks wait on after starting the tester. tpCheckReceiver
     * notifies it when a matching result broadcast arrives.
     */
    private Object tpObject = new Object();
    /**
     * Touch result code written by tpCheckReceiver. tpCheckTest sets it back to "Normal" before
     * each run and counts only "0" as a pass. A run that gets no broadcast within the wait
     * therefore keeps the leftover "Normal" and reports Error.
     */
    private String tpResult = "Normal";

    /**
     * Blocks until PcCheckActivity reports completion or about 180 s pass, then fills the
     * CheckInfo from the user's verdict and the caller's flag. Negative flags win over everything
     * else: flag -2, for example, always gives state false with hifi_plug_headset, whatever the
     * user chose. With flag 1 the verdict picks normal or wrong, or a timeout sets the timeout
     * text. A non-empty result string from PcCheckActivity then replaces the content, and suggest
     * is always written last.
     */
    public void showResult(Context context, PcDiagnosis.CheckInfo info, String id, int flag) {
        Resources reso = context.getResources();
        info.checkid = id;
        LogUtils.d(TAG, "show result");
        int i;
        // Polls once a second. Callers reset PcCheckActivity's flag to 0 before starting their
        // test, so the loop ends only when this check's screen sets it to 1. Because i is declared
        // outside the loop, i == 180 afterwards marks the full 180 s timeout, while any break
        // leaves it below 180.
        for (i = 0; i < 180; i++) {
            SystemClock.sleep(1000);
            LogUtils.d(TAG, id + " PcCheckActivity.getFlag() is " + PcCheckActivity.getFlag());
            if (1 == PcCheckActivity.getFlag()) {
                break;
            }
        }
        LogUtils.d(TAG, id + " PcCheckActivity.getResult() is " + PcCheckActivity.getResult());
        LogUtils.d(TAG, id + " PcCheckActivity.getResult() is " + PcCheckActivity.getResult());
        // State starts from the user's verdict. The negative-flag branches below replace it, while
        // the timeout branch keeps it.
        if (PcCheckActivity.getResult()) {
            info.state = true;
        } else {
            info.state = false;
        }
        LogUtils.d(TAG, "flag: " + flag);
        // Negative flags are tested before the timeout, so a check that never started still
        // reports its own reason even though the poll above ran to its end. Among them only -4
        // yields a passing state.
        if (flag == -4) {
            info.state = true;
            info.content = reso.getString(R.string.software_not_support);
        } else if (flag == -3) {
            info.state = false;
            info.content = reso.getString(R.string.sim_detect_alert);
        } else if (flag == -2) {
            info.state = false;
            info.content = reso.getString(R.string.hifi_plug_headset);
        } else if (flag == -1) {
            info.state = false;
            info.content = reso.getString(R.string.software_not_support);
        } else if (i == 180) {
            info.content = reso.getString(R.string.test_timeout);
            info.suggest = reso.getString(R.string.test_abnormal);
        } else {
            if (PcCheckActivity.getResult()) {
                info.content = reso.getString(R.string.normal);
            } else if (PcCheckActivity.getResult() == false) {
                info.content = reso.getString(R.string.wrong);
            }
        }

        // Text supplied by PcCheckActivity replaces any content chosen above, including the flag
        // messages. It is then cleared so it cannot carry over into the next check.
        if (PcCheckActivity.getResultStr() != "") {
            info.content = PcCheckActivity.getResultStr();
            PcCheckActivity.setResultStr("");
        }
        LogUtils.d(TAG, "show result 711");
        // Check id "711" gets the button suggestion and every other id the generic engineer
        // suggestion. Because this runs last, any suggest that a caller set before calling here is
        // replaced.
        if("711".equals(id)) {
            info.suggest = reso.getString(R.string.button_check_suggest);
        }else{
            info.suggest = reso.getString(R.string.engineer_suggest);
        }

    }

    /**
     * Motor check. It posts the progress messages and brings PcCheckActivity forward, then tries
     * three component names of the engineer app's motor screen in turn and stops at the first that
     * starts. If all three throw, flag ends at -1 and showResult records state false with
     * software_not_support. Otherwise flag is 1 and the user's verdict in PcCheckActivity decides.
     */
    public void motorTest(Context context, Handler mHandler, PcDiagnosis.CheckInfo info, String id) {
        LogUtils.d(TAG, "motorTest start");
        LogUtils.d("sda", "motorTest start");

        // Progress messages go out in the same order in most checks: DIAGNOSE_RUNNING, then
        // DIAGNOSE_COMPLETE and RESULT_PREPARE after the flag reset, and RESULT_COMPLETE once the
        // CheckInfo is filled.
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        // Resetting PcCheckActivity's flag before the test starts makes showResult's poll wait for
        // this check's completion. Without it, the poll would end at once on a 1 left by the
        // previous check.
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        LogUtils.d("sda", "motorTest mHandler.sendEmptyMessage(Constant.RESULT_PREPARE)");
        // The shared flag is reset per check, since the previous check may have left it at -1 or
        // another negative code.
        flag = 1;
        // PcCheckActivity is started only if it is not already on top. A failure here is only
        // printed, and the check still goes on to launch the test screen.
        if (!isForeground(context, PcCheckActivity.class.getName())) {
            Intent checkIntent = new Intent();
            checkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            checkIntent.setComponent(new ComponentName(
                    "com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
            try {
                context.startActivity(checkIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogUtils.d(TAG, "motorTest start test");
        Intent intent = new Intent();
        // NEW_TASK is required because the context passed in need not be an Activity. CLEAR_TASK
        // clears any existing task of the target, so the test screen starts fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(new ComponentName(PACKAGE_ENGINEER, "com.iqoo.engineermode.MotorTestScreen"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // startActivity throws when no activity matches the component. That marks this
            // candidate as missing and lets the next one be tried.
            flag = -1;
            LogUtils.e(TAG, " start motor MotorTestScreen failed: " + e.toString());
        }
        // Second candidate. flag is set back to 1 before trying, so a successful start here leaves
        // 1 for showResult.
        if (-1 == flag) {
            intent.setComponent(new ComponentName(
                    PACKAGE_ENGINEER, "com.iqoo.engineermode.motor.MotorTestScreen"));
            flag = 1;
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                flag = -1;
                LogUtils.e(TAG, " start motor motor.MotorTestScreen failed: " + e.toString());
            }
        }
        // Third and last candidate. If this start fails too, -1 is what showResult receives.
        if (-1 == flag) {
            intent.setComponent(new ComponentName(PACKAGE_ENGINEER, "com.iqoo.engineermode.motor.ItemsMotor"));
            flag = 1;
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                flag = -1;
                LogUtils.e(TAG, " start motor motor.ItemsMotor failed: " + e.toString());
            }
        }
        // Blocks up to about 180 s waiting for PcCheckActivity before RESULT_COMPLETE is posted.
        showResult(context, info, id, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }


    /**
     * Touch panel check driven by the touch screen factory key. If the key has an action field,
     * tpCheckReceiver is registered for that action as well as TP_CHECK_ACTION. A "new" key names
     * the tester activity, while an old or missing key falls back to fixed testers chosen by files
     * and model. After starting the tester the method waits up to 30 s for the result broadcast.
     * New-key runs are judged by the broadcast code, old-key runs by the user's verdict through
     * showResult.
     */
    public void tpCheckTest(Context context, Handler mHandler, PcDiagnosis.CheckInfo info, String id) {
        Resources reso = context.getResources();

        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);

        info.checkid = id;
        // flag starts at 1 and is lowered to -1 when no tester can be chosen or started.
        flag = 1;
        // PD1813F on Android 9 and above: the screen test is reported as not supported
        if (AppFeature.getProductModel().startsWith("PD1813F") && Constant.sdkVersion >= 28) {
            flag = -1;
            info.state = false;
            info.content = reso.getString(R.string.software_not_support);
            info.suggest = "";
            // showResult still polls PcCheckActivity before applying flag -1. That gives the same
            // state and content as set just above but replaces the empty suggest. Returning here
            // skips receiver registration, so there is no unregister to match it.
            showResult(context, info, id, flag);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            return;
        }
        if (!isForeground(context, PcCheckActivity.class.getName())) {
            Intent checkIntent = new Intent();
            checkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            checkIntent.setComponent(new ComponentName(
                    "com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
            try {
                context.startActivity(checkIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        IntentFilter mIntentFilter = new IntentFilter();
        String[] keys = null;
        // The factory key is one colon-separated line from the touch screen sysfs node. In a
        // six-field key, field 1 is the tester package, field 2 its class relative to that
        // package, field 3 the result action and field 5 the name of the result extra. For example
        // "a:com.x.tp:Test:com.x.RESULT:b:code" starts com.x.tp.Test and waits for com.x.RESULT
        // carrying extra "code".
        String key = getFactoryKey();
        if (null != key) {
            keys = key.split(":");
            // Only a key of exactly six fields adds its own action to the filter. With any other
            // field count, only TP_CHECK_ACTION is listened for.
            if (keys != null && keys.length == 6) {
                String factoryAction = keys[3];
                LogUtils.d(TAG, " factory action is: " + factoryAction);
                mIntentFilter.addAction(factoryAction);
            }
        }
        mIntentFilter.addAction(TP_CHECK_ACTION);
        // Reset before registering, so the check cannot pick up the code left by an earlier run.
        tpResult = "Normal";
        // Registered before the tester starts so that an early result is not missed. onReceive
        // runs on the main thread by default, so this method has to run on another thread for the
        // wait below to be woken.
        context.registerReceiver(tpCheckReceiver, mIntentFilter);

        String RAW_DATA_TEST = "/system/app/RawDataTest/RawDataTest.apk";
        String model = AppFeature.getProductModel();
        Intent tpIntent = new Intent();
        tpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Selects where the verdict is read at the end: true means showResult, false means
        // tpResult.
        boolean isOld = false;
        // A key containing "old" or "null" anywhere, or no key at all, takes the fixed fallback
        // testers. The new path reads fields 1 and 2, so its key must hold at least three fields.
        if (null != key && !key.contains("old") && !key.contains("null")) {
            LogUtils.d(TAG, "factory Key is not null and is new");
            // trim removes spaces around the package and class fields, so "a: com.x.tp :Test"
            // resolves the same as the key without spaces.
            String packageName = keys[1].trim();
            String className = keys[2].trim();
            LogUtils.d(TAG, "packageName is " + packageName
                    + " className is " + className);
            // The tester is granted storage read and write through the hidden runtime permission
            // call before it starts. Failures there are only logged, and the start goes ahead.
            grantRunTimePermission(context, packageName, Manifest.permission.READ_EXTERNAL_STORAGE);
            grantRunTimePermission(context, packageName, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Class names in the key are relative: package "com.x.tp" and class "Test" give the
            // component com.x.tp/com.x.tp.Test.
            ComponentName componentName = new ComponentName(
                    packageName, packageName + "." + className);
            tpIntent.setComponent(componentName);
        } else {
            LogUtils.d(TAG, "factory Key is not null and is old");
            isOld = true;
            // Fallback order: a multiple-test config file selects one tester with fixed extras;
            // otherwise the raw data APK selects a tester by model; otherwise a model rule picks
            // the engineer app's bad-touch detector. Anything left is unsupported.
            if (AppFeature.isFileExist("system/etc/Conf_MultipleTest.ini")) {
                ComponentName componetName = new ComponentName(
                        "com.focaltech.ft_terminal_test", "com.focaltech.ft_terminal_test.MainActivity");
                tpIntent.putExtra("command", 1);
                tpIntent.putExtra("view", 1);
                tpIntent.putExtra("autoFinish", 2);
                tpIntent.putExtra("delay", 0);
                tpIntent.putExtra("reTry", 0);
                tpIntent.setComponent(componetName);
            } else if (AppFeature.isFileExist(RAW_DATA_TEST)) {
                // With the raw data APK present, two models use the touch sensor tester and one
                // uses the engineer app's detector. All others use the raw data tester with the
                // MAIN action and its own extras.
                if ("PD1728".equals(AppFeature.getProductModel()) || "PD1730".equals(AppFeature.getProductModel())) {
                    tpIntent.setComponent(new ComponentName("com.vivotouchscreen.sensortest", "com.vivotouchscreen.sensortest.ActivityVIVOProduction"));
                } else if ("PD1602".equals(AppFeature.getProductModel())) {
                    tpIntent.setComponent(new ComponentName(PACKAGE_ENGINEER, "com.iqoo.engineermode.BadTouchScreenDetect"));
                } else {
                    tpIntent.setComponent(new ComponentName("com.goodix.rawdata", "com.goodix.rawdata.RawDataTest"));
                    tpIntent.setAction("android.intent.action.MAIN");
                    tpIntent.putExtra("command", 1);
                    tpIntent.putExtra("frequences", 1);
                    tpIntent.putExtra("autofinish", false);
                    tpIntent.putExtra("successfinish", true);
                }
            } else {
                // compareTo is lexicographic. "PD1610" sorts after "PD1500" because '6' > '5' at
                // index 3, so it qualifies. "PD1302" does not qualify and ends with flag -1 unless
                // it matches one of the listed prefixes.
                if (model != null && (model.startsWith("PD1415") || model.startsWith("PD1408")
                        || model.startsWith("PD1421") || model.compareTo("PD1500") > 0)) {
                    tpIntent.setComponent(new ComponentName(PACKAGE_ENGINEER, "com.iqoo.engineermode.BadTouchScreenDetect"));
                } else {
                    // No tester fits, so flag -1 makes showResult report software_not_support on
                    // this fallback path.
                    flag = -1;
                }
            }

        }

        // The tester start and the wait share one try block. A start failure and an interrupt
        // during the wait both end in flag -1.
        try {
            context.startActivity(tpIntent);
            synchronized (tpObject) {
                // Waits up to 30 s, or less if tpCheckReceiver notifies on a result. The timeout
                // itself does not change flag; the outcome is read afterwards from tpResult or
                // showResult.
                tpObject.wait(30000);
            }
            // After the wait the tester may still be on top, so PcCheckActivity is brought back to
            // collect the user's verdict.
            if (!isForeground(context, PcCheckActivity.class.getName())) {
                Intent checkIntent = new Intent();
                checkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                checkIntent.setComponent(new ComponentName(
                        "com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
                try {
                    context.startActivity(checkIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any exception here sets flag -1. That only changes the fallback path's result,
            // because the new-key path reads tpResult.
            flag = -1;
            LogUtils.e(TAG, " start tp activity e: " + e.toString());
        }

        LogUtils.d(TAG, " isOld: " + isOld);
        // Fallback testers report through PcCheckActivity, so their verdict comes from showResult
        // and its poll of up to 180 s.
        if (isOld) {
            showResult(context, info, id, flag);
        } else {
            LogUtils.d(TAG, " tpResult is: " + tpResult);
            // Factory-key testers report a code, and only the exact string "0" passes. A missing
            // extra (null), the untouched "Normal" after a 30 s timeout, or any other code such as
            // "1" gives state false with content Error.
            if(!TextUtils.isEmpty(tpResult) && tpResult.equals("0")){
                info.state = true;
                info.content = context.getResources().getString(R.string.normal);
            }else{
                info.state = false;
                info.content = "Error";
            }
        }

        LogUtils.d(TAG, " state is : " + info.state);
        // New-key runs never call showResult, so the CheckInfo keeps the checkid set earlier and
        // whatever suggest it already held.
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        // Matches the registration above. Every path reaching here has registered the receiver,
        // while the early return for the excluded model registered nothing.
        context.unregisterReceiver(tpCheckReceiver);
    }

    /**
     * Shared by both touch panel checks. Each broadcast rereads the factory key, so the action and
     * extra name it matches are those in the sysfs node at the time of delivery.
     */
    private BroadcastReceiver tpCheckReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String key = getFactoryKey();
            // With no key the field array is empty, which leaves factoryAction and resultKey null,
            // so only the two fixed actions can match.
            String[] keys = key != null ? key.split(":") : new String[0];
            String factoryAction = keys.length > 3 ? keys[3].trim() : null;
            String resultKey = keys.length > 5 ? keys[5].trim() : null;
            LogUtils.d(TAG, "selfcheckReceiver on recevie " + intent.getAction());
            // The fixed actions are tested first. A factory action equal to TP_CHECK_ACTION is
            // therefore read from the TP_CHECK_ACTION extra, not from the key's extra name.
            if (TP_CHECK_ACTION.equals(intent.getAction())) {
                tpResult = intent.getStringExtra(TP_CHECK_ACTION);
                LogUtils.d(TAG, "on receive tpResult is " + tpResult);
                // The result is stored before notify, so the waiting check reads it once it wakes.
                synchronized (tpObject) {
                    tpObject.notify();
                }
            } else if (TP_CHECK_GOOD_IX_ACTION.equals(intent.getAction())) {
                LogUtils.d(TAG, "goodixTestResult: " + intent.getStringExtra("goodixTestResult"));
                // For this action the code comes from the extra named by the key's sixth field.
                // The other fixed extra is only logged.
                tpResult = intent.getStringExtra(resultKey);
                synchronized (tpObject) {
                    tpObject.notify();
                }
            }else if (factoryAction != null && factoryAction.equals(intent.getAction())) {
                tpResult = intent.getStringExtra(resultKey);
                LogUtils.d(TAG, "tp Test Result: " + tpResult);
                synchronized (tpObject) {
                    tpObject.notify();
                }
            }
            // Reached for every delivered action. Actions that match no branch change nothing and
            // do not wake the waiting check.
            LogUtils.d(TAG, "on receive tpResult is " + tpResult);
            LogUtils.d(TAG, "goodixTestResult: " + intent.getStringExtra("goodixTestResult"));

        }
    };

    /**
     * Monitor that fingerSPITest waits on for up to 20 s; spiReceiver notifies it.
     */
    private final Object spiObject = new Object();
    /**
     * SPI test result. fingerSPITest resets it to "NA" before each run, so a run with no broadcast
     * keeps "NA" and is reported abnormal.
     */
    String spiResult = "NA";

    /**
     * Public receiver for the SPI result broadcast. It stores the "result" extra, which is null if
     * the sender omits it, and wakes fingerSPITest.
     */
    public BroadcastReceiver spiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored before its action is read, so nothing is stored and the
            // waiting check is not woken.
            if (null == intent) {
                return;
            }
            LogUtils.d(TAG, " spiReceiver action is: " + intent.getAction());
            if (SPI_ACTION.equals(intent.getAction())) {
                spiResult = intent.getStringExtra("result");
                LogUtils.d(TAG, " spiReceiver spiResult is: " + spiResult);
                synchronized (spiObject) {
                    spiObject.notify();
                }
            }
        }
    };

    private final Object btObject = new Object();
    /**
     * Receives Bluetooth discovery results for btTest. Only a device with a non-null name counts,
     * so unnamed devices leave the wait running until a named one is found or the 12.8 s timeout
     * passes.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.d(TAG, " BT receiver onReceive");
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && (device.getName() != null)) {
                    LogUtils.d(TAG, "device name is " + device.getName());
                    // Set before notify, so btTest sees true after it wakes.
                    BT_RESULT = true;
                    synchronized (btObject) {
                        btObject.notify();
                    }

                }
            }
        }
    };

    /**
     * Monitor that both OTP copy checks wait on for up to 5 s. OptBroadcastReceiver notifies it on
     * any broadcast it receives.
     */
    private final Object optObject = new Object();
    /**
     * Last "cp" value from OptBroadcastReceiver; "1" means the copy should be performed. It is not
     * reset before each wait, so it holds the last value received, or null if none has arrived.
     */
    private String isCopyed = null;
    /**
     * Monitor that sideKeyTest waits on for up to 120 s; sidekeyReceiver notifies it.
     */
    private final Object sidekeyObject = new Object();
    /**
     * "ok" marks a passing side key test. sideKeyTest resets this to the empty string before each
     * run.
     */
    private String sidekeyResult = "";
    /**
     * Press counts for a failed run, in the form "up:down" such as "3:0". sideKeyTest resets this
     * to empty before each run.
     */
    private String sidekeyInfo = "";
    /**
     * Stores the result and info extras of the side key broadcast, then wakes sideKeyTest.
     */
    private BroadcastReceiver sidekeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "action is " + intent.getAction());
            if (BROADCAST_ACTION_AFTERSALE_TEST.equals(intent.getAction())) {
                sidekeyResult = intent.getStringExtra("result");
                sidekeyInfo = intent.getStringExtra("info");
                LogUtils.d(TAG, "side key on receive result is " + sidekeyResult + " info is " + sidekeyInfo);
                synchronized (sidekeyObject) {
                    sidekeyObject.notify();
                }
            }
        }
    };

    /**
     * Monitor that hardwareSelfTest waits on for up to 10 s; selfcheckReceiver notifies it.
     */
    private final Object hwObject = new Object();
    /**
     * Raw semicolon-separated self check report. hardwareSelfTest resets it to empty before each
     * run, and splitInfo parses it.
     */
    private String hwResult = "";
    /**
     * Stores the "result" extra of the self check broadcast, then wakes hardwareSelfTest.
     */
    private BroadcastReceiver selfcheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "selfcheckReceiver on receive " + intent.getAction());
            if (BROADCAST_ACTION_SELFCHECK.equals(intent.getAction())) {
                hwResult = intent.getStringExtra("result");
                LogUtils.d(TAG, "on receive hwResult is " + hwResult);
                synchronized (hwObject) {
                    hwObject.notify();
                }
            }
        }
    };

    /**
     * Touch panel check variant. It listens only for TP_CHECK_ACTION, waits up to 10 s, and always
     * takes its verdict from showResult. Tester selection follows the same factory key and
     * fallback rules as tpCheckTest. After the wait it brings this app's task to the front through
     * ActivityManager instead of starting PcCheckActivity again.
     */
    public void tpCheckTestP(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        int sdkVersion = Constant.sdkVersion;
        flag = 1;
        // Same exclusion as tpCheckTest: the PD1813F model prefix on API 28 or later is reported
        // unsupported before any receiver is registered.
        if ((AppFeature.getProductModel().startsWith("PD1813F")) && (sdkVersion  >= 28)) {
            flag = -1;
            c.state = false;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
            showResult(ctx, c, checkIdStr, flag);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            return;
        }
        String className;
        className = "com.vivo.sda.diagnose.PcCheckActivity";
        if (!isForeground(ctx, className)) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda",
                    className));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the fixed action is registered here; the factory key's own result action is not
        // added.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.vivotouchscreen.sensortestsyna3706");
        ctx.registerReceiver(tpCheckReceiver, mIntentFilter);
        String RAW_DATA_TEST = "/system/app/RawDataTest/RawDataTest.apk";
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String product = AppFeature.getProductModel();
        String factoryKey = getFactoryKey();
        // A new-style key is split without a field count check, so it must hold at least three
        // fields for the package and class names read below.
        if ((factoryKey != null) && (!factoryKey.contains("old")) && (!factoryKey.contains("null"))) {
            LogUtils.d(TAG, "factory Key is not null and is new");
            String[] factoryKeys = factoryKey.split(":");
            String packageName = factoryKeys[1].trim();
            String actName = factoryKeys[2].trim();
            LogUtils.d(TAG, "packageName is " + packageName + " actName is " + actName);
            grantRunTimePermission(ctx, packageName, "android.permission.READ_EXTERNAL_STORAGE");
            grantRunTimePermission(ctx, packageName, "android.permission.WRITE_EXTERNAL_STORAGE");
            ComponentName componentName = new ComponentName(packageName, (packageName + "." + actName));
            intent.setComponent(componentName);
        } else {
            LogUtils.d(TAG, "factory Key is not null and is old");
            // Fallback order and extras match tpCheckTest: the config file first, then the raw
            // data APK by model, then the model rule.
            if (AppFeature.isFileExist("system/etc/Conf_MultipleTest.ini")) {
                ComponentName componetName = new ComponentName(
                        "com.focaltech.ft_terminal_test",
                        "com.focaltech.ft_terminal_test.MainActivity");
                intent.putExtra("command", 1);
                intent.putExtra("view", 1);
                intent.putExtra("autoFinish", 2);
                intent.putExtra("delay", 0);
                intent.putExtra("reTry", 0);
                intent.setComponent(componetName);
            } else if (AppFeature.isFileExist(RAW_DATA_TEST)) {
                if ("PD1728".equals(AppFeature.getProductModel()) || "PD1730".equals(AppFeature.getProductModel())) {
                    intent.setComponent(new ComponentName("com.vivotouchscreen.sensortest",
                            "com.vivotouchscreen.sensortest.ActivityVIVOProduction"));
                } else if ("PD1602".equals(AppFeature.getProductModel())) {
                    intent.setComponent(new ComponentName("com.iqoo.engineermode",
                            "com.iqoo.engineermode.BadTouchScreenDetect"));
                } else {
                    intent.setComponent(new ComponentName("com.goodix.rawdata",
                            "com.goodix.rawdata.RawDataTest"));
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.putExtra("command", 1);
                    intent.putExtra("frequences", 1);
                    intent.putExtra("autofinish", false);
                    intent.putExtra("successfinish", true);
                }
            } else if ((product != null)
                    && (product.startsWith("PD1415")
                    || (product.startsWith("PD1408")
                    || (product.startsWith("PD1421")) || (product.compareTo("PD1500") > 0)))) {
                // Lexicographic model rule as in tpCheckTest: the listed prefixes, or any model
                // sorting after "PD1500", get the bad-touch detector.
                intent.setComponent(new ComponentName("com.iqoo.engineermode",
                        "com.iqoo.engineermode.BadTouchScreenDetect"));
            } else {
                flag = -1;
            }
        }
        try {
            ctx.startActivity(intent);
            // Wait up to 10 s for the touch screen test to report back
            synchronized (tpObject) {
                tpObject.wait(10000);
            }
            // Instead of starting PcCheckActivity again, this scans up to 1000 running tasks and
            // moves the first one whose top activity belongs to this app to the front.
            // moveTaskToFront needs the REORDER_TASKS permission. Since API 21 getRunningTasks
            // returns a limited list.
            if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
                final ActivityManager atvMng = (ActivityManager) ctx
                        .getSystemService(Context.ACTIVITY_SERVICE);
                final List<ActivityManager.RunningTaskInfo> taskInfoList1 = atvMng
                        .getRunningTasks(1000);
                for (final ActivityManager.RunningTaskInfo taskInfo : taskInfoList1) {
                    // topActivity is compared by package only, so a task topped by any activity of
                    // this app is brought forward.
                    if (taskInfo.topActivity.getPackageName().equals(ctx.getPackageName())) {
                        atvMng.moveTaskToFront(taskInfo.id, 0);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A failed start, an interrupted wait or a failed task move sets flag -1. showResult
            // turns that into state false with software_not_support.
            flag = -1;
            e.printStackTrace();
        }
        // The verdict comes from PcCheckActivity through showResult, which can block up to 180 s
        // before the receiver is unregistered.
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        ctx.unregisterReceiver(tpCheckReceiver);
    }

    /**
     * Reads the first line of the touch screen factory key node. Returns null when the node is
     * missing or unreadable, and also for an empty file, because readLine returns null at end of
     * stream. The line is returned without its terminator, e.g. "a:b:c:d:e:f".
     */
    public static String getFactoryKey() {
        String factoryKey = null;
        String FACTORY_KEY_PATH = "/sys/touchscreen/factory_key";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(FACTORY_KEY_PATH));
            if (reader != null) {
                // Only the first line is read; any further lines in the node are ignored.
                factoryKey = reader.readLine();
                reader.close();
            } else{
                factoryKey = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "factoryKey is " + factoryKey);
        return factoryKey;
    }

    /**
     * Grants a runtime permission to another package through hidden platform methods found by
     * reflection. The user handle comes from the package uid via UserHandle.getUserHandleForUid.
     * grantRuntimePermission is looked up with getDeclaredMethod on the concrete PackageManager
     * class, because getDeclaredMethod sees only methods declared by that exact class. Any
     * failure, such as a missing package or a refused hidden call, is logged and swallowed, so the
     * caller still starts its tester.
     */
    private void grantRunTimePermission(Context context, String pkgName, String permissionName) {
        try {
            // Only attempted on API 24 and later; on older releases nothing is granted.
            if (Build.VERSION.SDK_INT >= 24) {
                PackageManager pm = context.getPackageManager();
                // The ApplicationInfo is fetched for the package uid. A missing package throws
                // NameNotFoundException, which the outer catch logs.
                ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                Class userHandlerClass = Class.forName("android.os.UserHandle");
                Method getUserHandleForUid = userHandlerClass.getMethod("getUserHandleForUid",
                            Integer.TYPE);
                UserHandle uh = (UserHandle) getUserHandleForUid.invoke(null, applicationInfo.uid);
                Method grantRunTimePermission =  pm.getClass()
                        .getDeclaredMethod("grantRuntimePermission", String.class, String.class
                                , UserHandle.class);
                grantRunTimePermission.invoke(pm, pkgName, permissionName, uh);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, " grantRunTimePermission e: " + e.toString());
        }
    }

    /**
     * Virtual key check. On API 29 or later it reports a passing not-supported result at once,
     * without calling showResult. Otherwise it starts the engineer app's virtual key detector only
     * if the virtual key sensor test node exists, and the verdict comes from showResult.
     */
    public void touchPanelTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        // This early exit sets state true and posts RESULT_COMPLETE directly. The -1 left in flag
        // is visible only to getFlag readers.
        if (Constant.sdkVersion >= 29) {
            c.checkid = checkIdStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
            flag = -1;
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            return;
        }
        flag = 1;
        String className;
        className = "com.vivo.sda.diagnose.PcCheckActivity";
        if (!isForeground(ctx, className)) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda",
                    className));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Whether the sysfs node exists decides support. Without it, flag -1 makes showResult
        // record state false with software_not_support.
        if (AppFeature.isFileExist("/sys/touchscreen/virtual_key/key_sensor_test")) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.VirtualKeyDetect"));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }else {
            flag = -1;
        }
        LogUtils.d(TAG, "touchPanelTest flag is " + flag);
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Back camera check. Listed model prefixes open the camera's engineer mode with
     * INDEX_BACK_CAMERA_TEST. Every other model opens the still image camera action with extras
     * selecting the back camera in engineer photo mode. The user's verdict comes from showResult.
     */
    public void cameraBTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        LogUtils.d(TAG, "go to cameraBTest ");
        String className;
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        String INTENT_CAMERA_ACTION = "android.media.action.STILL_IMAGE_CAMERA";
        String KEY_ENGINEER_CAMERA_START_MODE = "ENGINEER_CAMERA_MODE";
        flag = 1;
        className = "com.vivo.sda.diagnose.PcCheckActivity";
        if (!isForeground(ctx, className)) {
            LogUtils.d(TAG, "camera start PcCheckActivity");
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda",
                    className));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtils.d(TAG, "isForeground(com.vivo.sda.diagnose.PcCheckActivity)");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final String model = AppFeature.getProductModel();
        // Prefix matching means "PD20" covers every model starting with those four characters, so
        // "PD2034" takes the engineer mode branch.
        if (model.startsWith("PD1805") || model.startsWith("PD1806") ||
                model.startsWith("PD1969") || model.startsWith("PD20")
                || model.startsWith("PD1809")) {
            intent.setAction("vivo.intent.action.camera.ENGINEER_MODE");
            intent.putExtra("eng_test_index", INDEX_BACK_CAMERA_TEST);
        } else {
            intent.setAction(INTENT_CAMERA_ACTION);
            intent.putExtra("bbkem", "emPhotoMode");
            intent.putExtra("cameraId", "back");
            intent.putExtra(KEY_ENGINEER_CAMERA_START_MODE, true);
        }
        // A start failure sets flag -1. showResult still polls PcCheckActivity, then reports state
        // false with software_not_support.
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            flag = -1;
            LogUtils.e(TAG, " " + e.toString());
        }
        LogUtils.d(TAG, "after start camera activity");
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Back secondary camera check. On API 23 or lower, and for a list of models, it returns early
     * without showResult. A long model list and every API 29+ device use the still image action
     * with cameraId back_sub. Three models below API 28 use the engine mode index. Remaining
     * models are reported unsupported through showResult.
     */
    public void cameraBSubTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        // On API 23 or lower the result is state false with software_not_support, while the model
        // exclusion below gives state true. Neither path calls showResult.
        if (Constant.sdkVersion <= 23) {
            flag = -1;
            c.state = false;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            return;
        }
        final String model = AppFeature.getProductModel();
        // Besides the model prefixes, a product name property starting with "PD162" also excludes
        // the check.
        if ((model.startsWith("PD1718")) || (model.startsWith("PD1621")) ||
                (model.startsWith("PD1616")) || (model.startsWith("PD1635")) ||
                (model.startsWith("PD1619")) || (model.startsWith("PD1624")) ||
                (model.startsWith("PD1602")) || (model.startsWith("PD1603")) ||
                (model.startsWith("PD1612")) || (model.startsWith("PD1731")) ||
                (model.startsWith("PD1732")) || (model.startsWith("PD1803")) ||
                (SystemProperties.get("ro.product.name").startsWith("PD162"))) {
            flag = -1;
            c.checkid = checkIdStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            return;
        }
        String INTENT_CAMERA_ACTION = "android.media.action.STILL_IMAGE_CAMERA";
        String KEY_ENGINEER_CAMERA_START_MODE = "ENGINEER_CAMERA_MODE";
        flag = 1;
        String className;
        className = "com.vivo.sda.diagnose.PcCheckActivity";
        if (!isForeground(ctx, className)) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda",
                    className));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        // Branch order decides the models that appear in two rules. PD1805, PD1806 and PD1809 take
        // this branch only on API 28 or later, and fall to the engineer mode branch below on
        // earlier releases. For example PD1806 on API 27 gets INDEX_BACK_SUB_CAMERA_TEST, while on
        // API 28 it gets cameraId back_sub.
        if (model.startsWith("PD1610") || (model.startsWith("PD17")) ||
                (model.startsWith("PD1813")) || (model.startsWith("PD1814")) ||
                (model.startsWith("PD1816")) || (model.startsWith("PD1818")) ||
                (model.startsWith("PD1821")) || (model.startsWith("PD1824")) ||
                (model.startsWith("PD1829")) || (model.startsWith("PD1831")) ||
                (model.startsWith("PD1836")) || (model.startsWith("PD1838")) ||
                (model.startsWith("PD1832")) || (model.startsWith("PD1913")) ||
                (model.startsWith("PD1916")) || (model.startsWith("PD1921")) ||
                (model.startsWith("PD1928")) || (model.startsWith("PD1938")) ||
                (model.startsWith("PD1901")) || (model.startsWith("PD1911")) ||
                (model.startsWith("PD1930")) || (model.startsWith("PD1923")) ||
                (model.startsWith("PD1924")) || (model.startsWith("PD1931")) ||
                (model.startsWith("PD1932")) || (model.startsWith("PD1934")) ||
                (model.startsWith("PD1941")) || (model.startsWith("PD1945")) ||
                (model.startsWith("PD1950")) || (model.startsWith("PD1955")) ||
                (model.startsWith("PD1965")) || (model.startsWith("PD1968")) ||
                (model.startsWith("PD1969")) || (model.startsWith("PD1981")) ||
                (model.startsWith("PD1805") && (Constant.sdkVersion >= 28)) || (model.startsWith("PD1806") && (Constant.sdkVersion >= 28)) ||
                (model.startsWith("PD1809") && (Constant.sdkVersion >= 28)) || (model.startsWith("PD1801")) ||
                (Constant.sdkVersion >= 29)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction(INTENT_CAMERA_ACTION);
            intent.putExtra(KEY_ENGINEER_CAMERA_START_MODE, true);
            intent.putExtra("cameraId", "back_sub");
            intent.putExtra("eng_single_camera_test", true);
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        } else if (model.startsWith("PD1805") || model.startsWith("PD1806") ||
                (model.startsWith("PD1941") && (Constant.sdkVersion >= 28)) || model.startsWith("PD1809")) {
            // Engineer mode path with the secondary back camera index, for the three models on
            // releases before API 28.
            intent.setAction( "vivo.intent.action.camera.ENGINEER_MODE");
            intent.putExtra("eng_test_index", INDEX_BACK_SUB_CAMERA_TEST);
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        } else{
            // Every other model ends here. Although state is set true, flag -1 makes showResult
            // overwrite it with false and software_not_support.
            c.checkid = checkIdStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
            flag = -1;
        }
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }
    /**
     * Wide camera check through the camera's engineer mode, sending test index 94 as a bare value.
     * Excluded models are matched on the product model and on Constant.MODEL_OEM. The exclusion
     * still calls showResult, so the state true set there ends as false once flag -1 is applied.
     */
    public void cameraWideTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        String model = AppFeature.getProductModel();
        if (model.startsWith("PD2050F") || model.startsWith("PD2038F") || model.startsWith("PD1805")
                || Constant.MODEL_OEM.startsWith("PD2069")) {
            flag = -1;
            c.checkid = checkIdStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
            showResult(ctx, c, checkIdStr, flag);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            return;
        }
        flag = 1;
        String className;
        className = "com.vivo.sda.diagnose.PcCheckActivity";
        if (!isForeground(ctx, className)) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda",
                    className));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.setAction( "vivo.intent.action.camera.ENGINEER_MODE");
        intent.putExtra("eng_test_index", 94);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            flag = -1;
            LogUtils.e(TAG, "start camera blur exception: " + e);
        }
        LogUtils.d(TAG, "after start camera activity");
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }
    /**
     * Blur camera check with the same flow as cameraWideTest but test index 93. Models are
     * excluded only by Constant.MODEL_OEM prefix, and the exclusion also ends as state false
     * through showResult.
     */
    public void cameraBlurTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        LogUtils.d(TAG, "start blur camera test");
        Resources res = ctx.getResources();
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        if (Constant.MODEL_OEM.startsWith("PD2069F") || Constant.MODEL_OEM.startsWith("PD2069")
                || Constant.MODEL_OEM.startsWith("PD1805")) {
            flag = -1;
            c.checkid = checkIdStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
            showResult(ctx, c, checkIdStr, flag);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            return;
        }
        flag = 1;
        String className;
        className = "com.vivo.sda.diagnose.PcCheckActivity";
        if (!isForeground(ctx, className)) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda",
                    className));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.setAction( "vivo.intent.action.camera.ENGINEER_MODE");
        intent.putExtra("eng_test_index", 93);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            flag = -1;
            LogUtils.e(TAG, "start camera blur exception: " + e);
        }
        LogUtils.d(TAG, "after start camera activity");
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }
    /**
     * Portrait camera check. There is no model exclusion; it opens engineer mode with
     * INDEX_BACK_POR_CAMERA_TEST and takes the verdict from showResult.
     */
    public void cameraPorTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        LogUtils.d(TAG, "start Portrait camera test");
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;
        String className;
        className = "com.vivo.sda.diagnose.PcCheckActivity";
        if (!isForeground(ctx, className)) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda",
                    className));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.setAction( "vivo.intent.action.camera.ENGINEER_MODE");
        intent.putExtra("eng_test_index", INDEX_BACK_POR_CAMERA_TEST);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            flag = -1;
            LogUtils.e(TAG, "start camera blur exception: " + e);
        }
        LogUtils.d(TAG, "after start camera activity");
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }


    /**
     * Periscope camera check. A build version property containing "PD2059" gets a passing
     * not-supported result without showResult. Every other device opens engineer mode with
     * INDEX_BACK_PER_CAMERA_TEST and waits for the verdict.
     */
    public void cameraPerTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        LogUtils.d(TAG,"start Periscope camera test");
        Resources res = ctx.getResources();
        c.checkid = checkidStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        // Matched with contains, so the model code may appear anywhere in the property value.
        if ((MyPhone.getPropStringValue("ro.build.version.bbk")).toString().contains("PD2059") ) {
            flag = -1;
            c.checkid = checkidStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        } else {
            flag = 1;
            if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
                Intent pcintent = new Intent();
                pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
                try{
                    ctx.startActivity(pcintent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            Intent intent = new Intent();
            intent.setAction("vivo.intent.action.camera.ENGINEER_MODE");
            intent.putExtra("eng_test_index", INDEX_BACK_PER_CAMERA_TEST);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try{
                ctx.startActivity(intent);
            } catch(Exception e) {
                flag = -1;
                LogUtils.e(TAG,"start camera blur exception: " + e);
            }
            LogUtils.d(TAG,"after start camera activity");
            showResult(ctx, c, checkidStr, flag);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }
    }

    /**
     * Front camera check. Models in the list, some of them only on API 29 or later, open engineer
     * mode with INDEX_FRONT_CAMERA_TEST. All others use the still image action with cameraId
     * front. The verdict comes from showResult.
     */
    public void cameraFTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        c.checkid = checkidStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        String INTENT_CAMERA_ACTION = "android.media.action.STILL_IMAGE_CAMERA";
        String KEY_ENGINEER_CAMERA_START_MODE = "ENGINEER_CAMERA_MODE";
        flag = 1;
        if(!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")){
            Intent pcintent = new Intent();
            pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
            try{
                ctx.startActivity(pcintent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            String model = AppFeature.getProductModel();
            LogUtils.d(TAG, " model is"+model+" sdk version: "+Constant.sdkVersion+" "+(model.startsWith("PD1945") && Constant.sdkVersion >= 29));
            // Some prefixes qualify only on API 29 or later: PD1965 on API 28 takes the still
            // image path, while PD1932 qualifies on any release. "PD20" and "PD21" cover every
            // model starting with those characters.
            if (model.startsWith("PD1805") || model.startsWith("PD1806") || model.startsWith("PD1821")
              || model.startsWith("PD1928")  || model.startsWith("PD1924") || model.startsWith("PD1941")
              || model.startsWith("PD1950") || model.startsWith("PD1948") || model.startsWith("PD1968")
              || (model.startsWith("PD1965")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1936")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1981")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1938")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1945")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1955")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1986")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1987")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1962")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1963")  && Constant.sdkVersion >= 29)
              || (model.startsWith("PD1931")  && Constant.sdkVersion >= 29)
              || model.startsWith("PD1932")  || model.startsWith("PD20")
              || model.startsWith("PD21") || model.startsWith("PD18A6") || model.startsWith("PD1809")) {
                intent.setAction("vivo.intent.action.camera.ENGINEER_MODE");
                intent.putExtra("eng_test_index", INDEX_FRONT_CAMERA_TEST);
            }
            else
            {
                LogUtils.d(TAG, " start front camera by INTENT_CAMERA_ACTION");
                intent.setAction(INTENT_CAMERA_ACTION);
                intent.putExtra("bbkem", "emPhotoMode");
                intent.putExtra("cameraId", "front");
                intent.putExtra(KEY_ENGINEER_CAMERA_START_MODE, true);
            }
            try{
                ctx.startActivity(intent);
            } catch(Exception e) {
                flag = -1;
                e.printStackTrace();
            }
            showResult(ctx, c, checkidStr, flag);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }
    /**
     * Dual charging light check. It is unsupported when Utils.isContains(params) is true or on API
     * 28 and later, except for the PD1730C and PD1730G models, which always run the test. The
     * unsupported path posts only DIAGNOSE_RUNNING and RESULT_COMPLETE, leaves PcCheckActivity's
     * flag untouched and does not call showResult.
     */
    public void dualChargingLightTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        Resources res = ctx.getResources();
        c.checkid = checkidStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        LogUtils.d("engineer", "AppFeature.getProductModel() is " + AppFeature.getProductModel());
        String[] params = {"PD1728", "PD1731", "PD1821", "PD1510", "PD1621","PD1801","PD1803","PD1805",
            "PD1813","PD1818", "PD1809", "PD1814",
            "PD1732","PD1806","PD1816","PD1829","PD1838","PD1836","PD1824","PD1911","PD1931","PD1708",
            "PD1516","PD1616"};
        LogUtils.d(TAG," res: "+((Utils.isContains(params)|| Constant.sdkVersion >= 28)&&!Constant.MODEL.startsWith("PD1730C")));
        // Example: PD1730G on API 29 skips the exclusion and starts the light test, while any
        // model other than the two exempt ones is reported unsupported with state true on API 29.
        if ((Utils.isContains(params) || Constant.sdkVersion >= 28)&&!Constant.MODEL.startsWith("PD1730C") &&
                !Constant.MODEL.startsWith("PD1730G")) {
            LogUtils.d("engineer", "frontFillLightTest");
            flag = -1;
            c.checkid = checkidStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        } else {
            PcCheckActivity.setFlag(0);
            mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
            mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
            flag = 1;
            if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
                Intent pcintent = new Intent();
                pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
                try{
                    ctx.startActivity(pcintent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.DualChargingLightsTest"));
            try{
                ctx.startActivity(intent);
            } catch(Exception e) {
                flag = -1;
                e.printStackTrace();
            }
            showResult(ctx, c, checkidStr, flag);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }
    }

    /**
     * Front fill light check through the camera's still image action with a front flash extra; the
     * verdict comes from showResult.
     */
    public void frontFillLightTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        Resources res = ctx.getResources();
        c.checkid = checkidStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        LogUtils.d("engineer", "SystemProperties.get(\"ro.vivo.product.release.name\"))  is " +
                SystemProperties.get("ro.vivo.product.release.name"));
        LogUtils.d("engineer", "AppFeature.getProductModel() is " + AppFeature.getProductModel());
        // && binds tighter than ||, so the last clause reads (API 28 or later and not PD1829). The
        // listed release names and model prefixes are excluded on any release, every other model
        // is excluded on API 28 or later, and PD1829 alone still runs there. The release name
        // comes from one property and the model from AppFeature.
        if ("PD1728".equals(SystemProperties.get("ro.vivo.product.release.name")) ||
          "PD1730".equals(SystemProperties.get("ro.vivo.product.release.name")) ||
          AppFeature.getProductModel().startsWith("PD1805") ||
          AppFeature.getProductModel().startsWith("PD1809") ||
          AppFeature.getProductModel().startsWith("PD1803") ||
          AppFeature.getProductModel().startsWith("PD1801") ||
          AppFeature.getProductModel().startsWith("PD1806") || Constant.sdkVersion >= 28 &&
            !AppFeature.getProductModel().startsWith("PD1829")) {
            LogUtils.d("engineer", "frontFillLightTest");
            flag = -1;
            c.checkid = checkidStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        } else {
            PcCheckActivity.setFlag(0);
            mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
            mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
            String INTENT_CAMERA_ACTION = "android.media.action.STILL_IMAGE_CAMERA";
            String KEY_ENGINEER_CAMERA_START_MODE = "ENGINEER_CAMERA_MODE";
            flag = 1;
            if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
                Intent pcintent = new Intent();
                pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
                try{
                    ctx.startActivity(pcintent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction(INTENT_CAMERA_ACTION);
            intent.putExtra(KEY_ENGINEER_CAMERA_START_MODE, true);
            String model = AppFeature.getProductModel();
            // PD1524B sets flag -1 without starting anything. The exact models PD1523 and PD1524
            // receive the screen front flash extra, and every other model receives the front flash
            // test extra.
            if("PD1524B".equals(model)) {
                flag = -1;
            } else {
                if("PD1523".equals(model) || "PD1524".equals(model)) {
                    intent.putExtra("eng_screen_front_flash", true);
                } else {
                    intent.putExtra("eng_front_flash_test", true);
                }
                try{
                    ctx.startActivity(intent);
                } catch(Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }
            }
            showResult(ctx, c, checkidStr, flag);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }
    }

    /**
     * Backlight check: one component in the engineer app, with the verdict from showResult.
     * checkid is not set here; showResult assigns it from the id argument.
     */
    public void backLightTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;
        if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
            Intent pcintent = new Intent();
            pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
            try{
                ctx.startActivity(pcintent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.BackLightSettingActivity"));
        try{
            ctx.startActivity(intent);
        } catch(Exception e) {
            flag = -1;
            e.printStackTrace();
        }
        showResult(ctx, c, checkidStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Simulated call check trying three component names in order. In the fallbacks, flag is set to
     * 1 only after startActivity returns, so a throw leaves -1 for the next candidate and, after
     * the last one, for showResult.
     */
    public void simulateCallTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;
        if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
            Intent pcintent = new Intent();
            pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
            try{
                ctx.startActivity(pcintent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.SimulateCallTest"));
        try{
            ctx.startActivity(intent);
        } catch(Exception e) {
            flag = -1;
            e.printStackTrace();
        }
        if(flag == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.SimulateCallTestScreen"));
            try{
                ctx.startActivity(intent);
                flag = 1;
            } catch(Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        if(flag == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.audio.SimulateCallTest"));
            try{
                ctx.startActivity(intent);
                flag = 1;
            } catch(Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        showResult(ctx, c, checkidStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * G-sensor check with two candidate components; the second is tried only when the first
     * throws.
     */
    public void gsensorTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        c.checkid = checkidStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;
        if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
            Intent pcintent = new Intent();
            pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
            try{
                ctx.startActivity(pcintent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.GSensorTestTab"));
        try{
            ctx.startActivity(intent);
        } catch(Exception e) {
            flag = -1;
            e.printStackTrace();
        }
        if(flag == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.sensor.GSensorTestTab"));
            try{
                ctx.startActivity(intent);
                flag = 1;
            } catch(Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        showResult(ctx, c, checkidStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Gyroscope check with the same two-step fallback as gsensorTest; checkid is left to
     * showResult.
     */
    public void gyroscopeTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;
        if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
            Intent pcintent = new Intent();
            pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
            try{
                ctx.startActivity(pcintent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.GyroscopeTestTab"));
        try{
            ctx.startActivity(intent);
        } catch(Exception e) {
            flag = -1;
            e.printStackTrace();
        }
        if(flag == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.sensor.GyroscopeTestTab"));
            try{
                ctx.startActivity(intent);
                flag = 1;
            } catch(Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        showResult(ctx, c, checkidStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }
    /**
     * Infrared calibration check with a single component. A launch failure gives state false with
     * software_not_support via showResult.
     */
    public void infraredCalibrationTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;
        if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
            Intent pcintent = new Intent();
            pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
            try{
                ctx.startActivity(pcintent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.sensor.InfraredCalibration"));
        try{
            ctx.startActivity(intent);
        } catch(Exception e) {
            flag = -1;
            e.printStackTrace();
        }
        showResult(ctx, c, checkidStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Infrared check. It first sets the audio mode to MODE_NORMAL, then tries the tab screen and
     * the sensor screen in that order.
     */
    public void infraredTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        c.checkid = checkidStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        flag = 1;
        if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
            Intent pcintent = new Intent();
            pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
            try{
                ctx.startActivity(pcintent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.InfraredTestTab"));
        try{
            // On PD1955 the first component is skipped by setting flag -1 directly, so the check
            // goes straight to the sensor screen below.
            if (!Constant.MODEL.startsWith("PD1955")) {
                ctx.startActivity(intent);
            } else {
                flag = -1;
            }
        } catch(Exception e) {
            flag = -1;
            e.printStackTrace();
        }
        if(flag == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.sensor.InfraredTest"));
            try{
                ctx.startActivity(intent);
                flag = 1;
            } catch(Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        showResult(ctx, c, checkidStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Electronic compass check. A product version property starting with PD1224 is unsupported
     * through flag -1. Any other value tries the compass screen and then its sensor path.
     */
    public void electronicCompassTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkidStr) {
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;
        if(!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")){
            Intent pcintent = new Intent();
            pcintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pcintent.setComponent(new ComponentName("com.vivo.sda","com.vivo.sda.diagnose.PcCheckActivity"));
            try{
                ctx.startActivity(pcintent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String project = SystemProperties.get("ro.vivo.product.version");
        // SystemProperties.get returns an empty string rather than null when the property is
        // unset, so an unset property takes the launch path.
        if(null != project) {
            if(project.startsWith("PD1224")) {
                flag = -1;
            } else {
                intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.ElectronicCompassTest"));
                try{
                    ctx.startActivity(intent);
                } catch(Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }
                if(flag == -1) {
                    intent.setComponent(new ComponentName("com.iqoo.engineermode","com.iqoo.engineermode.sensor.ElectronicCompassTest"));
                    try{
                        ctx.startActivity(intent);
                        flag = 1;
                    } catch(Exception e) {
                        flag = -1;
                        e.printStackTrace();
                    }
                }
            }
        }
        showResult(ctx, c, checkidStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }


    /**
     * Ringtone check. It tries two engineer app sound pickers and finally the system settings
     * sound picker, stopping at the first that starts.
     */
    public void ringtoneTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
            mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
            PcCheckActivity.setFlag(0);
            mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
            mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
            flag = 1;
            if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
                try {
                    ctx.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // unflattenFromString splits "package/class" at the slash and builds the same
            // ComponentName as the two-argument constructor.
            ComponentName cn = ComponentName.unflattenFromString("com.iqoo.engineermode/com.iqoo.engineermode.SoundPicker");
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setComponent(cn);
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
            if (flag == -1)
            {
                intent.setComponent(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.audio.SoundPicker"));
                try {
                    ctx.startActivity(intent);
                    flag = 1;
                } catch (Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }
            }
            if (flag == -1) {
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.SoundPicker"));
                try {
                    ctx.startActivity(intent);
                    flag = 1;
                } catch (Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }
            }
            showResult(ctx, c,  checkIdStr, flag);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Button check. PD1303 is reported unsupported without showResult. Other models start either
     * the keycode button screen or the older one, and the verdict comes from showResult, which
     * adds the button suggestion when the id is "711".
     */
    public void buttonTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        if (AppFeature.getProductModel().startsWith("PD1303")) {
            flag = -1;
            c.checkid = checkIdStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        } else {
            flag = 1;
            if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
                try {
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The keycode screen is used for PD1821 or on API 28 and later, except PD1728, which
            // keeps the older screen on every release. PD1950 and PD1924 additionally get
            // buttonType 2.
            if ((Constant.MODEL.startsWith("PD1821") || Constant.sdkVersion >= 28)&& !Constant.MODEL.startsWith("PD1728")) {
                if (Constant.MODEL.startsWith("PD1950") || Constant.MODEL.startsWith("PD1924"))
                    intent.putExtra("buttonType", 2);
                intent.setComponent(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.keycode.ButtonTestScreen"));
            } else
                intent.setComponent(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.ButtonTestScreen"));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
            showResult(ctx, c, checkIdStr, flag);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }
    }

    /**
     * SIM slot check driven by a sysfs node. "OK" in the node gives flag -3, which showResult
     * turns into state false with sim_detect_alert. A missing node gives -1. Otherwise the SIM
     * detect screen starts and the user's verdict decides.
     */
    public void simInOutTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;
        if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Read before the existence test below. AppFeature.readFileByLine decides what a missing
        // node reads as, and only the exact "OK" takes the -3 path.
        String perState = AppFeature.readFileByLine("/sys/devs_list/card_slot_inserted_check");
        if ("OK".equals(perState)) {
            flag = -3;
        } else {
            if (!AppFeature.isFileExist("/sys/devs_list/card_slot_inserted_check")) {
                flag = -1;
            } else {
                intent.setComponent(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.SimDetectActivity"));
                try {
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }
            }
        }
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Hi-fi headset check. Without a wired headset, flag -2 makes showResult report state false
     * with hifi_plug_headset, and no screen is started. With a headset, the audio player screen
     * starts with the hifi extra, falling back to its audio-package path.
     */
    public void hifiTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {

        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;
        if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        //耳机测试
        AudioManager mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // The headset state is read once when the check starts; plugging a headset in afterwards
        // does not change the result.
        boolean headset_state = mAudioManager.isWiredHeadsetOn();
        if (!headset_state) {
            flag = -2;
        } else {
            if (headset_state)
            {
                intent.setComponent(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.AudioPlayerActivity"));
                intent.putExtra("hifi", 1);
                try {
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }
            }
        }
        // Only -1 triggers the fallback, so the -2 no-headset case never starts the fallback
        // screen.
        if (flag == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.audio.AudioPlayerActivity"));
            try {
                ctx.startActivity(intent);
                flag = 1;
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Microphone echo check trying four component names in order. setClassName builds the same
     * component as setComponent with a ComponentName.
     */
    public void mainEchoTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {

        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;
        if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity");
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        //话筒测试
        intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.MainEchoTestScreen");
        try {
            ctx.startActivity(intent);
            flag = 1;
        } catch (Exception e) {
            LogUtils.d(TAG, "1 flag = -1");
            flag = -1;
            e.printStackTrace();
        }
        if (flag == -1) {
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.MainEchoTest");
            try {
                ctx.startActivity(intent);
                flag = 1;
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }

        if (flag == -1) {
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.audio.MainEchoTest");
            try {
                ctx.startActivity(intent);
                flag = 1;
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        if (flag == -1) {
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.audio.MainEchoTestScreen");
            try {
                ctx.startActivity(intent);
                flag = 1;
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Button light check. A list of release names and model prefixes, plus every device on API 26
     * or later, is reported unsupported with state true. That path neither resets
     * PcCheckActivity's flag nor calls showResult. Older devices start the button light screen.
     */
    public void buttonLightTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {

        Resources res = ctx.getResources();
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        if ("PD1728".equals(SystemProperties.get("ro.vivo.product.release.name"))
                || "PD1730".equals(SystemProperties.get("ro.vivo.product.release.name"))
                || "PD1415".equals(SystemProperties.get("ro.vivo.product.release.name"))
                || SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1501")
                || SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1524")
                || SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1408")
                || SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1421")
                || SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1424")
                || SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1510") || Constant.MODEL.startsWith("PD1516")
                || SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1621")
                || SystemProperties.get("ro.vivo.product.model", "unknown").startsWith("PD1718")
                || "PD1709".equals(SystemProperties.get("ro.vivo.product.release.name"))
                || Constant.sdkVersion >= 26 ) {
            LogUtils.d("engineer", "not support");
            c.checkid = checkIdStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);

        } else {
            PcCheckActivity.setFlag(0);
            mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
            mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
            flag = 1;
            if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
                try {
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setComponent(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.ButtonLightTestScreen"));
            try {
                ctx.startActivity(intent);
                flag = 1;
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
            showResult(ctx, c, checkIdStr, flag);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }

    }

    /**
     * Fingerprint self check, run only when the fingerprint package is installed. The screen is
     * chosen from the Android version string and the persist.sys.fptype property, then a PD1718
     * model overrides it. Two more screens are tried when the first start fails or no screen could
     * be chosen.
     */
    public void fingerPrintTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        // Defaults to "0" when unset. On the 5.1 branch that value matches no known sensor type
        // and sets flag -1.
        String mType = SystemProperties.get("persist.sys.fptype", "0");
        flag = 1;

        if (isPackagesExist(ctx, "com.vivo.fingerprint")) {
            if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
			Intent intent = new Intent();

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // "5.1" anywhere in the version string selects by sensor type: type "1" or its named
            // prefix, type "2" or its named prefix, otherwise flag -1.
            if (AppFeature.mAndroidVersion.contains("5.1")) {
                if (mType.equals("1") || mType.startsWith("fpc")) {
                    intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.fpc.FpcFingerPrintSelfCheckTest");
                } else if (mType.equals("2") || mType.startsWith("goodix")) {
                    intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.goodix.GoodixFingerPrintSelftCheckTest");
                } else {
                    flag = -1;
                }
            } else {
                // Only the first character is compared, so "8.1" takes the standard screen but
                // "10" or "11" start with '1' and take the common screen.
                if (AppFeature.mAndroidVersion.charAt(0) >= '7') {
                    intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.standard.FingerPrintSelfCheckActivity");
                } else {
                    intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.common.FingerPrintSelfCheckTest");
                }
            }

            // Applied after the version choice, so a model property starting with PD1718 always
            // starts this screen, whatever the version.
            if (SystemProperties.get("ro.vivo.product.model").startsWith("PD1718")) {
                intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.fingerprint.FingerPrintSelfCheckActivity");
            }
            try {
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }

            // Fallbacks run whenever flag is -1, whether it comes from an unmatched sensor type on
            // 5.1 or from a failed start.
            if (flag == -1) {
                intent.setComponent(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.FpcFingerPrintTest"));
                try {
                    ctx.startActivity(intent);
                    flag = 1;
                } catch (Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }
            }

            if (flag == -1) {
                intent.setComponent(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.FpcFingerPrintTest2"));
                try {
                    ctx.startActivity(intent);
                    flag = 1;
                } catch (Exception e) {
                    flag = -1;
                    e.printStackTrace();
                }
            }

        } else {
            // No fingerprint package, so flag -1 makes showResult report state false with
            // software_not_support.
            flag = -1;
        }
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Routes the fingerprint check. The SPI test runs when the front fingerprint property starts
     * with "true" and the model (default PD1000) sorts at or after PD1710 ignoring case, excluding
     * PD2111. Otherwise the coverage test runs. For example PD1728 with a front sensor runs the
     * SPI test, while PD1610 or an unset model runs the coverage test.
     */
    public void fingerTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        String fingerFront = SystemProperties.get("persist.vivo.fingerprint.front", "unknown").trim();
        if (!TextUtils.isEmpty(fingerFront) && fingerFront.startsWith("true")) {
            String productModel = SystemProperties.get("ro.vivo.product.model", "PD1000").trim();
            if (!TextUtils.isEmpty(productModel) && (productModel.compareToIgnoreCase("PD1710") >= 0) && !productModel.startsWith("PD2111")) {
                LogUtils.d(TAG, "fingerSPITest");
                fingerSPITest(ctx, mHandler, c, checkIdStr);
            } else {
                LogUtils.d(TAG, "front fingerPrintCoverTest");
                fingerPrintCoverTest(ctx, mHandler, c, checkIdStr);
            }
        } else {
            LogUtils.d(TAG, "behind fingerPrintCoverTest");
            fingerPrintCoverTest(ctx, mHandler, c, checkIdStr);
        }
    }

    public void fingerTestands(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;
        if (hasFingerprintEngineerApp(ctx)) {

        }
    }

    /**
     * Fingerprint SPI check with two modes. If the fingerprint engineer app is installed at
     * version 3 or later, the method starts that app's entry action, waits up to 20 s for the
     * result broadcast and sets pass or abnormal from it without showResult. Otherwise it starts
     * the first available screen among three fingerprint packages and uses showResult.
     */
    public void fingerSPITest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {

        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;

        if (hasFingerprintEngineerApp(ctx)) {
            final IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.vivo.fingerprintengineer.intent.action.TEST_RESULT");
            // Reset before registering, so a run without a broadcast keeps "NA" and is reported
            // abnormal.
            spiResult = "NA";
            ctx.registerReceiver(spiReceiver, mIntentFilter);
            try {
                Intent intent1 = new Intent("com.vivo.fingerprintengineer.ENTRY");
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The entry intent is resolved by its action and carries the caller tag and the
                // spi item as extras.
                intent1.putExtra("from", "sda");
                intent1.putExtra("item", "spi");
                ctx.startActivity(intent1);
                LogUtils.d(TAG, " start finger print test!! ");
                // wait up to 20 s for the result broadcast
                synchronized (spiObject) {
                    spiObject.wait(20000);
                }
                LogUtils.d(TAG, " spiResult is: " + spiResult);
                // Only "pass" is normal. "fail", null, or the untouched "NA" after a 20 s timeout
                // all give state false with abnormal.
                if ("pass".equals(spiResult)) {
                    c.state = true;
                    c.content = ctx.getResources().getString(R.string.normal);
                } else {
                    c.state = false;
                    c.content = ctx.getResources().getString(R.string.abnormal);
                }
            } catch (Exception e) {
                // An exception leaves the CheckInfo state and content as they were.
                // RESULT_COMPLETE is still posted and the receiver unregistered below.
                LogUtils.e(TAG, "spi e: " + e.toString());
            }
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            // Unregistered after RESULT_COMPLETE on this path, including after an exception,
            // matching the registration above.
            ctx.unregisterReceiver(spiReceiver);
        } else {
            // Packages are probed in a fixed order, and the first installed one decides which
            // screen starts.
            if (isPackagesExist(ctx, "com.vivo.fingerprint")) {
                LogUtils.d(TAG, "com.vivo.fingerprint is exists");
                if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
                    try {
                        ctx.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    Intent intentSPI = new Intent();
                    intentSPI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    String model = SystemProperties.get("ro.vivo.product.model", "PD1000").trim();
                    // Three models use the standard SPI screen; all others use the fingerprint SPI
                    // screen.
                    if (!model.startsWith("PD1728") && !model.startsWith("PD1710") && !model.startsWith("PD1721")) {
                        intentSPI.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.fingerprint.SpiActivity");
                    } else {
                        intentSPI.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.standard.SpiActivity");
                    }
                    try {
                        ctx.startActivity(intentSPI);
                    } catch (Exception e) {
                        // A failed start sets -1. This branch has no further fallback.
                        flag = -1;
                    }
            } else if (isPackagesExist(ctx, "com.vivo.fingerprintui")) {
                Intent intentSPI = new Intent();
                intentSPI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentSPI.putExtra("testItem", "udfp_spi");
                try {
                    intentSPI.setClassName("com.vivo.fingerprintui",
                            "com.vivo.fingerprintui.engineer.EngineerTestActivity");
                     ctx.startActivity(intentSPI);
                } catch (Exception e) {
                    flag = -1;
                }
                // Second choice: the engineer app's activity, which on API 31 or later also
                // receives the fingerprint test extras.
                if (flag == -1) {
                    intentSPI.setClassName("com.vivo.fingerprintengineer",
                            "com.vivo.fingerprintengineer.ui.engineer.EngineerActivity");
                    if (Constant.sdkVersion >= 31) {
                        intentSPI.putExtra("testitem", "fingerprint_test");
                        intentSPI.putExtra("formAT", false);
                        intentSPI.putExtra("fromtype", 1);
                    }
                    try {
                        ctx.startActivity(intentSPI);
                        flag = 1;
                    } catch (Exception e) {
                        flag = -1;
                    }
                }
            } else if (isPackagesExist(ctx, "com.vivo.fingerprintengineer")) {
                Intent intentSPI = new Intent();
                intentSPI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentSPI.putExtra("testItem", "udfp_spi");
                    intentSPI.setClassName("com.vivo.fingerprintengineer",
                            "com.vivo.fingerprintengineer.ui.engineer.EngineerActivity");
                if (Constant.sdkVersion >= 31) {
                    intentSPI.putExtra("testitem", "fingerprint_test");
                    intentSPI.putExtra("formAT", false);
                    intentSPI.putExtra("fromtype", 1);
                }
                try {
                    ctx.startActivity(intentSPI);
                    flag = 1;
                } catch (Exception e) {
                    flag = -1;
                }
            } else {
                // None of the three packages is installed, so flag -1 gives state false with
                // software_not_support.
                LogUtils.d(TAG, "com.vivo.fingerprint not exist");
                flag = -1;
            }
            showResult(ctx, c, checkIdStr, flag);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }

    }


    /**
     * True only when the fingerprint engineer package is installed with versionCode 3 or higher.
     * For example versionCode 2 returns false, and so does a missing package, whose
     * NameNotFoundException is only printed.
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
     * Fingerprint coverage check. Listed models are reported unsupported through showResult. With
     * the fingerprint package installed, a screen is chosen by Android version and sensor type,
     * overridden by a chain of model rules, started, and retried through type-based fallbacks.
     * Without the package, PD1303 uses a legacy screen, PD2034 or API 29+ uses the fingerprint UI,
     * and a final engineer app screen catches failures.
     */
    public void fingerPrintCoverTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c,
                                     String checkIdStr) {
        c.checkid = checkIdStr;
        Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        String mType = SystemProperties.get("persist.sys.fptype", "0");
        // The model rules below read this property, while the exclusion and some overrides read
        // Constant.MODEL.
        String model = SystemProperties.get("ro.vivo.product.model", "unknown");
        String product = AppFeature.getProductModel();

        flag = 1;
        LogUtils.d(TAG, "isPackagesExist is " + isPackagesExist(ctx, "com.vivo.fingerprint"));
        // PD1813 and PD1732 must match exactly; the rest match by prefix. Although state is set
        // true, flag -1 makes showResult end with state false and software_not_support.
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
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            return;
        }

            if (isPackagesExist(ctx, "com.vivo.fingerprint")) {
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

                // On 5.1 the screen depends on the sensor type. One model has its own coverage
                // screen for type 1, and an unknown type sets flag -1.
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
                    // Version strings starting below '7' take the common screen, except those
                    // starting with '1' such as "10" or "12", which join 7 and later on the
                    // standard screen with the coverage test item. So "6.0" uses the common screen
                    // and "8.1" the standard one.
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

                // Model rules override the version choice and are tried in order, so only the
                // first matching branch applies. For example PD1901 takes the engineer fingerprint
                // test screen, while PD1901BF and PD1901EF skip this branch and reach the engineer
                // app branch further down.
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
                    // PD1911 reaches this self check screen only up to API 29; on API 30 or later
                    // it matches the engineer app branch below.
                    intent.setClassName("com.iqoo.engineermode",
                            "com.iqoo.engineermode.fingerprint.FingerPrintSelfCheckActivity");
                } else if ((model.startsWith("PD1986") && Constant.sdkVersion < 30) || (model.startsWith("PD1981") && Constant.sdkVersion < 30)
                        || model.startsWith("PD1987") || model.startsWith("PD1730G")
                        || model.startsWith("PD1965") || model.startsWith("PD1963")
                        || model.startsWith("PD2036") || model.startsWith("PD2034") || model.startsWith("PD2023")
                        || model.startsWith("PD2120") || model.startsWith("PD2057") || model.startsWith("PD2002")) {
                    // PD1986 and PD1981 use the fingerprint UI only below API 30. From API 30 they
                    // match the next branch and use the engineer app.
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
                    intent.putExtra("testItem", "fingercoverage_test");
                    intent.setClassName("com.vivo.fingerprintengineer",
                            "com.vivo.fingerprintengineer.ui.engineer.EngineerActivity");
                    // On API 30 or later the engineer app also receives the fingerprint test item
                    // and source extras.
                    if (Constant.sdkVersion >= 30) {
                        LogUtils.d(TAG, "com.vivo.fingerprintengineer.ui.engineer.EngineerActivity from_type = 1");
                        intent.putExtra("testitem", "fingerprint_test");
                        intent.putExtra("formAT", false);
                        intent.putExtra("from_type", 1);
                    }
                }
                // Checked against Constant.MODEL after the chain, so it replaces whatever class
                // the chain chose, including the PD1718 branch.
                if (Constant.MODEL.startsWith("PD1718F")) {
                    intent.setClassName("com.iqoo.engineermode",
                            "com.iqoo.engineermode.fingerprint.FingerPrintTestActivity");
                }
                // PD1728 tries its own screen first and switches to the standard screen if that
                // start throws, before the common start below.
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
                // Start of the chosen screen. On failure, the fallbacks below are chosen by sensor
                // type.
                try {
                    ctx.startActivity(intent);
                    flag = 1;
                } catch (Exception e) {
                    flag = -1;
                     LogUtils.d(TAG, " " +e.toString());
                }
                // Type "2" or its named prefix gets one coverage screen, type "1" exactly gets
                // another, and a last fixed screen is tried for any type.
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
                // No fingerprint package is installed, so a different set of screens is tried,
                // beginning with PcCheckActivity.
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
                    // PD2034, or any model on API 29 and later, uses the fingerprint UI. Any other
                    // model reaching here starts nothing and keeps flag 1, so the fallback below
                    // is skipped and showResult waits for PcCheckActivity.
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
                // Final fallback to the engineer app screen, with extra test item and source keys
                // on API 31 or later.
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
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * LCD three-colour check. On API 26 (O) or later, models not starting with PD191 use the
     * verify screen; older releases and PD191x models use the test screen.
     */
    public void lcmThreeColorTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);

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
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Starts no screen of its own. The result is whatever PcCheckActivity reports during
     * showResult's poll of up to 180 s.
     */
    public void autoCall(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        c.checkid = checkIdStr;
        LogUtils.d(TAG, "autoCall Constant.DIAGNOSE_RUNNING");
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        LogUtils.d(TAG, "autoCall Constant.DIAGNOSE_COMPLETE");
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        LogUtils.d(TAG, "autoCall Constant.RESULT_PREPARE");
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);

    }

    /**
     * Places a call to the given number with ACTION_CALL. It requests speakerphone on API 21 and
     * later and slot 0 when two SIMs are ready. For example number "123" becomes the data URI
     * tel:123. flag is set to 1 only after the call activity starts.
     */
    public static void call(String number, Context context) {
        TelephonyManager mTM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Constant.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            intent.putExtra(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE, true);
        }
        Uri data = Uri.parse("tel:" + number);
        intent.setData(data);
        if (isTwoSim(context)) {
            LogUtils.d(TAG, "call isTwoSim(context)");
            // With two ready SIMs, the call is pinned to slot 0 through a platform phone extra.
            intent.putExtra("com.android.phone.extra.slot", 0);
        }
        // Without CALL_PHONE the method returns quietly, after building the intent, and flag keeps
        // its previous value.
        if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            context.startActivity(intent);
            flag = 1;
        }
    }

    /**
     * Reports whether no usable SIM is present. It registers InServiceListener on a temporary
     * HandlerThread, waits up to 3 s for a service state, unregisters, and decides from SIM_STATE,
     * or on API 21 and earlier for some platforms from hasIccCard. A state of 0 means a SIM in
     * service; any other value, including the initial 100 when no callback came, counts as no SIM.
     */
    public static boolean isNoSim(Context context) {
        boolean noSim = true;
        final TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A separate looper thread is used because the listener's callbacks run on the looper of
        // the thread that created it, and the calling thread is about to block in wait.
        HandlerThread simStateThread =
                new HandlerThread("simStateThread");
        simStateThread.start();
        Handler handler = new Handler(simStateThread.getLooper());
        // A one-element array lets the posted Runnable hand the listener it creates back to the
        // code that later unregisters it.
        final InServiceListener[] serviceListener = new InServiceListener[1];
        handler.post(new Runnable() {
            @Override
            public void run() {
                serviceListener[0] = new InServiceListener();
                telManager.listen(serviceListener[0], PhoneStateListener.LISTEN_SERVICE_STATE);
            }
        });
        // wait up to 3 seconds for the listener to report the service state
        synchronized (object) {
            try {
                // A timeout leaves SIM_STATE at its previous value; if no callback ever arrived,
                // that is the initial 100.
                object.wait(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // LISTEN_NONE is posted to the same thread that registered the listener. quitSafely then
        // lets messages already queued, including this one, run before the looper stops.
        handler.post(new Runnable() {
            @Override
            public void run() {
                telManager.listen(serviceListener[0], PhoneStateListener.LISTEN_NONE);
            }
        });
        simStateThread.getLooper().quitSafely();
        String solution = SystemProperties.get("ro.vivo.product.solution",
                "UNKNOWN").trim();
        LogUtils.d(TAG, "solution is " + solution);
        // Two solution prefixes always use SIM_STATE. Other platforms use it above API 21 and fall
        // back to card presence on API 21 and earlier.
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
                    // On that older path card presence alone decides, so an inserted SIM that is
                    // not yet registered still counts as present.
                    noSim = telManager.hasIccCard() ? false : true;
                }
            }
        }
        return noSim;
    }

    /**
     * Returns true when both SIM slots are ready. It calls the hidden per-slot getSimState and
     * hasIccCard methods by reflection. Above API 21 both slots must be SIM_STATE_READY; on API 21
     * and earlier both must report a card. For example states 5 and 1 (ready and absent) give
     * false.
     */
    public static boolean isTwoSim(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);
        Class<?> telClass = telManager.getClass();
        // Failure defaults make the answer false: slot 1 becomes -1 if the state lookup fails, and
        // card 1 false if the card lookup fails.
        int sim1State = -1, sim2State = 0;
        boolean iccCard1State = false, iccCard2State = true;
        try {
            // Looked up with getDeclaredMethod on the concrete TelephonyManager class, which finds
            // only methods declared by that class.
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
            // Both slots must be SIM_STATE_READY, so a second card that is locked or absent makes
            // this false.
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
     * Returns a service number for the current operator, defaulting to "112". With two ready SIMs
     * it delegates to getOperatorNum for slot 0's subscription. Otherwise it matches the first
     * five digits of the IMSI against three prefix groups; for example an IMSI starting 46001
     * gives "10010". A null or blank IMSI, or an unlisted prefix, keeps "112".
     */
    public static String convertImsiToName(Context ctx) {
        String ret = "112";
        TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context
                .TELEPHONY_SERVICE);
        if (isTwoSim(ctx)) {
            LogUtils.d(TAG, "convertImsiToName isTwoSim(ctx)");
            int slotid = 0;
            // Slot 0's subscription decides the number when both SIMs are ready.
            int subId = getSubId(ctx, slotid);
            ret = getOperatorNum(ctx, subId);
        } else {
            String imsi = telManager.getSubscriberId();
            LogUtils.d(TAG, "imsi is " + imsi);
            // trim runs before the empty test, so an IMSI made only of spaces counts as missing.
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
     * Same IMSI prefix table as convertImsiToName. When two SIMs are ready, it reads the
     * subscriber id of the given subscription through the hidden getSubscriberId(int). For example
     * an IMSI starting 46011 gives "10001" here. A failed reflective call leaves the IMSI null and
     * returns "112".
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
     * Returns the subscription id for a SIM slot from FtTelephony, or -1 if the lookup throws.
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


    /**
     * Reads the airplane mode setting and treats an unset value as 0, i.e. off.
     */
    private boolean getAirplaneMode(Context context) {

        int isAirplaneMode = Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0);
        // 为1时，是飞行模式
        return (isAirplaneMode == 1) ? true : false;
    }

    /**
     * Calls the hidden WifiManager.isWifiApEnabled by reflection. Any failure, including a missing
     * method, is printed and reported as false.
     */
    private boolean getWifiApEnable(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Method method = null;
        try {
            // getMethod finds public methods, including inherited ones; setAccessible is applied
            // before the call.
            method = mWifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(mWifiManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Wi-Fi check that needs no user input. Airplane mode or an active hotspot fails it at once.
     * With Wi-Fi on or turning on, it starts a scan, waits 2.5 s and passes if any scan result
     * exists. With Wi-Fi off or turning off, it enables Wi-Fi, waits up to 4 s for it to come on,
     * scans for 3.5 s, judges the same way, and turns Wi-Fi off again.
     */
    public void wlanTest(Context context, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        c.checkid = checkIdStr;
        LogUtils.d(TAG,"wlan test c check id is " + c.checkid);
        Resources res = context.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0x00);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);

        flag = 1;

        try {
            if ((getAirplaneMode(context) || getWifiApEnable(context))) {
                LogUtils.d(TAG,"getAirplaneMode(context is " + getAirplaneMode(context));
                LogUtils.d(TAG,"getWifiApEnable(context is " + getWifiApEnable(context));
                // Content and suggest both use the airplane mode string, also when the cause is
                // the hotspot.
                c.state = false;
                c.content = res.getString(R.string.air_plane_mode);
                c.suggest = res.getString(R.string.air_plane_mode);
                mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            } else {
                WifiManager mWifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);

                int wifiState = -1;
                if (mWifiManager != null) {
                    wifiState = mWifiManager.getWifiState();
                }
                LogUtils.d(TAG,"getWifiState is " + wifiState);
                if (wifiState == WifiManager.WIFI_STATE_ENABLED
                        || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                    LogUtils.d(TAG,"scan result 1 is " + mWifiManager.getScanResults().size());
                    mWifiManager.startScan();
                    // A fixed 2.5 s sleep gives the scan time to deliver results, after which
                    // getScanResults must hold at least one entry.
                    SystemClock.sleep(2500);
                    if (mWifiManager.getScanResults().size() > 0) {
                        c.state = true;
                        c.content = res.getString(R.string.wlan_result_normal);
                        c.suggest = res.getString(R.string.wlan_result_normal);
                        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
                    } else {
                        c.state = false;
                        c.content = res.getString(R.string.wlan_result_fail);
                        c.suggest = res.getString(R.string.wlan_result_fail);
                        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
                    }
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED ||
                        wifiState == WifiManager.WIFI_STATE_DISABLING) {
                    LogUtils.d(TAG,"wifiState == WifiManager.WIFI_STATE_DISABLED");
                    mWifiManager.setWifiEnabled(true);
                    // Polls every 10 ms for at most 400 rounds, about 4 s. The loop ends early
                    // once Wi-Fi reports enabled, and the scan below runs even if it never does.
                    for (int i = 0; i < 400; i++) {
                        SystemClock.sleep(10);
                        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                            LogUtils.d(TAG,"i is " + i);
                            break;
                        }
                    }
                    mWifiManager.startScan();
                    SystemClock.sleep(3500);
                    LogUtils.d(TAG,"scan result 2 is " + mWifiManager.getScanResults().size());
                    if (mWifiManager.getScanResults().size() > 0) {
                        c.state = true;
                        c.content = res.getString(R.string.wlan_result_normal);
                        c.suggest = res.getString(R.string.wlan_result_normal);
                        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
                    } else {
                        c.state = false;
                        c.content = res.getString(R.string.wlan_result_fail);
                        c.suggest = res.getString(R.string.wlan_result_fail);
                        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
                    }
                    int wifi_state_update = mWifiManager.getWifiState();
                    // Wi-Fi was off before the check, so it is switched off again with a 1 s pause
                    // after the request. The state read just before is only logged.
                    mWifiManager.setWifiEnabled(false);
                    SystemClock.sleep(1000);
                    LogUtils.d(TAG,"wifi_state_update is " + wifi_state_update);
                } else {

                    // WIFI_STATE_UNKNOWN, or -1 when no WifiManager was available, counts as a
                    // failure.
                    LogUtils.d(TAG,"unknown state");
                    c.state = false;
                    c.content = res.getString(R.string.wlan_result_fail);
                    c.suggest = res.getString(R.string.wlan_result_fail);
                    mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing permission for the Wi-Fi calls, marks the check
            // failed with the Wi-Fi failure text.
            LogUtils.e(TAG, " wlanTest exception: "+e.toString());
            c.state = false;
            c.content = res.getString(R.string.wlan_result_fail);
            c.suggest = res.getString(R.string.wlan_result_fail);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }

    }

    /**
     * Bluetooth check that needs no user input. It registers the discovery receiver and passes if
     * a named device is found within 12.8 s of starting discovery. An adapter that is off is
     * switched on for the test, polled for up to 10 s and switched off afterwards. An adapter in a
     * transitional state passes without scanning.
     */
    public void btTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        c.checkid = checkIdStr;
        Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0x00);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);

        flag = 1;
        BT_RESULT = false;

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter local = new IntentFilter();
        local.addAction("android.bluetooth.device.action.FOUND");
        // Registered before discovery starts, so early found-device broadcasts reach the receiver.
        // The literal action equals BluetoothDevice.ACTION_FOUND.
        ctx.registerReceiver(receiver, local);
        // startDiscovery fails without scanning while the adapter is off, which is why each branch
        // below requests discovery again.
        btAdapter.startDiscovery();

        int state = btAdapter.getState();
        if (state == BluetoothAdapter.STATE_ON) {
            btAdapter.startDiscovery();
            synchronized (btObject) {
                try {
                    // Wakes early when the receiver records a named device; otherwise the full
                    // 12.8 s pass and BT_RESULT stays false.
                    btObject.wait(12800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.d(TAG,"bt on BT_RESULT is " + BT_RESULT);
            if (BT_RESULT) {
                c.state = true;
                c.content = res.getString(R.string.bluetooth_result_normal);
                c.suggest = res.getString(R.string.bluetooth_result_normal);
                mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            } else {
                c.state = false;
                c.content = res.getString(R.string.bluetooth_result_fail);
                c.suggest = res.getString(R.string.bluetooth_result_fail);
                mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            }
        } else if (state == BluetoothAdapter.STATE_OFF) {
            btAdapter.enable();
            int i;
            // Up to 100 polls of 100 ms, about 10 s, waiting for STATE_ON after enable.
            for (i = 0; i < 100; i++) {
                SystemClock.sleep(100);
                if (btAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    LogUtils.d(TAG,"btAdapter.getState() == BluetoothAdapter.STATE_ON");
                    break;
                }
            }
            if (i == 100) {
                LogUtils.d(TAG,"i == 100 " + false);
                c.state = false;
                c.content = res.getString(R.string.bluetooth_can_not_open);
                c.suggest = res.getString(R.string.bluetooth_can_not_open);
                mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            }
            btAdapter.startDiscovery();
            synchronized (btObject) {
                try {
                    btObject.wait(12800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.d(TAG,"bt off BT_RESULT is " + BT_RESULT);
            if (BT_RESULT) {
                c.state = true;
                c.content = res.getString(R.string.bluetooth_result_normal);
                c.suggest = res.getString(R.string.bluetooth_result_normal);
                mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            } else {
                c.state = false;
                c.content = res.getString(R.string.bluetooth_result_fail);
                c.suggest = res.getString(R.string.bluetooth_result_fail);
                mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            }
            // Returns the adapter to off, since it was off when the check began.
            btAdapter.disable();
        } else {
            // Any other adapter state, such as turning on or turning off, is recorded as normal
            // without a scan.
            c.state = true;
             c.content = res.getString(R.string.bluetooth_result_normal);
             c.suggest = res.getString(R.string.bluetooth_result_normal);
             mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }
        // Unregistered on every path, matching the registration at the start.
        ctx.unregisterReceiver(receiver);
    }

    /**
     * Copies the front dual-camera calibration OTP data. A calibration front flag of 2 fails the
     * check with a fixed message. Otherwise it recreates sdcard/sda_otp, waits up to 5 s for the
     * OPT broadcast, and, when "cp" is "1", writes the start of the downloaded calibration file,
     * hex encoded, to a model-specific path through EmUtil.execCustomCommand. Finally it sets
     * owner and mode of the persist camera files.
     */
    public void copyOpt(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();
        c.checkid = checkIdStr;
        String model = SystemProperties.get("ro.vivo.product.model", "unknown");
        int dualCalibrationFrontFlag = MyPhone.getDualCalibrationFront();
        // The fixed message becomes the content. This path posts only RESULT_COMPLETE and
        // registers no receiver.
        if (dualCalibrationFrontFlag == 2) {
            c.state = false;
            c.content = "摄像头没有安装好，请重新安装！";
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        } else {
            String optFilePath = "sdcard/sda_otp";
            String targetPath = "persist/camera";
            File otpFile = new File(optFilePath);
            File target = new File(targetPath);

            OptBroadcastReceiver mOptBroadcastReceiver = new OptBroadcastReceiver();
            IntentFilter mIntentFilter = new IntentFilter(OPT_ACTION);
            // Registered before the directory is recreated and before the wait, so a broadcast
            // sent during setup is still received.
            ctx.registerReceiver(mOptBroadcastReceiver, mIntentFilter);

            // Any old download directory is deleted recursively and recreated empty, so files from
            // an earlier run cannot be copied.
            if (otpFile != null && otpFile.exists()) {
                delete(otpFile);
            }
            otpFile.mkdir();
            mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);

            mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);

            mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);

            // Waits up to 5 s for OptBroadcastReceiver. After a timeout, isCopyed holds whatever
            // was last received.
            synchronized(optObject) {
                try {
                    optObject.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.d(TAG, "is Copyed " + isCopyed);

            SystemProperties.get("persist.vivo.vivo_daemon");
            VivoDmServiceProxy vivodaemonService = VivoDmServiceProxy.asInterface(
                    ServiceManager.getService("vivo_daemon.service"));
            // if copy success, get is 1.
            int copyRes = 1;
            // Only "cp" equal to "1" triggers the copy. Any other value, or null if no broadcast
            // ever arrived, reports not_need_copy with state true.
            if ("1".equals(isCopyed)) {
                LogUtils.d(TAG, "isCopyed is 1");
                if (otpFile.exists() && vivodaemonService != null) {
                    try {
                        StringBuilder filePathBuilder = new StringBuilder();
                        filePathBuilder.append("sdcard/sda_otp/dual_calibration_front.bin");
                        String filePath = filePathBuilder.toString();
                        File otpBin = new File(filePath);

                        // A 1 MiB buffer is filled from the calibration file. Bytes past the
                        // file's end stay zero, and a missing file leaves the whole buffer zero.
                        byte[] buffer_opt = new byte[1024 * 1024];
                        if (otpBin.exists()) {
                            try (FileInputStream inputStream = new FileInputStream(filePath)) {
                                int n = inputStream.read(buffer_opt, 0, 1024 * 1024);
                                LogUtils.d(TAG, "n is "+ n);
                                LogUtils.d(TAG, "buf is "+ new String(buffer_opt));
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            LogUtils.d(TAG, "dual file not exists!!!");
                        }
                        // With two hex digits per byte, 1,048,576 bytes become 2,097,152
                        // characters, and substring(0, 2048) keeps the first 1024 bytes. A
                        // 700-byte file therefore contributes its 700 bytes followed by 324 zero
                        // bytes.
                        String result = Hex.encodeHexStr(buffer_opt);

                        StringBuilder content = new StringBuilder();
                        content.append(result.substring(0, 2048));
                        String file_path = "";
                        // The target path depends on the model prefix, and other models keep the
                        // empty path. num is sent as the last field of the command.
                        int num = 65;
                        if (model.startsWith("PD1931")) {
                            file_path = "/mnt/vendor/persist/camera/dual_calibration_front.bin";
                        } else if (model.startsWith("PD1969")) {
                            file_path = "/mnt/vendor/persist/camera/dual_calibration_front.bin";
                        } else if (model.startsWith("PD2020")) {
                            file_path = "/mnt/vendor/persist/camera/dual_calibration_front.bin";
                        } else if (model.startsWith("PD2072") || model.startsWith("PD2080")) {
                            file_path = "/mnt/vendor/nvcfg/camera/vivo_calib_wuw_front.bin";
                        }
                        LogUtils.d(TAG, "content is "+ res);
                        LogUtils.d(TAG, " copyToPath is: "+file_path);
                        // The command is one colon-separated string: name, hex data, target path,
                        // num. writeRes is only logged and does not affect the result.
                        String writeRes =
                                EmUtil.execCustomCommand("write_policy_hex_file" + ":" + content.toString() + ":" + file_path +
                                        ":" + num);
                        LogUtils.d(TAG, " writeRes is: "+writeRes);
                    } catch (Exception e) {
                        // A failure while reading or sending the command sets copy failure with
                        // the daemon failure text.
                        copyRes = -1;
                        c.content = res.getString(R.string.vivo_daemon_fail);
                        LogUtils.d(TAG, "RemoteException e is " + e.toString());
                        e.printStackTrace();
                    }
                } else {
                    // Download directory missing or daemon service not found: copy failure with
                    // sda_otp_not_exist.
                    copyRes = -1;
                    c.content = res.getString(R.string.sda_otp_not_exist);
                    LogUtils.d(TAG, "optFile is not exist");
                }
                addChownToOTP();
            } else {
                copyRes = -3;
                c.content =  res.getString(R.string.not_need_copy);
                LogUtils.d(TAG, "isCopyed is " + isCopyed);
            }
            // Result mapping: -1 keeps the failure content with state false, -3 keeps
            // not_need_copy with state true, and the untouched 1 becomes copy_success with state
            // true.
            if (copyRes == -1 || copyRes == -2) {
                c.state = false;
            } else if (copyRes == -3) {
                c.state = true;
            } else {
                c.state = true;
                c.content = res.getString(R.string.copy_success);
            }

            // Owner and mode of the persist camera files are set again after the result is
            // decided; the listing below is only logged.
            addChownToOTP();
            File target1 = new File("persist/camera");
            LogUtils.d(TAG, "target exists is " + target1.exists() + " can read is " + target1.canRead());
            // listFiles returns null when the directory cannot be read, which skips the logging
            // loop.
            File[] targetList = target1.listFiles();
            LogUtils.d(TAG, "targetList is " + targetList);
            if (target1 != null && targetList != null) {
                LogUtils.d(TAG, "targetList.length is " + targetList.length);
                    for (int j = 0; j < targetList.length - 1; j++) {
                        LogUtils.d(TAG, "targetList name is " + targetList[j].getName());
                    }
            }
            // Unregistered before RESULT_COMPLETE, on the same path that registered it.
            ctx.unregisterReceiver(mOptBroadcastReceiver);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }
    }

    /**
     * OTP copy that writes every downloaded file into the vendor persist camera directory. When
     * "cp" is "1", each plain-named file in sdcard/sda_otp is read whole, hex encoded and split by
     * FileTool.getStrList with length 2048. Each piece is sent with write_policy_hex_file to a
     * target of the same name, and any reply other than "ok" marks a copy failure. The download
     * directory is deleted at the end.
     */
    public void copyOptPD2054(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();
        int copyRes = 1;
        c.checkid = checkIdStr;
        String model = SystemProperties.get("ro.vivo.product.model", "unknown");
        String optFilePath = "sdcard/sda_otp";
        String targetPath = "mnt/vendor/persist/camera";
        File otpFile = new File(optFilePath);

        File target = new File(targetPath);
        OptBroadcastReceiver mOptBroadcastReceiver = new OptBroadcastReceiver();
        IntentFilter mIntentFilter = new IntentFilter(OPT_ACTION);
        ctx.registerReceiver(mOptBroadcastReceiver, mIntentFilter);

        if (otpFile != null && otpFile.exists()) {
            delete(otpFile);
        }
        otpFile.mkdir();
        // State starts true and is only lowered by a failure below.
        c.state = true;

        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);

        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);

        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);

        synchronized (optObject) {
            try {
                optObject.wait(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        // The copy runs only when the broadcast received during the 5 s wait, or an earlier one,
        // set isCopyed to "1".
        if ("1".equals(isCopyed)) {
            if (otpFile.exists()) {
                if (otpFile.isDirectory()) {
                    File[] files = otpFile.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            LogUtils.d(TAG, " file name: " + file.getName());
                            // isPlainFileName stops the name from adding fields to the
                            // colon-separated command or directories to the target path. A name
                            // like "a:b" or "../x" is treated as a copy failure.
                            if (file.exists() && isPlainFileName(file.getName())) {
                                // The buffer is sized to the file's length, so the whole file is
                                // read in one call.
                                int BUFFER_SIZE = ((Long)file.length()).intValue();
                                byte[] buffer_opt = new byte[BUFFER_SIZE];
                                try (FileInputStream inputStream = new FileInputStream(file.getAbsolutePath())) {
                                   inputStream.read(buffer_opt, 0, BUFFER_SIZE);
                                } catch (Exception e){
                                    LogUtils.e(TAG," read file e: "+e.toString());
                                }
                                String result = Hex.encodeHexStr(buffer_opt);
                                List<String> results = FileTool.getStrList(result, 2048);
                                LogUtils.d(TAG," results size: "+results.size());
                                boolean first_frame = true;
                                // The first piece is sent with num 578 and every later piece with
                                // 1090. Each reply is checked separately, so one failing piece
                                // marks the whole check failed while the remaining pieces are
                                // still sent.
                                for (String s1 : results) {
                                    int num;
                                    if (first_frame) {
                                        num = 578;
                                    } else {
                                        num = 1090;
                                    }
                                    first_frame = false;
                                    // The target path is relative: mnt/vendor/persist/camera/
                                    // followed by the source file's name.
                                    String wRes = EmUtil.execCustomCommand("write_policy_hex_file" + ":" + s1 + ":mnt/vendor/persist/camera/"+file.getName()+":" + num);
                                    LogUtils.d(TAG, " wRes: "+wRes);
                                    // The reply is compared with "ok" ignoring case.
                                    if(!"ok".equalsIgnoreCase(wRes)) {
                                        copyRes = 0;
                                        c.state = false;
                                        c.content = res.getString(R.string.download_copy_fail);
                                    }
                                }
                            } else {
                                LogUtils.d(TAG, "dual file not exists!!!");
                                c.state = false;
                                copyRes = 0;
                                c.content = res.getString(R.string.download_copy_fail);
                            }
                        }
                    } else {
                        // An empty download directory is a failure.
                        LogUtils.d(TAG," sda_otp directory is empty! ");
                        c.state = false;
                        copyRes = 0;
                        c.content = res.getString(R.string.download_copy_fail);
                    }
                }
            }
        } else {
            // No copy requested: state true with not_need_copy, and copyRes 2 keeps copy_success
            // from being set below.
            copyRes = 2;
            LogUtils.d(TAG," Download failed!");
            c.state = true;
            c.content = res.getString(R.string.not_need_copy);
        }
        // The download directory is removed whatever the outcome.
        delete(otpFile);
        // Only an untouched copyRes of 1 replaces the content with copy_success.
        if ( 1 == copyRes ) {
            c.content = res.getString(R.string.copy_success);
        }
        ctx.unregisterReceiver(mOptBroadcastReceiver);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * True for a non-empty name without ':', '/' or '\' that is neither "." nor "..". For example
     * "calib.bin" passes and "../calib.bin" fails.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.contains(":") && !name.contains("/")
                && !name.contains("\\") && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Linear search of all installed packages for an exact package name; a null name always gives
     * false. On API 30 or later the list holds only packages visible to this app.
     */
    private boolean isPackagesExist(Context cxt, String filter) {
        List<PackageInfo> packageInfos = cxt.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfo inf : packageInfos) {
            if (filter != null && filter.equals(inf.packageName)) {
                LogUtils.d(TAG, filter + " exist!!");
                return true;
            }
        }
        LogUtils.d(TAG, filter + " not exist!!");
        return false;
    }

    /**
     * Tells whether the top activity of the most recent task has the given class name. When
     * PcCheckActivity's name is passed as a string literal, the check chooser activity and
     * activities under a system UI permission prefix also count, so callers do not start
     * PcCheckActivity over them. A null context gives false.
     */
    public static boolean isForeground(Context context, String name) {
        if (context == null) {
            return false;
        }
        LogUtils.d(TAG,"className is " + name);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the single most recent task; since API 21 that list
        // is limited mainly to the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null && taskInfo.size() > 0) {
            ComponentName cpn = taskInfo.get(0).topActivity;
            LogUtils.d(TAG,"cpn.getClassName is " + cpn.getClassName());
            if (name == "com.vivo.sda.diagnose.PcCheckActivity" && (name.equals(cpn.getClassName())
                    || cpn.getClassName().equals("com.vivo.sda.diagnose.CheckChoseActive")
                    || cpn.getClassName().startsWith("com.vivo.systemui.statusbar.notification.permission.activity"))) {
                return true;
            } else {
                if (name.equals(cpn.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * For five camera calibration file names under persist/camera, sets mode and owner through the
     * daemon service's shell. When the daemon version is at least 3.1.0 by case-insensitive string
     * comparison, pre-encoded commands are sent; older versions get the plain chmod and chown
     * text. The commands are sent whether or not each file exists.
     */
    public void addChownToOTP(){
        //chown permission -- start
        String daemonEncryptedVersion = SystemProperties.get("persist.vivo.vivo_daemon");
        VivoDmServiceProxy vivoDmSrvProxy = VivoDmServiceProxy.asInterface(
                ServiceManager.getService("vivo_daemon.service"));

        String[] filesName = {"front_main_EepromData.bin","front_sub_EepromData.bin","back_main_EepromData.bin","back_sub_EepromData.bin","dual_calibration_front.bin"};
        // A relative folder, resolved against the process working directory for the File objects
        // below; the shell commands carry their own paths.
        String folderName = "persist/camera/";

        for (int i=0;i<filesName.length;i++) {

            File f = new File(folderName + filesName[i]);
            LogUtils.d(TAG, "add ch f is " + f.getName() +" f path is " +f.getPath() +"f.exists"+ f.exists());
            if (f != null) {
                LogUtils.d(TAG, "f.exists add ch f is " + f.getName() +" f path is " +f.getPath() );
                if ("front_main_EepromData.bin".equals(filesName[i])) {
                    String addChownCmd = "chown camera:camera /persist/camera/front_main_EepromData.bin";
                    String addChmodCmd = "chmod 660 persist/camera/front_main_EepromData.bin";
                    String addChownCmdEncrypted = "SoHxC8d1C7FvMrKTo1jaxAHldzcs/mpU5tEqvVxAXugdPTa0tjWIyNGSUcwqlAv4kbjq0DFW0Xehif777exqS/HiTjWJYR96uNGJK9Tgo1aFYgz2nFq3tgPyNnucrtb7qWjpTrPu5xIq718lf+2ghlTgjU35wWlQi9fGk2IwFa24Ryilq0BsfoXzZf9qk41aEMy2AusJy0P71/EsSJtcQ4HMRnkFDOQsG4bv9AgQuk5wIAb2GbafcvLnDlcj+VKV+yCfpNo84JsVUrw0x2lw5m2feBl3H/hIiwnQgTeWkmN3tJpGnTuufgcF8lCrm5+6SFMWS3Dvs/Jj0p9YYR6kog==";
                    String addChmodCmdEncrypted = "VQd0ivemuHn/yh0IwgkY+pq4gCHjbbbug0ZqdeyFVCsMZfRtSUahYxO72cKbMtzctbfkZxIEfsDG4surUp8cM7UBsnyqefXiLsnIw2qECk1uREvVJHUZH6yO6zfZ+6ZPV1SszZ0AM8lfj1LV3bThFbx0M0Hj9GWVSjccKzGm7J8iKrCXZiHsOqViELgUmpLyZbIfJoZ6dCqs081yy74okQizzWPchojP5njsaLitywYJfqWJsqUgccAwK8oHAr+YdZTEisBf/IKCBaI1gxb5KRgXuJ3+grFZr60eQSWRUzMr1iyX5uFjoqds5d5hTBAm7s6IyJxXb21rjxF2TqCE+A==";
                    try {
                        // Versions are compared character by character, not numerically: "3.2"
                        // counts as at least "3.1.0" because '2' sorts after '1'. An unset
                        // property reads as an empty string and gets the plain commands.
                        if (daemonEncryptedVersion.compareToIgnoreCase("3.1.0") >= 0) {
                            vivoDmSrvProxy.runShell(addChmodCmdEncrypted);
                            vivoDmSrvProxy.runShell(addChownCmdEncrypted);
                        } else {
                            vivoDmSrvProxy.runShell(addChmodCmd);
                            vivoDmSrvProxy.runShell(addChownCmd);
                        }
                    } catch (RemoteException e) {
                        // A failed remote call is printed, and the loop moves on to the next file.
                        e.printStackTrace();
                    }
                }else if (("front_sub_EepromData.bin").equals(filesName[i])) {
                    String addChownCmd = "chown camera:camera persist/camera/front_sub_EepromData.bin";
                    String addChmodCmd = "chmod 660 persist/camera/front_sub_EepromData.bin";
                    String addChownCmdEncrypted = "ToasBkJimDTafs2kBGSevct7IiWyiPiv7DNpjNj9jbOADz2DUBX9SOxNqQtUgqme3V+3gjy63NUXKvqAdX0e/omsPcWhvjeAoq79095HowL82v6ACvwq6XgCVGD01LyW0p1R+K3t77o0EsWi+4IfwBLnFV0OYXrw5J8KShkb3xObfn4mm4BPi5WwkJTHPg0mKiU9IVcC6vi5OC8fSKlzWHrA9CCyBiVkHK451xd9H1ZwNuYQnNblsZ1NNCraTK/LIPla9ldiDBmhqCLSK/ZjZrSJdBxPVnlnXlRhvVV35MJai7jVzObaYBjcjCKMzQBUjZiO1isDpnFLxQ5+XiEF4A==";
                    String addChmodCmdEncrypted = "WFUJIu/ZdVu43PUkq7Vo+TY2sd06PUX6w28NEHGzlVww8iUWSs5xvYNJX/T2zia6Qqk0zP6BZjUQTXODD9j1KeXkqzzc1pxdsSA399H/Rvrlmblrw90sDQppSANmlpxBt5NecTEhntnDSJXTMpBHhjKwjIRZqU7mbqo51zwwIn4DdynMcQ45fOIOP68N9ESHg3R3FATwt+G5Whc7KSWUovL4wbYRB2VrZK/CzvyqmTGqBJDf/sp5RjKrxeTJxYir9ZCYfPyPzf9Gic4OQJ3vjtihDR9BaRaAXXlD/yRZR/yY5ipRb6v+An/7dwJjiVP6NJItT7FN1pVz6vZs+Pp9NQ==";
                    try {
                        if (daemonEncryptedVersion.compareToIgnoreCase("3.1.0") >= 0) {
                            vivoDmSrvProxy.runShell(addChmodCmdEncrypted);
                            vivoDmSrvProxy.runShell(addChownCmdEncrypted);
                        } else {
                            vivoDmSrvProxy.runShell(addChmodCmd);
                            vivoDmSrvProxy.runShell(addChownCmd);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }else if (("back_main_EepromData.bin").equals(filesName[i])) {
                    String addChownCmd = "chown camera:camera persist/camera/back_main_EepromData.bin";
                    String addChmodCmd = "chmod 660 persist/camera/back_main_EepromData.bin";
                    String addChownCmdEncrypted = "dcrPT8e3UQYJ3iMZTLcMK6cf0v3rpHS0gUaiiCkGBGgSTivX4tIIxUOkXR7ia8h8/9dWXzGdFmcyjCkbg8Kc6OMCod9PhN7ZGnnubTo2zkldui7KxOf5ZFId5+5mi4FN3xxCdqpM7hCdseI8Toseo/LcTZo/nQY6j6Vbk5EPbwSU/1ow9nSbJ7RcCQyKXWOa6ufg/DBQCQoIWqD9Bh+ftNp+gcXLD8RKf16QsHaB7POYCwMOXrfUntNuqUZ6k9tEV0n6/eBuKKBmzazYtflNQc8TzgYFpHtV7AxTBPyOJLWN89NDUl0OEWjIRsS/2Hvm19ByFKCG4m5up5DxqYEMgg==";
                    String addChmodCmdEncrypted = "YHJ4z7xPUQ6N1CjTLx2zGd3DYoCoAgtA+cH0h6kQlHtIYMmDrMQ3glPBPBO2kt/8flAlV4aU1dqzH1WzoIFH3G+KQW/s8SGXUyk1UNDcd5WcRaGwvQ8LVv5C4hkG+vqN710JbP3OEuIZR7HKSVXy6kfIh2r79YeNDysi5eSh4wuJJ6qmYJkhLoPRA2hAvddIUWj9jjP4OYQ6wib8Mrtqt3/F0PV5O6SS6L9lrD2UVxFtjXiQkxjNlmlYhjvL3iQNBME4CXB6zrs34rPF/RF/xiDaxH1qRIB+IzpYGnK6l1QY6zvNpuYqdOV1RTi2GAt0XnEaENY/m3GoeYt0XEYowA==";
                    try {
                        if (daemonEncryptedVersion.compareToIgnoreCase("3.1.0") >= 0) {
                            vivoDmSrvProxy.runShell(addChmodCmdEncrypted);
                            vivoDmSrvProxy.runShell(addChownCmdEncrypted);
                        } else {
                            vivoDmSrvProxy.runShell(addChmodCmd);
                            vivoDmSrvProxy.runShell(addChownCmd);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }else if (("back_sub_EepromData.bin").equals(filesName[i])){
                    String addChownCmd = "chown camera:camera persist/camera/back_sub_EepromData.bin";
                    String addChmodCmd = "chmod 660 persist/camera/back_sub_EepromData.bin";
                    String addChownCmdEncrypted = "gS9uKpsPoEJILaswpV1UNipoYMTJGmY45MHxkULFk44ODkqIbTV5tEkZvu1ssBZ+aEoNSWcZGutz7J2/MxT9/sba+LhXGPcZjJqRBnZsx2fUbzXV3h/tqStxky7pmUCe1A5j46HIyJrcnrx/gg4SflI9XV9ZNq7jR+IFlAypOFn2QNnfHi3+Xd5dizv5jZf6TJNy9UT+5ZclDUUYLgMiw9vmoMhdCGUV+QliTQMYp7MTgXGEoZbjRP3voZkBH3cWOnQTEs4IOHdu7zDWqdn68bxHWuk4xArXpL7Ay4lAuaXCLx/roVf0ttyR7InIUtXluVmEr1zgvvfWygVAO418IQ==";
                    String addChmodCmdEncrypted = "G6FwX9kEXo9OAWHYAkzhntfSiR+xykX9/a3vKT5X8dfRb9l4uwE3rz5SwEj4qXe7pinkkC/SnopfYqan94r/kTewKFo2cFmZoUAYIzTreTmFXA9zQbdQbzCsLnqKkzrRbhXpvUuONuu/NLTRNHrWjrJA6rgxg5WC6bI+IQhZfqdo2IsuHwnz/sxb031shW4X5KBQTW7PiF3v7WGNVeb8IDs6svsxA4eMvjMfn2XLGXaQL/qgUVeZSXP2nAyLIed8Uiv8X6dwCxwBgj0/Pwj/6pDMK3SwcyXPoUfTgGwQSCnGXsIiAB+dJjdec9jnklWOxspLm0aHsDUzyfsnT4pqlQ==";
                    try {
                        if (daemonEncryptedVersion.compareToIgnoreCase("3.1.0") >= 0) {
                            vivoDmSrvProxy.runShell(addChmodCmdEncrypted);
                            vivoDmSrvProxy.runShell(addChownCmdEncrypted);
                        } else {
                            vivoDmSrvProxy.runShell(addChmodCmd);
                            vivoDmSrvProxy.runShell(addChownCmd);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }else if (("dual_calibration_front.bin").equals(filesName[i])){
                    // The calibration file gets mode 644 and system owner, instead of 660 and
                    // camera owner. With a newer daemon, the encoded commands run through
                    // runShellWithResult, and the plain commands are also run from this process
                    // with Runtime.exec.
                    LogUtils.d(TAG,"dual_calibration_front.bin");
                    String addChmodCmd = "chmod 644 persist/camera/dual_calibration_front.bin";
                    String addChownCmd = "chown system:system persist/camera/dual_calibration_front.bin";

                    String addChownCmdEncrypted = "iouNOvcZGfkq0rDbJgEcSMJeL3pAb7B7LqpgYKIZK3osm18Vg5vKXmwUr+98JEzYdCouEeaJoXqMJKsHCKASSHECey3jMQA6t5YJXmfnzzA1XoGfHEg7594xhBWWBKCzbE0usacNJ6d2un/i/824qVhFP9RzFULKrXmkIXR7OtBZkbsqk4xdLre884Exgln8dcD8eFGVLw8vFoJKEVqlkB/J/RrJC6viZ3ky+gRan2iuvkiIYt+FEhGKlfGplvlPUMBtWezyH6ktmwDiV7AbAJydzNObTnd9+JFLCURTczStKT8dmO0YRZwupIyu2fvrxAB/DJEGyYeR79COuvz+vg==";
                    String addChmodCmdEncrypted = "Sb0bkPB0g+4P6WMmBmqZCjRGFn51WQzN3zEnnUaqVF5cIaCRAvbp7EsjcaArIVFTj7U1SlMfWoFQW80K8EMXBMzwx1Tn0bvtYB1ZmMD5ebm2JbaT/56a0L3HxZZ23n7ET/inMM7iOadRnXJhxeYKEnpjaaw8FQdEfn2VJFoA/rKm0NuXBNOu94QqtIPyfEn17NIabxPyXGy87OI9tF0z8l9lRteYlk5U8s+YCYb5Vv7jEY6xmjClLqxvfzyiBSobzuzsXwUMcuNLogXjl03zoPEhjEY71CD/mrSlaSctI3tTZJe/bZlb4419EntqjDnEBCo0Qc2nWf+kyoAjrtpuvQ==";
                    try {
                        if (daemonEncryptedVersion.compareToIgnoreCase("3.1.0") >= 0) {
                            LogUtils.d(TAG,"compareToIgnoreCase(Constant.DAEMON_ENCRYPTED_VERSION)");
                            vivoDmSrvProxy.runShellWithResult(addChmodCmdEncrypted);
                            vivoDmSrvProxy.runShellWithResult(addChownCmdEncrypted);
                            Runtime.getRuntime().exec(addChmodCmd);
                            Runtime.getRuntime().exec(addChownCmd);
                        } else {
                            vivoDmSrvProxy.runShell(addChmodCmd);
                            vivoDmSrvProxy.runShell(addChownCmd);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }


    }

    /**
     * Returns the names of the entries in a directory, or null when listFiles returns null, as for
     * a missing path or a regular file.
     */
    public String[] getListFileName(File floder){

        File[] files=floder.listFiles();
        String[] fileName=null;
        if(files!=null){
            fileName=new String[files.length];
            int i=0;
            for(File f:files){
                if(i<files.length){
                    fileName[i]=f.getName();
                }
                i++;
            }
        }
        return fileName;
    }

    /**
     * True only when every name in file1 appears in file2; the loop stops at the first missing
     * name. An empty file1 keeps the initial false: {} against {"a"} gives false, while {"a","b"}
     * against {"b","a","c"} gives true.
     */
    public boolean containsFile(String[] file1, String[] file2){
        boolean result=false;
        for(int i=0;i<file1.length;i++){
            result= Arrays.asList(file2).contains(file1[i]);
            if(!result){
                break;
            }
        }
        return result;
    }


    /**
     * AI touch check, supported only for the model prefixes in the nested tests. Any other model
     * gets a passing not-supported result without showResult. Supported models start one of two AI
     * touch screens and take the verdict from showResult.
     */
    public void AITouchTest(Context ctx,Handler mHandler,PcDiagnosis.CheckInfo c,String checkIdStr) {
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        // Each nested test exempts one supported prefix; only a model matching none of them
        // reaches the early return.
        if (!Constant.MODEL.startsWith("PD1805")) {
            if (!Constant.MODEL.startsWith("PD1806")) {
                if (!Constant.MODEL.startsWith("PD1809")) {
                    if (!Constant.MODEL.startsWith("PD1816")) {
                        if (!Constant.MODEL.startsWith("PD1821")) {
                            if (!Constant.MODEL.startsWith("PD1824")) {
                                if (!Constant.MODEL.startsWith("PD1829")) {
                                    if (!Constant.MODEL.startsWith("PD1836")) {
                                        if (!Constant.MODEL.startsWith("PD1831")) {
                                            if (!Constant.MODEL.startsWith("PD1832")) {
                                                if (!Constant.MODEL.startsWith("PD1838")) {
                                                    if (!Constant.MODEL.startsWith("PD1911")) {
                                                        if (!Constant.MODEL.startsWith("PD1913")) {
                                                            if (!Constant.MODEL.startsWith("PD1914")) {
                                                                if (!Constant.MODEL.startsWith("PD1916")) {
                                                                    if (!Constant.MODEL.startsWith("PD1931")) {
                                                                        if (!Constant.MODEL.startsWith("PD1955")) {
                                                                            if (!Constant.MODEL.startsWith("PD1964")) {
                                                                                if (!Constant.MODEL.startsWith("PD1936")) {
                                                                                    if (!Constant.MODEL.startsWith("PD1938")) {
                                                                                        if (!Constant.MODEL.startsWith("PD1921")) {
                                                                                            c.checkid = checkIdStr;
                                                                                            c.state = true;
                                                                                            c.content = ctx.getResources().getString(R.string.software_not_support);
                                                                                            flag = -1;
                                                                                            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
                                                                                            return;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only by a supported model; flag is reset for the launch.
        flag=1 ;
        if (!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        // Models sorting before PD1821 and not in the exception list use the older screen; all
        // others use the keycode screen. Among the supported prefixes this leaves PD1809 and
        // PD1816 on the older screen, while PD1806 and PD1931, for example, use the keycode one.
        if (Constant.MODEL.compareToIgnoreCase("PD1821") < 0 && !Constant.MODEL.startsWith("PD1911") && !Constant.MODEL.startsWith("PD1916") && !Constant.MODEL.startsWith("PD1921") && !Constant.MODEL.startsWith("PD1955") && !Constant.MODEL.startsWith("PD1805") && !Constant.MODEL.startsWith("PD1831") && !Constant.MODEL.startsWith("PD1806")) {
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.AITouchActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            LogUtils.d(TAG, "keycode AI touch");
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.keycode.AITouchActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            flag = -1;
            LogUtils.e(TAG,"e is " +e.toString());
        }
        showResult(ctx,c,checkIdStr,flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);

    }

    /**
     * Light sensor check. PD1931 and PD1816 report unsupported through showResult, which gives
     * state false. Others start the after-sale light sensor screen on API 30 or later, or the
     * sensor screen before that, followed by two older screens as fallbacks.
     */
    public void lightSensorTest(Context ctx,Handler mHandler,PcDiagnosis.CheckInfo c,String checkIdStr) {

        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        LogUtils.d(TAG, "lightSensorTest Constant.MODEL is " + Constant.MODEL);
        if (Constant.MODEL.startsWith("PD1931")) {
            flag = -1;
            showResult(ctx,c,checkIdStr, flag);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            return;
        }
        flag = 1;
        if (Constant.MODEL.startsWith("PD1816")) {
            flag = -1;
            showResult(ctx,c,checkIdStr,flag);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            return;
        }

        if (!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (Constant.sdkVersion >= 30) {
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.aftersale.LightSensorTestAfterSale");
        } else {
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.sensor.LightSensorTest");
        }

        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            flag = -1;
            LogUtils.d(TAG, "Exception is " + e.toString());
        }
        if (flag == -1) {
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.LightSensorTestScreen");
            try {
                // flag is set to 1 before the start here, so only a throw brings it back to -1.
                flag = 1;
                ctx.startActivity(intent);
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        if (flag == -1) {
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.LightSensorTestTab");
            // This start runs only after both earlier launches failed. The final flag then
            // reflects only this attempt.
            try {
                flag = 1;
                ctx.startActivity(intent);
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        LogUtils.d(TAG, "flag is " + flag);

        showResult(ctx,c,checkIdStr,flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Deletes a file, or a directory with everything below it, depth first. An empty directory is
     * deleted and the method returns; a non-empty one has each child deleted first and then falls
     * through to delete itself. A failed delete is only logged.
     */
    public void delete(File file){
        LogUtils.d(TAG,"file name is " +file.getName() +"path is " +file.getAbsolutePath());
        if(file.isDirectory()){
            File[] list = file.listFiles();
            // A null list, as for an unreadable directory, is treated like an empty one.
            if(list==null||list.length==0){
                LogUtils.d(TAG,"no file");
                boolean isDelete = file.delete();
                LogUtils.d(TAG,"is dir isDelete is " +isDelete);
                return;
            }

            // Children are removed recursively; the directory itself is deleted after the loop.
            for(int i=0;i<list.length;i++){
                LogUtils.d(TAG,"delete(list[i]");
                delete(list[i]);
            }
        }
        LogUtils.d(TAG,"not is a directory");
        boolean isDelete = file.delete();
        LogUtils.d(TAG,"is file isDelete is " +isDelete);
    }


    /**
     * Headset music check. Listed models get a passing not-supported result without showResult;
     * others start this app's music play screen and wait for the verdict.
     */
    public void headSetTest(Context mContext,Handler mHandler, PcDiagnosis.CheckInfo c, String checkId) {
        c.checkid=checkId;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;
        LogUtils.d(TAG, "try start media activity " + Constant.MODEL);
        if (Constant.MODEL.startsWith("PD2024")
                || Constant.MODEL.startsWith("PD2072")
                || Constant.MODEL.startsWith("PD2048")
                || Constant.MODEL.startsWith("PD2025")
                || Constant.MODEL.startsWith("PD2001")
                || Constant.MODEL.startsWith("PD2011")
                || Constant.MODEL.startsWith("PD2020")
                || Constant.MODEL.startsWith("PD2046")
                || Constant.MODEL.startsWith("PD2047")
                || Constant.MODEL.startsWith("PD2055")
                || Constant.MODEL.startsWith("PD2056")
                || Constant.MODEL.startsWith("PD2049")
                || Constant.MODEL.startsWith("PD2005")
                || Constant.MODEL.startsWith("PD2080")
                || Constant.MODEL.startsWith("PD2059")
                || Constant.MODEL.startsWith("PD2083")
                || Constant.MODEL.startsWith("PD2085")
                || Constant.MODEL.startsWith("PD2135")
                || Constant.MODEL.startsWith("PD2133")
                || Constant.MODEL.startsWith("PD2006")
                || Constant.MODEL.startsWith("PD2121")) {
            c.checkid=checkId;
            c.state=true;
            c.content=mContext.getResources().getString(R.string.software_not_support);
            flag = -1;
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);

        } else {
            if (!isForeground(mContext, "com.vivo.sda.diagnose.PcCheckActivity")) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent();
            try {
                LogUtils.d(TAG, "try start media activity");
                intent.setComponent(new ComponentName("com.vivo.sda",
                        "com.vivo.sda.diagnose.MusicPlayActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                LogUtils.d(TAG, "start media activity end");
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
            showResult(mContext,c,checkId, flag);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }
    }

    /**
     * Side key check through an external demo app. It is unsupported unless one of two key support
     * properties is "1", and always unsupported on PD2049. It registers sidekeyReceiver, pauses 5
     * s, starts the demo screen, waits up to 120 s for the result broadcast, and builds the
     * content from the result and the press counts.
     */
    public void sideKeyTest(Context mContext,Handler mHandler, PcDiagnosis.CheckInfo c, String checkId){
        c.checkid=checkId;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;

        // Reads as: not (press key or gamepad key supported), or model PD2049. For example a
        // PD2049 with both properties "1" is still reported unsupported here.
        if (!("1".equals(SystemProperties.get("persist.vivo.support_press_key", "-1"))
                || "1".equals(SystemProperties.get("persist.vivo.support.gamepadkey", "-1")))
                || Constant.MODEL.startsWith("PD2049")) {
            LogUtils.d(TAG, " Press key not support!!");
            c.checkid=checkId;
            c.state=true;
            c.content=mContext.getResources().getString(R.string.software_not_support);
            flag = -1;
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        } else {
            if (!isForeground(mContext, "com.vivo.sda.diagnose.PcCheckActivity")) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //register receiver
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.ndt.msg.aftersale.test");
            sidekeyResult = "";
            sidekeyInfo = "";
            // The result fields are cleared before registering, so the outcome reflects only this
            // run's broadcast.
            mContext.registerReceiver(sidekeyReceiver, mIntentFilter);
            Intent intent = new Intent();
            intent.setClassName("com.ndt.sidekey", "com.ndt.sidekey.demo.core.DemoDisplayActivity");
            intent.putExtra("sidekey_test", "aftersale");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // The 5 s pause comes before the start and inside the try, so this thread can be
                // blocked for up to 125 s on this path.
                SystemClock.sleep(5000);
                mContext.startActivity(intent);
                synchronized (sidekeyObject) {
                    sidekeyObject.wait(120000);
                }


                // "ok" passes. After a 120 s timeout, result is still "" and info empty, which
                // gives side_key_noInfo with state false.
                if (sidekeyResult.equals("ok")) {
                    c.state=true;
                    c.content=mContext.getResources().getString(R.string.side_key_normal);
                } else {
                    if (!TextUtils.isEmpty(sidekeyInfo)) {
                        // Info "3:0" gives up count 3 and down count 0, inserted between the side
                        // key strings. Any other field count shows side_key_unknown_error followed
                        // by the raw info. A non-numeric count throws NumberFormatException,
                        // caught below.
                        String[] infos = sidekeyInfo.split(":");
                        if (infos.length == 2) {
                            int upsideKey = Integer.parseInt(infos[0]);
                            LogUtils.d(TAG, "upsideKey is " + upsideKey);
                            int downsideKey = Integer.parseInt(infos[1]);
                            LogUtils.d(TAG, "down side key is " + downsideKey);

                            c.content=(mContext.getResources().getString(R.string.side_key_up)
                                    + upsideKey + mContext.getResources().getString(R.string.side_key_times)
                                    + " " + mContext.getResources().getString(R.string.side_key_down)
                                    + downsideKey + mContext.getResources().getString(R.string.side_key_times));
                        } else {
                            c.content=(mContext.getResources().getString(R.string.side_key_unknown_error) + sidekeyInfo);
                        }
                    } else {
                        c.content=(mContext.getResources().getString(R.string.side_key_noInfo));
                    }
                    c.state=false;
                }
            } catch (Exception e) {
                // Any exception, including an interrupted wait or a bad count, sets flag -1, and
                // the result becomes a passing not-supported one.
                flag = -1;
                LogUtils.e(TAG, "hw test exception is " + e.toString());
            }

            if (flag == -1) {
                c.state=true;
                c.content=mContext.getResources().getString(R.string.software_not_support);
            }
            //unRegister receiver
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            // Unregistered after RESULT_COMPLETE; both happen on every path that registered the
            // receiver.
            mContext.unregisterReceiver(sidekeyReceiver);

        }
    }

    /**
     * Hardware self check for PD2049. It starts the self check screen with the after-sale extra
     * but registers no receiver, so the verdict comes from PcCheckActivity through showResult.
     */
    public void hardwareSelfTestPD2049(Context mContext,Handler mHandler, PcDiagnosis.CheckInfo c, String checkId) {
        c.checkid=checkId;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);

        flag = 1;

        if (!isForeground(mContext, "com.vivo.sda.diagnose.PcCheckActivity")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setClassName("com.ndt.sidekey", "com.ndt.sidekey.hwtest.core.HwTestActivity");
        intent.putExtra("selfCheck", "aftersale");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {

            mContext.startActivity(intent);
        } catch (Exception e) {
            flag = -1;
        }

        showResult(mContext,c,checkId,flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }



    /**
     * Hardware self check through the external app's self check screen. It runs when a key support
     * property is "1", and always on PD2049. It registers selfcheckReceiver, waits up to 10 s, and
     * turns the report into a verdict with splitInfo: "ok" passes, null or text starting with
     * "unknown" fails with the unknown error string, and any other text becomes the failure
     * content.
     */
    public void hardwareSelfTest(Context mContext,Handler mHandler, PcDiagnosis.CheckInfo c, String checkId) {
        c.checkid=checkId;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);

        flag = 1;

        // Unlike sideKeyTest, PD2049 is exempted here: the check is unsupported only when neither
        // property is "1" and the model is not PD2049.
        if (!("1".equals(SystemProperties.get("persist.vivo.support_press_key", "-1"))
                || "1".equals(SystemProperties.get("persist.vivo.support.gamepadkey", "-1")))
                && !Constant.MODEL.startsWith("PD2049")) {
            LogUtils.d(TAG, " Press key not support!!");
            c.checkid=checkId;
            c.state=true;
            c.content=mContext.getResources().getString(R.string.software_not_support);
            flag = -1;
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        } else {

            if (!isForeground(mContext, "com.vivo.sda.diagnose.PcCheckActivity")) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //register receiver
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.ndt.msg.aftersale.selfCheck");
            hwResult = "";
            // Registered before the self check screen starts, so an immediate broadcast is not
            // missed.
            mContext.registerReceiver(selfcheckReceiver, mIntentFilter);

            Intent intent = new Intent();
            intent.setClassName("com.ndt.sidekey", "com.ndt.sidekey.hwtest.core.HwTestActivity");
            intent.putExtra("selfCheck", "aftersale");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {

                mContext.startActivity(intent);

                synchronized (hwObject) {
                    hwObject.wait(10000);
                }
                LogUtils.d(TAG, "hard ware result is " + hwResult);
                // After a timeout hwResult is still empty, so splitInfo returns null and the
                // content ends with " result is null!".
                String result = splitInfo(mContext,hwResult);
                LogUtils.d(TAG, "split result is " + result);

                if (result != null) {
                    if (result.equals("ok")){
                        c.state=true;
                        c.content=mContext.getResources().getString(R.string.hw_self_normal);
                    }else if (result.startsWith("unknown")) {
                        c.state=false;
                        c.content=mContext.getResources().getString(R.string.hw_pipe_unknown_error) + result;

                    } else {
                        c.state=false;
                        c.content=result;
                    }
                } else {
                    c.state=false;
                    c.content=mContext.getResources().getString(R.string.hw_pipe_unknown_error)
                            + " result is null!";
                }

            } catch (Exception e) {
                // An exception, such as a failed start, an interrupted wait or a parse error
                // inside splitInfo, is reported as a passing not-supported result.
                flag = -1;
                LogUtils.e(TAG, "hw test exception is " + e.toString());
            }

            if (flag == -1) {
                c.state=true;
                c.content=mContext.getResources().getString(R.string.software_not_support);

            }
            //unRegister receiver
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            mContext.unregisterReceiver(selfcheckReceiver);

        }
    }

    /**
     * Turns a semicolon-separated self check report into "ok" or a list of error strings. The
     * report must have 8, 9 or 12 fields: four board fields (i2c, clock, timer, afe), then one
     * field per pipe from C1 onwards. Each field starts "name:1" for good or "name:0" for bad, and
     * pipe fields may carry five comma parts whose fifth part is a further status. Empty input
     * returns null.
     */
    public String splitInfo(Context context,String info) {
        StringBuffer sbInfo;
        String result = "ok";
        if (TextUtils.isEmpty(info)) {
            result = null;
        } else {
            sbInfo = new StringBuffer();
            String[] infos = info.split(";");
            // Counts 10 and 11 pass this range test but match no branch, so the empty builder
            // yields an empty string.
            if (infos.length >= 8 && infos.length <= 12) {
                if (infos.length == 8) {

                    boolean condition = false;
                    boolean isBoardError = false;

                    // All good means every field starts with its ":1" prefix and, when C1 has five
                    // comma parts, every pipe's fifth part is "1". For example
                    // "i2c:1;clock:1;timer:1;afe:1;C1:1,a,b,c,1;C2:1,a,b,c,1;C3:1,a,b,c,1;C4:1,a,b,c,1"
                    // returns "ok".
                    if (infos[4].split(",").length == 5) {
                        if (infos[0].startsWith("i2c:1") && infos[1].startsWith("clock:1")
                                && infos[2].startsWith("timer:1") && infos[3].startsWith("afe:1")
                                && infos[4].startsWith("C1:1") && infos[5].startsWith("C2:1")
                                && infos[6].startsWith("C3:1") && infos[7].startsWith("C4:1")
                                && infos[4].split(",")[4].trim().equals("1") && infos[5].split(",")[4].trim().equals("1")
                                && infos[6].split(",")[4].trim().equals("1") && infos[7].split(",")[4].trim().equals("1")) {
                            condition = true;
                        } else {
                            condition = false;
                        }
                    } else if (infos[4].split(",").length == 4) {
                        // With four comma parts in C1, only the ":1" prefixes are checked.
                        if (infos[0].startsWith("i2c:1") && infos[1].startsWith("clock:1")
                                && infos[2].startsWith("timer:1") && infos[3].startsWith("afe:1")
                                && infos[4].startsWith("C1:1") && infos[5].startsWith("C2:1")
                                && infos[6].startsWith("C3:1") && infos[7].startsWith("C4:1")) {
                            condition = true;
                        } else {
                            condition = false;
                        }
                    }

                    // An all-good report returns "ok" before any error text is built.
                    if (condition) {
                        return result;
                    }

                    // Any board field at 0 adds the motherboard error, and isBoardError records it
                    // so the later checks do not add it again.
                    if (infos[0].startsWith("i2c:0") || infos[1].startsWith("clock:0")
                            || infos[2].startsWith("timer:0") || infos[3].startsWith("afe:0")) {
                        sbInfo.append(context.getResources().getString(R.string.mother_board_error));
                        isBoardError = true;
                        sbInfo.append("\n");
                    }

                    // Each pipe at 0 adds its own line; the C4 line has no trailing newline.
                    if (infos[4].startsWith("C1:0")) {
                        LogUtils.d(TAG, "infos 0 is " + infos[0]);
                        sbInfo.append(context.getResources().getString(R.string.hw_pipe_1_error));
                        sbInfo.append("\n");

                    }

                    // A pipe whose fifth comma part is "0" is also a board fault, added only if
                    // the motherboard error is not there yet.
                    if ((infos[4].trim().split(",").length == 5
                            && infos[4].trim().split(",")[4].equals("0"))
                            || (infos[5].trim().split(",").length == 5
                            && infos[5].trim().split(",")[4].equals("0"))
                            || (infos[6].trim().split(",").length == 5
                            && infos[6].trim().split(",")[4].equals("0"))
                            || (infos[7].trim().split(",").length == 5
                            && infos[7].trim().split(",")[4].equals("0"))) {
                        if (!isBoardError) {
                            sbInfo.append(context.getResources().getString(R.string.mother_board_error));
                            sbInfo.append("\n");
                        }
                    }

                    if (infos[5].startsWith("C2:0")) {
                        LogUtils.d(TAG, "infos 1 is " + infos[1]);
                        sbInfo.append(context.getResources().getString(R.string.hw_pipe_2_error));
                        sbInfo.append("\n");
                    }

                    if (infos[6].startsWith("C3:0")) {
                        LogUtils.d(TAG, "infos 2 is " + infos[2]);
                        sbInfo.append(context.getResources().getString(R.string.hw_pipe_3_error));
                        sbInfo.append("\n");
                    }

                    if (infos[7].startsWith("C4:0")) {
                        LogUtils.d(TAG, "infos 3 is " + infos[3]);
                        sbInfo.append(context.getResources().getString(R.string.hw_pipe_4_error));
                    }
                } else if (infos.length == 9) {

                    // Nine-field reports add pipe C5, whose fault is reported as the motherboard
                    // error rather than as a pipe error. Only the five-part form of C1 can yield
                    // "ok" in this branch.
                    boolean condition = false;
                    boolean isBoardError = false;

                    if (infos[4].split(",").length == 5) {
                        if (infos[0].startsWith("i2c:1") && infos[1].startsWith("clock:1")
                                && infos[2].startsWith("timer:1") && infos[3].startsWith("afe:1")
                                && infos[4].startsWith("C1:1") && infos[5].startsWith("C2:1")
                                && infos[6].startsWith("C3:1") && infos[7].startsWith("C4:1")
                                && infos[8].startsWith("C5:1")
                                && infos[4].split(",")[4].trim().equals("1") && infos[5].split(",")[4].trim().equals("1")
                                && infos[6].split(",")[4].trim().equals("1") && infos[7].split(",")[4].trim().equals("1")
                                && infos[8].split(",")[4].trim().equals("1")) {
                            condition = true;
                        } else {
                            condition = false;
                        }
                    }

                    if (condition) {
                        return result;
                    }

                    if (infos[0].startsWith("i2c:0") || infos[1].startsWith("clock:0")
                            || infos[2].startsWith("timer:0") || infos[3].startsWith("afe:0")) {
                        isBoardError = true;
                        sbInfo.append(context.getResources().getString(R.string.mother_board_error));
                        sbInfo.append("\n");
                    }

                    if ((infos[4].trim().split(",").length == 5
                            && infos[4].trim().split(",")[4].equals("0"))
                            || (infos[5].trim().split(",").length == 5
                            && infos[5].trim().split(",")[4].equals("0"))
                            || (infos[6].trim().split(",").length == 5
                            && infos[6].trim().split(",")[4].equals("0"))
                            || (infos[7].trim().split(",").length == 5
                            && infos[7].trim().split(",")[4].equals("0"))
                            || (infos[8].trim().split(",").length == 5
                            && infos[8].trim().split(",")[4].equals("0"))) {
                        if (!isBoardError) {
                            isBoardError = true;
                            sbInfo.append(context.getResources().getString(R.string.mother_board_error));
                            sbInfo.append("\n");
                        }
                    }


                    if (infos[4].startsWith("C1:0")) {
                        LogUtils.d(TAG, "infos 0 is " + infos[0]);
                        sbInfo.append(context.getResources().getString(R.string.hw_pipe_1_error));
                        sbInfo.append("\n");

                    }

                    if (infos[5].startsWith("C2:0")) {
                        LogUtils.d(TAG, "infos 1 is " + infos[1]);
                        sbInfo.append(context.getResources().getString(R.string.hw_pipe_2_error));
                        sbInfo.append("\n");
                    }

                    if (infos[6].startsWith("C3:0")) {
                        LogUtils.d(TAG, "infos 2 is " + infos[2]);
                        sbInfo.append(context.getResources().getString(R.string.hw_pipe_3_error));
                        sbInfo.append("\n");
                    }

                    if (infos[7].startsWith("C4:0")) {
                        LogUtils.d(TAG, "infos 3 is " + infos[3]);
                        sbInfo.append(context.getResources().getString(R.string.hw_pipe_4_error));
                        sbInfo.append("\n");
                    }

                    if (infos[8].startsWith("C5:0")) {
                        LogUtils.d(TAG, "infos 3 is " + infos[3]);
                        if (!isBoardError) {
                            sbInfo.append(context.getResources().getString(R.string.mother_board_error));
                        }
                    }

                } else if (infos.length == 12) {

                    // Twelve-field reports cover eight pipes. Faults in C1 to C7 collapse into a
                    // single hw_module_error line, and C8 at 0 is reported as the motherboard
                    // error.
                    boolean condition = false;
                    boolean isBoardError = false;

                    if (infos[4].split(",").length == 5) {
                        if (infos[0].startsWith("i2c:1") && infos[1].startsWith("clock:1")
                                && infos[2].startsWith("timer:1") && infos[3].startsWith("afe:1")
                                && infos[4].startsWith("C1:1") && infos[5].startsWith("C2:1")
                                && infos[6].startsWith("C3:1") && infos[7].startsWith("C4:1")
                                && infos[8].startsWith("C5:1") && infos[9].startsWith("C6:1")
                                && infos[10].startsWith("C7:1") && infos[11].startsWith("C8:1")
                                && infos[4].split(",")[4].trim().equals("1") && infos[5].split(",")[4].trim().equals("1")
                                && infos[6].split(",")[4].trim().equals("1") && infos[7].split(",")[4].trim().equals("1")
                                && infos[8].split(",")[4].trim().equals("1") && infos[9].split(",")[4].trim().equals("1")
                                && infos[10].split(",")[4].trim().equals("1") && infos[11].split(",")[4].trim().equals("1")) {
                            condition = true;
                        } else {
                            condition = false;
                        }
                    }

                    if (condition) {
                        return result;
                    }

                    if (infos[0].startsWith("i2c:0") || infos[1].startsWith("clock:0")
                            || infos[2].startsWith("timer:0") || infos[3].startsWith("afe:0")) {
                        isBoardError = true;
                        sbInfo.append(context.getResources().getString(R.string.mother_board_error));
                        sbInfo.append("\n");
                    }

                    if (((infos[4].trim().split(",").length == 5
                            && infos[4].trim().split(",")[4].equals("0"))
                            || (infos[5].trim().split(",").length == 5
                            && infos[5].trim().split(",")[4].equals("0"))
                            || (infos[6].trim().split(",").length == 5
                            && infos[6].trim().split(",")[4].equals("0"))
                            || (infos[7].trim().split(",").length == 5
                            && infos[7].trim().split(",")[4].equals("0"))
                            || (infos[8].trim().split(",").length == 5
                            && infos[8].trim().split(",")[4].equals("0"))
                            || (infos[9].trim().split(",").length == 5
                            && infos[9].trim().split(",")[4].equals("0"))
                            || (infos[10].trim().split(",").length == 5
                            && infos[10].trim().split(",")[4].equals("0"))
                            || (infos[11].trim().split(",").length == 5
                            && infos[11].trim().split(",")[4].equals("0")))) {

                        if (!isBoardError) {
                            isBoardError = true;
                            sbInfo.append(context.getResources().getString(R.string.mother_board_error));
                            sbInfo.append("\n");
                        }
                    }


                    if (infos[4].startsWith("C1:0") || infos[5].startsWith("C2:0")
                            || infos[6].startsWith("C3:0") || infos[7].startsWith("C4:0")
                            || infos[8].startsWith("C5:0") || infos[9].startsWith("C6:0")
                            || infos[10].startsWith("C7:0")) {
                        LogUtils.d(TAG, "infos 0 is " + infos[0]);
                        sbInfo.append(context.getResources().getString(R.string.hw_module_error));
                        sbInfo.append("\n");

                    }

                    if (infos[11].startsWith("C8:0")) {
                        LogUtils.d(TAG, "infos 3 is " + infos[3]);
                        if (!isBoardError) {
                            sbInfo.append(context.getResources().getString(R.string.mother_board_error));
                        }
                    }
                }

                try {
                    // The accumulated lines, separated by newlines, become the result. A report
                    // with no recognised fault yields an empty string.
                    result = new String(sbInfo);
                } catch (Exception e) {
                    LogUtils.e(TAG, "split info is " + e.toString());
                }
                LogUtils.d(TAG, "info split result is " + result);

            } else {
                // For example a two-field report "i2c:1;clock:1" returns the unknown error string
                // followed by that text.
                result = context.getResources().getString(R.string.hw_pipe_unknown_error) + info;
            }
        }
        return result;
    }


    /**
     * Service state listener used by isNoSim. Each callback stores the state in SIM_STATE, keeps
     * the ServiceState, reads the hidden data registration state by reflection and notifies the
     * shared monitor, so isNoSim's wait ends as soon as a state arrives.
     */
    public static class InServiceListener extends PhoneStateListener {

        @Override

        public void onServiceStateChanged(ServiceState serviceState) {

            LogUtils.d(TAG, "state getstate is " + serviceState.getState());
            // getState returns 0 for in service; isNoSim treats any other value as no SIM.
            SIM_STATE = serviceState.getState();
            LogUtils.d(TAG, "dataRegState is " + SIM_STATE);

            mSS = serviceState;
            Class clazz = mSS.getClass();
            try {
                // Looked up with getDeclaredMethod on the concrete ServiceState class. If the
                // lookup or the call fails, DATA_SERVICE_STATE keeps its previous value.
                Method dataRegState = clazz.getDeclaredMethod("getDataRegState");
                DATA_SERVICE_STATE = (Integer) dataRegState.invoke(mSS);
            } catch (NoSuchMethodException e) {
                LogUtils.d(TAG, "NoSuchMethodException e");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                LogUtils.d(TAG, "IllegalAccessException e");
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                LogUtils.d(TAG, "InvocationTargetException e");
                e.printStackTrace();
            }
            LogUtils.d(TAG, "dataRegState is " + DATA_SERVICE_STATE);
            synchronized (object) {
                LogUtils.d(TAG, "synchronized");
                object.notify();
            }
        }
    }

    /**
     * Inner, non-static receiver, so it can write the enclosing instance's isCopyed. Each copy
     * check creates and registers a new one and unregisters it at the end.
     */
    public class OptBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "cp" extra stores null, which the copy checks read as no copy needed.
            if (OPT_ACTION.equals(intent.getAction())) {
                isCopyed = intent.getStringExtra("cp");
                LogUtils.d(TAG, "isCopyed is " + isCopyed);
            }
            synchronized (optObject) {
                optObject.notify();
            }
        }
    }

    /**
     * Music check: starts this app's music test screen and takes the verdict from showResult.
     */
    public void musicTest(Context mContext, Handler mHandler, PcDiagnosis.CheckInfo c, String checkid){
        c.checkid = checkid;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1; // initialize 1
        if (!EngineerModeTest.isForeground(mContext,
                "com.vivo.sda.diagnose.PcCheckActivity")) {

            Intent intents = new Intent();
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intents.setComponent(new ComponentName("com.vivo.sda",
                    "com.vivo.sda.diagnose.PcCheckActivity"));

            try {
                mContext.startActivity(intents);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        try {
            LogUtils.d(TAG, "try start media activity");
                intent.setComponent(new ComponentName("com.vivo.sda",
                        "com.vivo.sda.diagnose.MusicTestActivity"));

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(intent);
            LogUtils.d(TAG, "start media activity end");

        } catch (Exception e) {
            flag = -1;
            e.printStackTrace();
        }

        showResult(mContext, c, checkid, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);

    }

    /**
     * Sound record check. On API 23 and later it starts the engineer app's audio record screen, on
     * older releases a flash test package's recorder screen.
     */
    public void soundRecordTest(Context mContext, Handler mHandler, PcDiagnosis.CheckInfo c, String checkid){
        c.checkid = checkid;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1; // initialize 1
        if (!EngineerModeTest.isForeground(mContext,
                "com.vivo.sda.diagnose.PcCheckActivity")) {

            Intent intents = new Intent();
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intents.setComponent(new ComponentName("com.vivo.sda",
                    "com.vivo.sda.diagnose.PcCheckActivity"));

            try {
                mContext.startActivity(intents);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        try {
            LogUtils.d(TAG, "try start media activity");
            if (com.vivo.sda.utils.Constant.sdkVersion > 22) {
                intent.setClassName("com.iqoo.engineermode",
                        "com.iqoo.engineermode.audio.SoundRecordTest");
            } else {
                intent.setClassName("com.android.flashtest",
                        "com.android.flashtest.SoundRecorderTestScreen");
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(intent);
            LogUtils.d(TAG, "start media activity end");

        } catch (Exception e) {
            flag = -1;
            e.printStackTrace();
        }

        showResult(mContext, c, checkid, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Flashlight check: starts this app's flashlight screen and waits for the verdict.
     */
    public void flashLightTest(Context mContext, Handler mHandler, PcDiagnosis.CheckInfo c, String checkid){

        c.checkid = checkid;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;  // initialize 1
        if (!EngineerModeTest.isForeground(mContext,
                "com.vivo.sda.diagnose.PcCheckActivity")) {

            Intent intents = new Intent();
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intents.setComponent(new ComponentName("com.vivo.sda",
                    "com.vivo.sda.diagnose.PcCheckActivity"));

            try {
                mContext.startActivity(intents);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        try {
            LogUtils.d(TAG, "try start flashlight activity");
                intent.setComponent(new ComponentName("com.vivo.sda",
                        "com.vivo.sda.diagnose.FlashLightActivity"));

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(intent);
            LogUtils.d(TAG, "start media activity end");

        } catch (Exception e) {
            flag = -1;
            e.printStackTrace();
        }

        showResult(mContext, c, checkid, flag);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);

    }

    /**
     * Multi frame rate touch check, supported only on four exact model codes or models starting
     * with PD2136. Other models get a passing not-supported result without showResult.
     */
    public void multiFrameRateTest( Context context,Handler mHandler, PcDiagnosis.CheckInfo c, String checkid) {

        c.checkid = checkid;
        Resources res = context.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;  // initialize 1
        // equals requires the exact model code; only PD2136 is matched by prefix, so a code such
        // as PD2024A would not qualify.
        if ((com.vivo.sda.utils.Constant.MODEL.equals("PD2024")
                || com.vivo.sda.utils.Constant.MODEL.equals("PD2025")
                || com.vivo.sda.utils.Constant.MODEL.equals("PD2054")
                || com.vivo.sda.utils.Constant.MODEL.equals("PD2106")
                || com.vivo.sda.utils.Constant.MODEL.startsWith("PD2136") )) {
            if (!EngineerModeTest.isForeground(context, "com.vivo.sda.diagnose.PcCheckActivity")) {
                Intent intents = new Intent();
                intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents.setComponent(new ComponentName("com.vivo.sda",
                        "com.vivo.sda.diagnose.PcCheckActivity"));

                try {
                    context.startActivity(intents);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            Intent intent = new Intent();

            try {
                intent.setComponent(new ComponentName("com.iqoo.engineermode",
                        "com.iqoo.engineermode.MultipleRateTouchScreen"));

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
                LogUtils.d(TAG, "start media activity end");

            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }

            showResult(context, c, checkid, flag);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }
        else {
            c.checkid = checkid;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            flag = -1;

            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }

    }

    /**
     * NFC check. It runs only when the device declares FEATURE_NFC and the product is not PD1818,
     * starting this app's NFC test screen. Otherwise it gives a passing not-supported result
     * without showResult.
     */
    @SuppressLint("WrongConstant")
    public void nfcTest(Context context, Handler mHandler, PcDiagnosis.CheckInfo c, String checkid){

        c.checkid = checkid;
        Resources res = context.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;
        // hasSystemFeature reflects whether the device declares NFC hardware, not whether NFC is
        // currently switched on.
        boolean hasNfcFeature = context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_NFC);
        LogUtils.d(TAG, " nfc: " + hasNfcFeature);
        if ((hasNfcFeature == true) && !AppFeature.getProductModel().startsWith("PD1818")) {
            if (!EngineerModeTest.isForeground(context, "com.vivo.sda.diagnose.PcCheckActivity")) {
                Intent intents = new Intent();
                intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents.setComponent(new ComponentName("com.vivo.sda",
                        "com.vivo.sda.diagnose.PcCheckActivity"));

                try {
                    context.startActivity(intents);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            Intent intent = new Intent();
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.NFCTestActivity"));
                context.startActivity(intent);
                LogUtils.d(TAG, "start media activity end");
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
            showResult(context, c, checkid, flag);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        } else {
            c.checkid = checkid;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            flag = -1;
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }
    }

    /**
     * Attention key check without a test screen. API 28 and lower is unsupported. Otherwise the
     * key state from AttentionKeyUtil becomes content "1" with state true, or "0" with state
     * false. If the query throws, devices marked as supporting the check fail with "0" and the
     * rest get a passing not-supported result. flag is set to -1 on every path, and showResult is
     * not called.
     */
    public void checkAttentionKeyStatus(Context context, Handler mHandler, PcDiagnosis.CheckInfo c, String checkid) {

        c.checkid = checkid;
        Resources res = context.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;
        PackageManager pm = context.getPackageManager();
        LogUtils.d(TAG, " checkAttentionKeyStatus: ");

        if(com.vivo.sda.utils.Constant.sdkVersion <= 28) {
            c.checkid = checkid;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            flag = -1;
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        } else {
            if (!EngineerModeTest.isForeground(context,
                    "com.vivo.sda.diagnose.PcCheckActivity")) {
                Intent intents = new Intent();
                intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents.setComponent(new ComponentName("com.vivo.sda",
                        "com.vivo.sda.diagnose.PcCheckActivity"));
                try {
                    context.startActivity(intents);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            LogUtils.d(TAG, "begin aftersale attention key check.");

            try {
                // The key state is queried directly; no screen is started, so PcCheckActivity is
                // only brought forward.
                if (AttentionKeyUtil.attentionKeyState()) {
                    c.content = "1";
                    c.state = true;
                    flag = -1;
                } else {
                    c.content = "0";
                    c.state = false;
                    flag = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (AttentionKeyUtil.isSupportCheckAttentionKey) {
                    c.content = "0";
                    c.state = false;
                    flag = -1;
                    mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
                } else {
                    c.checkid = checkid;
                    c.state = true;
                    c.content = res.getString(R.string.software_not_support);
                    flag = -1;
                    mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
                }
                return;
            }

            LogUtils.d(TAG, "attention key state:" + c.content);

            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }
    }

    /*
      914 fingerprint test
      923 fingerprint calibration
          below API 34:com.vivo.fingerprintengineer.ui.engineer.EngineerActivity
          API 34 and above:com.vivo.fingerprintvit.ui.engineer.EngineerActivity
     */
    public int fingerprint_cal( Context context, Handler mHandler, PcDiagnosis.CheckInfo c, String checkid) {
        c.checkid = checkid;
        Resources res = context.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;  // initialize 1
        // Entry actions of the engineer fingerprint apps; the second is used on UPSIDE_DOWN_CAKE
        // and later.
        String FINGERPRINT_ENGINEER_ACTION = "com.vivo.fingerprintengineer.ENGINEER_ENTRY";
        String FINGERPRINT_ENGINEER_ACTION_2023 = "com.vivo.fingerprintvit.ENGINEER_ENTRY";
        String TEST_ITEM_KEY = "testItem";
        String FROM_AT_KEY = "formAT";
        String FROM_TYPE_KEY = "from_type";
        String FINGERPRINT_CALIBRATION_KEY = "fingerprint_calibration";
        String FINGERPRINT_TEST_KET = "fingerprint_test";
        boolean result = true;
        LogUtils.d(TAG, "needCalbration");
        // Asks the fingerprint helper by reflection whether calibration is needed. If the class or
        // method is missing or the call throws, result stays true, so a "923" request still starts
        // calibration. The reply is parsed from its text, so only "true" in any letter case gives
        // true.
        try{
            Class<?> mFingerHelper = Class.forName("com.vivo.fingerprint.FingerprintHelper");
            Method mNeedCalbration = mFingerHelper.getMethod("needCalbration", Context.class);
            Object needResult = mNeedCalbration.invoke(null,context);
            LogUtils.d(TAG, "needCalbration: " + needResult);
            result = Boolean.parseBoolean(needResult.toString());
        } catch (Exception e) {
            LogUtils.d(TAG, "needCalbration: catch");
            e.printStackTrace();
        }

        // Screens are started only on API 31 (S) or later. On earlier releases nothing is launched
        // and only the checks below run.
        if (Constant.sdkVersion >= Build.VERSION_CODES.S) {
            LogUtils.d(TAG, "fingerprintEng new : ");
            Intent intent;
            // API 34 and later use the newer entry action; the foreground check below looks for
            // the matching activity.
            if(Constant.sdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                intent = new Intent(FINGERPRINT_ENGINEER_ACTION_2023);
            }else {
                intent = new Intent(FINGERPRINT_ENGINEER_ACTION);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Every request from here carries formAT false and from_type 1.
            intent.putExtra(FROM_AT_KEY, false);
            intent.putExtra(FROM_TYPE_KEY, 1);
            // "914" always requests the fingerprint test item, and "923" requests calibration only
            // when it is needed. Any other id, or "923" without need, returns -1 with a passing
            // not-supported result.
            if ("914".equals(checkid)) {
                intent.putExtra(TEST_ITEM_KEY,FINGERPRINT_TEST_KET);
            } else if("923".equals(checkid) && result) {
                intent.putExtra(TEST_ITEM_KEY, FINGERPRINT_CALIBRATION_KEY);
            } else {
                c.checkid = checkid;
                c.state = true;
                c.content = res.getString(R.string.software_not_support);
                flag = -1;
                mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
                return -1;
            }
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // For "914" a failed start returns -1 at once. For other ids, PcCheckActivity's
                // flag is set to 1 and flag to -1.
                if ("914".equals(c.checkid)) {
                    return -1;
                }
                PcCheckActivity.setFlag(1);
                flag = -1;
                LogUtils.e(TAG, " start fingerprintEngTest failed: ", e);
            }

        }
        // "923" is judged without user input: after 2 s the check passes if the engineer activity
        // for this API level is on top, and fails otherwise.
        if ("923".equals(checkid)) {
            // A fixed 2 s pause gives the calibration screen time to come up before the top
            // activity is checked.
            SystemClock.sleep(2000);
            if(Constant.sdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                if (!EngineerModeTest.isForeground(context, "com.vivo.fingerprintvit.ui.engineer.EngineerActivity")) {
                    LogUtils.d(TAG, "! isForeground  com.vivo.fingerprintvit");
                    c.content = context.getResources().getString(R.string.abnormal);
                    c.state = false;
                } else {

                    c.content = context.getResources().getString(R.string.normal);
                    c.state = true;
                }
            }else {
                if (!EngineerModeTest.isForeground(context, "com.vivo.fingerprintengineer.ui.engineer.EngineerActivity")) {
                    LogUtils.d(TAG, "! isForeground  com.vivo.fingerprintengineer");
                    c.content = context.getResources().getString(R.string.abnormal);
                    c.state = false;
                } else {

                    c.content = context.getResources().getString(R.string.normal);
                    c.state = true;
                }
            }
            // flag -1 with no showResult call, so the state set above stands.
            flag = -1;
        }
        LogUtils.d(TAG, "start fingerprintEngTest activity end");

        // Only "914" waits for the user's verdict; after a successful start, showResult polls
        // PcCheckActivity with flag 1.
        if("914".equals(c.checkid)){
            showResult(context, c, checkid, flag);
        }

        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        // 0 means the method ran to its end; -1 is returned for unsupported ids and for failed
        // "914" starts.
        return 0;
    }

    /**
     * Reports a passing not-supported result for a check that has no test on this device; flag
     * ends at -1.
     */
    public void TEST_Not_supprt(Context context, Handler mHandler, PcDiagnosis.CheckInfo c, String checkid){

        c.checkid = checkid;
        Resources res = context.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        flag = 1;  // initialize 1
        c.checkid = checkid;
        c.state = true;
        c.content = res.getString(R.string.software_not_support);
        flag = -1;

        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Static read of the shared outcome code.
     */
    public static int getFlag() {
        return flag;
    }

    /**
     * Instance method that writes the static flag, so calling it on any instance changes the value
     * every check and getFlag see.
     */
    public void setFlag(int i) {
        flag = i;
    }
}
