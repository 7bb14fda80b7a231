package com.vivo.uplog;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.SystemProperties;
import android.os.UserHandle;

import com.vivo.sda.R;
import com.vivo.sda.diagnose.PcCheckActivity;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Launches hardware test activities and passes each outcome to showResult. Every public test
 * follows the same order: handler messages 2, 3 and 4, PcCheckActivity.setFlag(0), bring the
 * diagnosis screen forward, start the test, then showResult and message 5.
 */
public class EngineerModeTest {

    public static final String TAG = LogUtils.getTag(EngineerModeTest.class);

    /**
     * Result of the last test: 1 when the test activity was started, -1 when the test was not run
     * or failed. It is static, so all instances share it, and two tests running at once would
     * overwrite each other's result.
     */
    public static int flag = 1;

    /**
     * Monitor that tpCheckTestP waits on after it starts the touch test.
     */
    private Object tpObject = new Object();

    /**
     * Touch panel check. It picks a test app from the factory key or from the files present,
     * starts it, blocks up to 10 s, then reports. flag ends as -1 when the model is excluded, no
     * test app matches, or starting or waiting throws.
     */
    public void tpCheckTestP(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        int sdkVersion = Constant.sdkVersion;
        // Reset on every run because flag is shared, so a -1 left by an earlier test cannot leak
        // into this result.
        flag = 1;
        // This early return comes before registerReceiver, so it needs no matching unregister.
        if ((AppFeature.getProductModel().startsWith("PD1813F")) && (sdkVersion  >= 28)) {
            flag = -1;
            c.state = false;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
            showResult(ctx, c, checkIdStr, flag);
            mHandler.sendEmptyMessage(5);
            return;
        }
        String className;
        className = "com.vivo.sda.diagnose.PcCheckActivity";
        // PcCheckActivity is only started when it is not already in front. A failed start is only
        // printed and the test goes on.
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
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.vivotouchscreen.sensortestsyna3706");
        // Registered before the test activity starts, so a broadcast sent soon after launch is not
        // missed.
        ctx.registerReceiver(tpCheckReceiver, mIntentFilter);
        String RAW_DATA_TEST = "/system/app/RawDataTest/RawDataTest.apk";
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String product = AppFeature.getProductModel();
        String factoryKey = getFactoryKey();
        // A key counts as new-style only when it is present and contains neither "old" nor "null".
        // It must then have at least three colon-separated fields. Field 1 is the package and
        // field 2 the activity name relative to it, e.g. "x:com.a.b:Main" gives
        // com.a.b/com.a.b.Main.
        if ((factoryKey != null) && (!factoryKey.contains("old")) && (!factoryKey.contains("null"))) {
            LogUtils.d(TAG, "factory Key is not null and is new");
            String[] factoryKeys = factoryKey.split(":");
            String packageName = factoryKeys[1].trim();
            String actName = factoryKeys[2].trim();
            LogUtils.d(TAG, "packageName is " + packageName + " actName is " + actName);
            // Grants run before the launch below. A failed grant is only logged, and the launch
            // still goes ahead.
            grantRunTimePermission(ctx, packageName, "android.permission.READ_EXTERNAL_STORAGE");
            grantRunTimePermission(ctx, packageName, "android.permission.WRITE_EXTERNAL_STORAGE");
            ComponentName componentName = new ComponentName(packageName, (packageName + "." + actName));
            intent.setComponent(componentName);
        } else {
            // This branch also runs when getFactoryKey returned null, despite the log text.
            LogUtils.d(TAG, "factory Key is not null and is old");
            // Checked in order: the ini file, then the raw data apk, then model prefixes. The
            // first match decides the test app.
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
                // Reached for the PD1415, PD1408 and PD1421 prefixes and for any model that sorts
                // after "PD1500" by String.compareTo, e.g. "PD1610" or "PD1500A". "PD1500" itself
                // does not match.
                intent.setComponent(new ComponentName("com.iqoo.engineermode",
                        "com.iqoo.engineermode.BadTouchScreenDetect"));
            } else {
                // Nothing later sets flag back to 1, so -1 is what showResult receives.
                flag = -1;
            }
        }
        try {
            ctx.startActivity(intent);
            // Wait up to 10 s for the touch screen test to report back
            synchronized (tpObject) {
                // wait needs tpObject's monitor held. It returns on notify or notifyAll on
                // tpObject, or after the timeout, and the two cases look the same here. It blocks
                // the calling thread, so running this on the main thread would stall it and the
                // broadcasts delivered there.
                tpObject.wait(10000);
            }
            // If the diagnosis screen is not in front, the first running task whose top activity
            // belongs to this app is brought back. moveTaskToFront needs REORDER_TASKS, and a
            // SecurityException lands in the catch and reports failure.
            if (!isForeground(ctx, "com.vivo.sda.diagnose.PcCheckActivity")) {
                final ActivityManager atvMng = (ActivityManager) ctx
                        .getSystemService(Context.ACTIVITY_SERVICE);
                final List<ActivityManager.RunningTaskInfo> taskInfoList1 = atvMng
                        .getRunningTasks(1000);
                for (final ActivityManager.RunningTaskInfo taskInfo : taskInfoList1) {
                    if (taskInfo.topActivity.getPackageName().equals(ctx.getPackageName())) {
                        atvMng.moveTaskToFront(taskInfo.id, 0);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            flag = -1;
            e.printStackTrace();
        }
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(5);
        // Pairs with registerReceiver above; a receiver left registered leaks with ctx.
        ctx.unregisterReceiver(tpCheckReceiver);
    }

    /**
     * Returns the first line of the sysfs factory key node. It returns null when the file is
     * missing or unreadable, and also when the file is empty, since readLine returns null at end
     * of stream.
     */
    public static String getFactoryKey() {
        String factoryKey = null;
        String FACTORY_KEY_PATH = "/sys/touchscreen/factory_key";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(FACTORY_KEY_PATH));
            if (reader != null) {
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
     * Grants a runtime permission to another package through
     * PackageManager.grantRuntimePermission, called by reflection, for the user that owns the
     * package's uid. Below API 24 it does nothing. Any failure, such as a missing package, a
     * missing method or a denied grant, is only logged.
     */
    private void grantRunTimePermission(Context context, String pkgName, String permissionName) {
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                Class userHandlerClass = Class.forName("android.os.UserHandle");
                Method getUserHandleForUid = userHandlerClass.getMethod("getUserHandleForUid",
                            Integer.TYPE);
                // getUserHandleForUid is static, hence the null receiver. It maps a uid to its
                // user, e.g. uid 1010123 gives user 10 (1010123 / 100000).
                UserHandle uh = (UserHandle) getUserHandleForUid.invoke(null, applicationInfo.uid);
                // getDeclaredMethod finds only methods declared on pm's concrete class itself, not
                // inherited ones.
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
     * Starts the virtual key detection test when its sysfs node exists. It does not wait for a
     * result, so flag 1 only means the activity started. On API 29+ it returns early with state
     * true and the not-supported text, without calling showResult.
     */
    public void touchPanelTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        if (Constant.sdkVersion >= 29) {
            c.checkid = checkIdStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
            flag = -1;
            mHandler.sendEmptyMessage(5);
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
        if (AppFeature.isFileExist("/sys/touchscreen/virtual_key/key_sensor_test")) {
            Intent intent = new Intent();
            // CLEAR_TASK together with NEW_TASK clears any existing task of the target first, so
            // the test starts fresh instead of resuming.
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
        mHandler.sendEmptyMessage(5);
    }

    /**
     * Rear camera test. flag 1 only means the camera activity started, not that the camera passed.
     */
    public void cameraBTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        LogUtils.d(TAG, "go to cameraBTest ");
        ctx.getResources();
        String className;
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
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
        // model must not be null here, since startsWith would throw. "PD20" matches every model
        // starting with those letters, e.g. PD2034.
        if (model.startsWith("PD1805") || model.startsWith("PD1806") ||
                model.startsWith("PD1969") || model.startsWith("PD20")
                || model.startsWith("PD1809")) {
            intent.setAction("vivo.intent.action.camera.ENGINEER_MODE");
            intent.putExtra("eng_test_index", 11);
        } else {
            intent.setAction(INTENT_CAMERA_ACTION);
            intent.putExtra("bbkem", "emPhotoMode");
            intent.putExtra("cameraId", "back");
            intent.putExtra(KEY_ENGINEER_CAMERA_START_MODE, true);
        }
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            flag = -1;
            LogUtils.e(TAG, " " + e.toString());
        }
        LogUtils.d(TAG, "after start camera activity");
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(5);
    }

    public void cameraBSubTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        // API 23 and below report state false. The model list below reports state true with the
        // same text. Neither path calls showResult.
        if (Constant.sdkVersion <= 23) {
            flag = -1;
            c.state = false;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
            mHandler.sendEmptyMessage(5);
            return;
        }
        final String model = AppFeature.getProductModel();
        // ro.product.name is checked on its own, so any product name starting with "PD162" is
        // excluded even when the model matches none of the prefixes.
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
            mHandler.sendEmptyMessage(5);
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
        // Order matters. On API 29+ every model matches this branch. PD1805, PD1806 and PD1809
        // match here only on API 28+, and on lower APIs they fall to the next branch.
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
            intent.setAction( "vivo.intent.action.camera.ENGINEER_MODE");
            intent.putExtra("eng_test_index", 13);
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        } else{
            // No known secondary camera test for this device. It is reported as state true with
            // the not-supported text and flag -1.
            c.checkid = checkIdStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
            flag = -1;
        }
        showResult(ctx, c, checkIdStr, flag);
        mHandler.sendEmptyMessage(5);
    }
    public void cameraWideTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        String model = AppFeature.getProductModel();
        // Three prefixes are tested on the product model, but PD2069 is tested on
        // Constant.MODEL_OEM.
        if (model.startsWith("PD2050F") || model.startsWith("PD2038F") || model.startsWith("PD1805")
                || Constant.MODEL_OEM.startsWith("PD2069")) {
            flag = -1;
            c.checkid = checkIdStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
            showResult(ctx, c, checkIdStr, flag);
            mHandler.sendEmptyMessage(5);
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
        mHandler.sendEmptyMessage(5);
    }
    public void cameraBlurTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        LogUtils.d(TAG, "start blur camera test");
        Resources res = ctx.getResources();
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        // Only Constant.MODEL_OEM is tested here, not getProductModel.
        if (Constant.MODEL_OEM.startsWith("PD2069F") || Constant.MODEL_OEM.startsWith("PD2069")
                || Constant.MODEL_OEM.startsWith("PD1805")) {
            flag = -1;
            c.checkid = checkIdStr;
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
            showResult(ctx, c, checkIdStr, flag);
            mHandler.sendEmptyMessage(5);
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
        mHandler.sendEmptyMessage(5);
    }
    /**
     * There is no exclusion list, so this test is started on every model.
     */
    public void cameraPorTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        LogUtils.d(TAG, "start Portrait camera test");
        ctx.getResources();
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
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
        intent.putExtra("eng_test_index", 95);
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
        mHandler.sendEmptyMessage(5);
    }
}
