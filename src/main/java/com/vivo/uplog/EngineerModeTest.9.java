package com.vivo.uplog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.vivo.sda.R;
import com.vivo.sda.diagnose.PcCheckActivity;
import com.vivo.sda.utils.AttentionKeyUtil;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Each test stores its outcome in the CheckInfo and sends handler messages 2, 3 and 4 before the
 * test and 5 after the result is set. The static flag is shared by all instances: it is 1 while a
 * test is pending and -1 once the launch failed or the result was already decided.
 */
public class EngineerModeTest {
    public static final String TAG = LogUtils.getTag(EngineerModeTest.class);
    /**
     * Passed to showResult; reset to 1 at the start of every test.
     */
    public static int flag = 1;

    public static class InServiceListener extends PhoneStateListener {

        @Override

        public void onServiceStateChanged(ServiceState serviceState) {

            LogUtils.d(TAG, "state getstate is " + serviceState.getState());
            SIM_STATE = serviceState.getState();
            LogUtils.d(TAG, "dataRegState is " + SIM_STATE);

            mSS = serviceState;
            Class clazz = mSS.getClass();
            try {
                // getDataRegState is looked up by reflection on the runtime class;
                // getDeclaredMethod does not see inherited methods. If lookup or invoke fails,
                // DATA_SERVICE_STATE keeps its previous value, which is 0 before the first
                // successful read.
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
            // The waiter is woken even when the data state could not be read, so it must not
            // assume DATA_SERVICE_STATE was refreshed. notify wakes a single thread waiting on
            // object.
            synchronized (object) {
                LogUtils.d(TAG, "synchronized");
                object.notify();
            }
        }
    }

    private static Object object = new Object();
    /**
     * Overwritten by the first onServiceStateChanged callback.
     */
    private static int SIM_STATE = 100;
    private static int DATA_SERVICE_STATE = 0;

    private static ServiceState mSS;

    private static String OPT_ACTION = "com.vivo.uplog.OptCopyed.OPT_ACTION";
    private final Object optObject = new Object();
    private String isCopyed = null;

    public class OptBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (OPT_ACTION.equals(intent.getAction())) {
                isCopyed = intent.getStringExtra("cp");
                LogUtils.d(TAG, "isCopyed is " + isCopyed);
            }
            // optObject is notified for every broadcast, not only OPT_ACTION, so a waiter may wake
            // with isCopyed unchanged. isCopyed is null if the "cp" extra is absent.
            synchronized (optObject) {
                optObject.notify();
            }
        }
    }

    public void musicTest(Context mContext, Handler mHandler, PcDiagnosis.CheckInfo c, String checkid){
        c.checkid = checkid;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        flag = 1; // initialize 1
        // PcCheckActivity is started only when it is not already in the foreground. A failure here
        // is only logged and does not change flag.
        if (!EngineerModeTest.isForeground(mContext,
                "com.vivo.sda.diagnose.PcCheckActivity")) {

            Intent intents = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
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
            // Only a failure to start the test activity marks the run with -1 before showResult.
            flag = -1;
            e.printStackTrace();
        }

        showResult(mContext, c, checkid, flag);
        mHandler.sendEmptyMessage(5);

    }

    public void soundRecordTest(Context mContext, Handler mHandler, PcDiagnosis.CheckInfo c, String checkid){
        c.checkid = checkid;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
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
            // Above API level 22 the sound recorder test is in the com.iqoo.engineermode package;
            // at 22 and below it is in com.android.flashtest.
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
        mHandler.sendEmptyMessage(5);
    }

    public void flashLightTest(Context mContext, Handler mHandler, PcDiagnosis.CheckInfo c, String checkid){

        c.checkid = checkid;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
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
        mHandler.sendEmptyMessage(5);

    }

    public void multiFrameRateTest( Context context,Handler mHandler, PcDiagnosis.CheckInfo c, String checkid) {

        c.checkid = checkid;
        Resources res = context.getResources();
        mHandler.sendEmptyMessage(2);
        mHandler.sendEmptyMessage(3);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(4);
        flag = 1;  // initialize 1
        // The first four models must match exactly. PD2136 is a prefix, so models with any suffix
        // after it are also accepted.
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
            mHandler.sendEmptyMessage(5);
        }
        else {
            // Unsupported items are marked state true with the not-supported text, and showResult
            // is not called.
            c.checkid = checkid;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            flag = -1;

            mHandler.sendEmptyMessage(5);
        }

    }

    @SuppressLint("WrongConstant")
    public void nfcTest(Context context, Handler mHandler, PcDiagnosis.CheckInfo c, String checkid){

        c.checkid = checkid;
        Resources res = context.getResources();
        mHandler.sendEmptyMessage(2);
        mHandler.sendEmptyMessage(3);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(4);
        flag = 1;
        boolean hasNfcFeature = context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_NFC);
        LogUtils.d(TAG, " nfc: " + hasNfcFeature);
        // NFC is tested only when the feature is reported and the model does not start with
        // PD1818.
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
            mHandler.sendEmptyMessage(5);
        } else {
            c.checkid = checkid;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            flag = -1;
            mHandler.sendEmptyMessage(5);
        }
    }

    public void checkAttentionKeyStatus(Context context, Handler mHandler, PcDiagnosis.CheckInfo c, String checkid) {

        c.checkid = checkid;
        Resources res = context.getResources();
        mHandler.sendEmptyMessage(2);
        mHandler.sendEmptyMessage(3);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(4);
        flag = 1;
        PackageManager pm = context.getPackageManager();
        LogUtils.d(TAG, " checkAttentionKeyStatus: ");

        // API level 28 and below is reported as not supported without touching AttentionKeyUtil.
        if(com.vivo.sda.utils.Constant.sdkVersion <= 28) {
            c.checkid = checkid;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            flag = -1;
            mHandler.sendEmptyMessage(5);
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
                // The result is the literal string "1" or "0". flag is -1 in every branch because
                // the outcome is already decided.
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
                // If attentionKeyState throws, the outcome depends on isSupportCheckAttentionKey:
                // if it is set, the result is "0"/false; otherwise the item is marked not
                // supported.
                if (AttentionKeyUtil.isSupportCheckAttentionKey) {
                    c.content = "0";
                    c.state = false;
                    flag = -1;
                    mHandler.sendEmptyMessage(5);
                } else {
                    c.checkid = checkid;
                    c.state = true;
                    c.content = res.getString(R.string.software_not_support);
                    flag = -1;
                    mHandler.sendEmptyMessage(5);
                }
                // Returns here so that message 5, already sent in the catch branch, is not sent a
                // second time.
                return;
            }

            LogUtils.d(TAG, "attention key state:" + c.content);

            mHandler.sendEmptyMessage(5);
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
        mHandler.sendEmptyMessage(2);
        mHandler.sendEmptyMessage(3);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(4);
        flag = 1;  // initialize 1
        String FINGERPRINT_ENGINEER_ACTION = "com.vivo.fingerprintengineer.ENGINEER_ENTRY";
        String FINGERPRINT_ENGINEER_ACTION_2023 = "com.vivo.fingerprintvit.ENGINEER_ENTRY";
        String TEST_ITEM_KEY = "testItem";
        String FROM_AT_KEY = "formAT";
        String FROM_TYPE_KEY = "from_type";
        String FINGERPRINT_CALIBRATION_KEY = "fingerprint_calibration";
        String FINGERPRINT_TEST_KET = "fingerprint_test";
        boolean result = true;
        LogUtils.d(TAG, "needCalbration");
        // result starts true, so if FingerprintHelper or needCalbration is missing, or returns
        // null (the toString NPE is caught), calibration is treated as needed.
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

        // The engineer activity is launched only on API 31 (S) and above. Below that nothing is
        // started, but a "923" check still runs the foreground test further down.
        if (Constant.sdkVersion >= Build.VERSION_CODES.S) {
            LogUtils.d(TAG, "fingerprintEng new : ");
            Intent intent;
            if(Constant.sdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                intent = new Intent(FINGERPRINT_ENGINEER_ACTION_2023);
            }else {
                intent = new Intent(FINGERPRINT_ENGINEER_ACTION);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(FROM_AT_KEY, false);
            intent.putExtra(FROM_TYPE_KEY, 1);
            // On S and above, only "914", or "923" when calibration is needed, gets an intent. Any
            // other case is reported as not supported and returns -1.
            if ("914".equals(checkid)) {
                intent.putExtra(TEST_ITEM_KEY,FINGERPRINT_TEST_KET);
            } else if("923".equals(checkid) && result) {
                intent.putExtra(TEST_ITEM_KEY, FINGERPRINT_CALIBRATION_KEY);
            } else {
                c.checkid = checkid;
                c.state = true;
                c.content = res.getString(R.string.software_not_support);
                flag = -1;
                mHandler.sendEmptyMessage(5);
                return -1;
            }
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // A failed "914" launch returns -1 here, before message 5 is sent and before
                // showResult runs.
                if ("914".equals(c.checkid)) {
                    return -1;
                }
                PcCheckActivity.setFlag(1);
                flag = -1;
                LogUtils.e(TAG, " start fingerprintEngTest failed: ", e);
            }

        }
        // After a 2000 ms sleep on the calling thread, "923" is judged only by whether the
        // engineer activity is in the foreground. The activity name switches at API 34 to match
        // the action chosen above. showResult is not called for "923".
        if ("923".equals(checkid)) {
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
            flag = -1;
        }
        LogUtils.d(TAG, "start fingerprintEngTest activity end");

        if("914".equals(c.checkid)){
            showResult(context, c, checkid, flag);
        }

        mHandler.sendEmptyMessage(5);
        // Returns 0 whenever the method gets this far, including after a failed "923" launch.
        return 0;
    }

    /**
     * Reports any check id as not supported. It still sends messages 2 to 4 first, so the handler
     * sees the same sequence as for a real test.
     */
    public void TEST_Not_supprt(Context context, Handler mHandler, PcDiagnosis.CheckInfo c, String checkid){

        c.checkid = checkid;
        Resources res = context.getResources();
        mHandler.sendEmptyMessage(2);
        mHandler.sendEmptyMessage(3);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(4);
        flag = 1;  // initialize 1
        c.checkid = checkid;
        c.state = true;
        c.content = res.getString(R.string.software_not_support);
        flag = -1;

        mHandler.sendEmptyMessage(5);
    }

    public static int getFlag() {
        return flag;
    }

    /**
     * Instance method that writes the shared static flag, so it affects every instance.
     */
    public void setFlag(int i) {
        flag = i;
    }
}
