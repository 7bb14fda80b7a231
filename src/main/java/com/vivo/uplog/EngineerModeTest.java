package com.vivo.uplog;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.ServiceState;
import android.text.TextUtils;

import com.vivo.sda.R;
import com.vivo.sda.diagnose.PcCheckActivity;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;

/**
 * Engineer mode hardware checks: constants, shared state and receivers used by the checks,
 * plus the motor and touch panel test flows.
 */
public class EngineerModeTest {

    public static final String TAG = LogUtils.getTag(EngineerModeTest.class);
    private static final String PACKAGE_ENGINEER = "com.iqoo.engineermode";
    private static final String SPI_ACTION = "com.vivo.fingerprintengineer.intent.action.TEST_RESULT";
    private static final String ACTION_SPI_TEST = "com.vivo.fingerprintengineer.ENTRY";
    private final static String TP_CHECK_GOOD_IX_ACTION = "android.intent.action.goodix";
    private static final String BROADCAST_ACTION_SELFCHECK = "com.ndt.msg.aftersale.selfCheck";
    private static final String BROADCAST_ACTION_AFTERSALE_TEST = "com.ndt.msg.aftersale.test";
    private static final String TP_CHECK_ACTION = "com.vivotouchscreen.sensortestsyna3706"; //驱动发送的TP测试结果的广播
    private static final String FINGERPRINT_TEST_ITEM_SPI = "udfp_spi";
    private static final String FINGERPRINT_TEST_ITEM_KEY = "testItem";
    public static int flag = 1;
    public static final String INTENT_CAMERA2_ACTION = "vivo.intent.action.camera.ENGINEER_MODE";
    public static final String CAMERA_ACTION = "vivo.intent.action.camera.ENGINEER_MODE";
    private static ServiceState mSS;
    private static Object object = new Object();
    private static int SIM_STATE = 100;
    private static int DATA_SERVICE_STATE = 0;
    private static boolean BT_RESULT = false;
    private int STATE;
    private static String OPT_ACTION = "com.vivo.uplog.OptCopyed.OPT_ACTION";
    private String mStringSer;
    public static final int INDEX_BACK_CAMERA_TEST          = 11;
    public static final int INDEX_FRONT_CAMERA_TEST         = 12;
    public static final int INDEX_BACK_SUB_CAMERA_TEST      = 13;
    public static final int INDEX_BACK_PER_CAMERA_TEST      = 92;
    public static final int INDEX_BACK_POR_CAMERA_TEST      = 95;

    private Object tpObject = new Object();
    private String tpResult = "Normal";

    public void showResult(Context context, PcDiagnosis.CheckInfo info, String id, int flag) {
        Resources reso = context.getResources();
        info.checkid = id;
        LogUtils.d(TAG, "show result");
        int i;
        for (i = 0; i < 180; i++) {
            SystemClock.sleep(1000);
            LogUtils.d(TAG, id + " PcCheckActivity.getFlag() is " + PcCheckActivity.getFlag());
            if (1 == PcCheckActivity.getFlag()) {
                break;
            }
        }
        LogUtils.d(TAG, id + " PcCheckActivity.getResult() is " + PcCheckActivity.getResult());
        LogUtils.d(TAG, id + " PcCheckActivity.getResult() is " + PcCheckActivity.getResult());
        if (PcCheckActivity.getResult()) {
            info.state = true;
        } else {
            info.state = false;
        }
        LogUtils.d(TAG, "flag: " + flag);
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

        if (PcCheckActivity.getResultStr() != "") {
            info.content = PcCheckActivity.getResultStr();
            PcCheckActivity.setResultStr("");
        }
        LogUtils.d(TAG, "show result 711");
        if("711".equals(id)) {
            info.suggest = reso.getString(R.string.button_check_suggest);
        }else{
            info.suggest = reso.getString(R.string.engineer_suggest);
        }

    }

    public void motorTest(Context context, Handler mHandler, PcDiagnosis.CheckInfo info, String id) {
        LogUtils.d(TAG, "motorTest start");
        LogUtils.d("sda", "motorTest start");
        context.getResources();

        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        LogUtils.d("sda", "motorTest mHandler.sendEmptyMessage(Constant.RESULT_PREPARE)");
        flag = 1;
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
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(new ComponentName(PACKAGE_ENGINEER, "com.iqoo.engineermode.MotorTestScreen"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            flag = -1;
            LogUtils.e(TAG, " start motor MotorTestScreen failed: " + e.toString());
        }
        if (-1 == flag) {
            intent.setComponent(new ComponentName(
                    PACKAGE_ENGINEER, "com.iqoo.engineermode.motor.MotorTestScreen"));
            flag = 1;
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            flag = -1;
            LogUtils.e(TAG, " start motor motor.MotorTestScreen failed: " + e.toString());
        }
        if (-1 == flag) {
            intent.setComponent(new ComponentName(PACKAGE_ENGINEER, "com.iqoo.engineermode.motor.ItemsMotor"));
            flag = 1;
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            flag = -1;
            LogUtils.e(TAG, " start motor motor.ItemsMotor failed: " + e.toString());
        }
        showResult(context, info, id, flag);
        mHandler.sendEmptyMessage(5);
    }


    public void tpCheckTest(Context context, Handler mHandler, PcDiagnosis.CheckInfo info, String id) {
        Resources reso = context.getResources();

        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);

        info.checkid = id;
        flag = 1;
        // PD1813F on Android 9 and above: the screen test is reported as not supported
        if (AppFeature.getProductModel().startsWith("PD1813F") && Constant.sdkVersion >= 28) {
            flag = -1;
            info.state = false;
            info.content = reso.getString(R.string.software_not_support);
            info.suggest = "";
            showResult(context, info, id, flag);
            mHandler.sendEmptyMessage(5);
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
        String key = getFactoryKey();
        if (null != key) {
            keys = key.split(":");
            if (keys != null && keys.length == 6) {
                String factoryAction = keys[3];
                LogUtils.d(TAG, " factory action is: " + factoryAction);
                mIntentFilter.addAction(factoryAction);
            }
        }
        mIntentFilter.addAction(TP_CHECK_ACTION);
        context.registerReceiver(tpCheckReceiver, mIntentFilter);

        String RAW_DATA_TEST = "/system/app/RawDataTest/RawDataTest.apk";
        String model = AppFeature.getProductModel();
        Intent tpIntent = new Intent();
        tpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean isOld = false;
        if (null != key && !key.contains("old") && !key.contains("null")) {
            LogUtils.d(TAG, "factory Key is not null and is new");
            String packageName = keys[1].trim();
            String className = keys[2].trim();
            LogUtils.d(TAG, "packageName is " + packageName
                    + " className is " + className);
            grantRunTimePermission(context, packageName, Manifest.permission.READ_EXTERNAL_STORAGE);
            grantRunTimePermission(context, packageName, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ComponentName componentName = new ComponentName(
                    packageName, packageName + "." + className);
            tpIntent.setComponent(componentName);
        } else {
            LogUtils.d(TAG, "factory Key is not null and is old");
            isOld = true;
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
                if (model != null && (model.startsWith("PD1415") || model.startsWith("PD1408")
                        || model.startsWith("PD1421") || model.compareTo("PD1500") > 0)) {
                    tpIntent.setComponent(new ComponentName(PACKAGE_ENGINEER, "com.iqoo.engineermode.BadTouchScreenDetect"));
                } else {
                    flag = -1;
                }
            }

        }

        try {
            context.startActivity(tpIntent);
            synchronized (tpObject) {
                tpObject.wait(30000);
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
        } catch (Exception e) {
            flag = -1;
            LogUtils.e(TAG, " start tp activity e: " + e.toString());
        }

        LogUtils.d(TAG, " isOld: " + isOld);
        if (isOld) {
            showResult(context, info, id, flag);
        } else {
            LogUtils.d(TAG, " tpResult is: " + tpResult);
            if(!TextUtils.isEmpty(tpResult) && tpResult.equals("0")){
                info.state = true;
                info.content = context.getResources().getString(R.string.normal);
            }else{
                info.state = false;
                info.content = "Error";
            }
        }

        LogUtils.d(TAG, " state is : " + info.state);
        mHandler.sendEmptyMessage(5);
        context.unregisterReceiver(tpCheckReceiver);
    }

    private BroadcastReceiver tpCheckReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String key = getFactoryKey();
            String[] keys = key.split(":");
            String factoryAction = keys[3].trim();
            String resultKey = keys[5].trim();
            LogUtils.d(TAG, "selfcheckReceiver on recevie " + intent.getAction());
            if (TP_CHECK_ACTION.equals(intent.getAction())) {
                tpResult = intent.getStringExtra(TP_CHECK_ACTION);
                LogUtils.d(TAG, "on receive tpResult is " + tpResult);
                synchronized (tpObject) {
                    tpObject.notify();
                }
            } else if (TP_CHECK_GOOD_IX_ACTION.equals(intent.getAction())) {
                LogUtils.d(TAG, "goodixTestResult: " + intent.getStringExtra("goodixTestResult"));
                tpResult = intent.getStringExtra(resultKey);
                synchronized (tpObject) {
                    tpObject.notify();
                }
            }else if (factoryAction.equals(intent.getAction())) {
                tpResult = intent.getStringExtra(resultKey);
                LogUtils.d(TAG, "tp Test Result: " + tpResult);
                synchronized (tpObject) {
                    tpObject.notify();
                }
            }
            LogUtils.d(TAG, "on receive tpResult is " + tpResult);
            LogUtils.d(TAG, "goodixTestResult: " + intent.getStringExtra("goodixTestResult"));

        }
    };

    private final Object spiObject = new Object();
    String spiResult = "NA";

    public BroadcastReceiver spiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.d(TAG, " BT receiver onReceive");
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && (device.getName() != null)) {
                    LogUtils.d(TAG, "device name is " + device.getName());
                    BT_RESULT = true;
                    synchronized (btObject) {
                        btObject.notify();
                    }

                }
            }
        }
    };

    private final Object optObject = new Object();
    private String isCopyed = null;
    private final Object sidekeyObject = new Object();
    private String sidekeyResult = "";
    private String sidekeyInfo = "";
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

    private final Object hwObject = new Object();
    private String hwResult = "";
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

}
