/*
 * Runs a set of on-device diagnostic checks. Each check takes a Context, a Handler, a
 * PcDiagnosis.CheckInfo and a check id. It fills the CheckInfo's checkid, state, content and
 * suggest fields and posts DIAGNOSE_RUNNING, DIAGNOSE_COMPLETE, RESULT_PREPARE and RESULT_COMPLETE
 * messages to the Handler as it goes. Results come from system properties, from first lines of
 * kernel files read through readFile, from reflection on telephony and power classes, or from
 * helper classes. Two checks start an activity and block until a broadcast answers: pa2gCheckTest
 * polls the static checkStatus set by ShareReceiver, and antennaTest waits on antennaObject until
 * ShareReceiverAntenna notifies it.
 */
package com.vivo.uplog;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.telephony.FtTelephony;
import android.telephony.FtTelephonyAdapter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.VivoTelephonyApiParams;
import com.vivo.clounddiagnosis.VivoCloudData;
import com.vivo.sda.R;
import com.vivo.sda.detect.Doctor;
import com.vivo.sda.detect.StorageDetect;
import com.vivo.sda.detect.TestManager;
import com.vivo.sda.diagnose.AntennaActivity;
import com.vivo.sda.network.NetPermissionCheck;
import com.vivo.sda.network.NetPermissionTest;
import com.vivo.sda.utils.BatteryDataList;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.ImeiUtil;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.NetworkUtils;
import com.vivo.sda.utils.PropUtil;
import com.vivo.sda.utils.Utils;
import com.vivo.sda.utils.VivoVirusEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static fields are shared by every instance and by both receivers, so two checks that use them at
 * the same time overwrite each other's status values.
 */
public class DeviceCheckTest {

    private static String TAG = LogUtils.getTag(DeviceCheckTest.class);
    public static String SHARE_STATUS_ACTION = "com.vivo.uplog.SHARE_STATUS";
    public static String SHARE_STATUS_ACTION_ANTENNA = "com.vivo.uplog.SHARE_ANTENNA";
    /**
     * Written by ShareReceiver on the broadcast thread and read by the one-second polling loop in
     * pa2gCheckTest; volatile makes each write visible to that loop without locking.
     */
    public static volatile int checkStatus = -1;
    /**
     * Set only by ShareReceiverAntenna from the "status" extra; the value 5 is the one that wakes
     * antennaTest.
     */
    public static int checkStatusAntenna = -1;
    /**
     * Shared by both receivers; antennaTest resets it to -1 before waiting and treats only 1 as a
     * successful run.
     */
    public static int finish = -1;
    /**
     * Replaced only when a ShareReceiver broadcast carries status 3; other statuses leave the
     * previous text in place.
     */
    public static String content = "true";
    /**
     * Both values are read once, when the class loads, so later property changes are not seen;
     * "UNKNOWN" is used when a property is unset.
     */
    public static String platform = SystemProperties.get("ro.vivo.product.solution", "UNKNOWN");
    public static String model = SystemProperties.get("ro.vivo.product.model", "UNKNOWN");
    /**
     * Counts memaryTest calls for the life of the process; nothing in this class reads it back.
     */
    static int Testing_times = 0;

    /**
     * Starts as "111" and is replaced by the "content" extra of every matching ShareReceiver
     * broadcast, which can set it to null when the extra is absent.
     */
    public String result = "111";
    /**
     * Stays null until an antenna broadcast arrives; antennaTest copies it into the result only
     * when finish is 1.
     */
    private String antennaResult = null;
    private String BATTERY_SUPPORT_PATH_Q = "/sys/kernel/debug/fuelsummary/aging_support";
    private String BATTERY_SUPPORT_PATH_R = "/sys/class/fuelsummary/aging_support";
    /**
     * Above SDK 29 the class sysfs node is used, otherwise the debugfs node; the same split
     * chooses the size path below.
     */
    private String BATTERY_SUPPORT_PATH = Constant.sdkVersion > 29 ? BATTERY_SUPPORT_PATH_R : BATTERY_SUPPORT_PATH_Q;
    private String BATTERY_SIZE_PATH_Q = "/sys/kernel/debug/fuelsummary/soh";
    private String BATTERY_SIZE_PATH_R = "/sys/class/fuelsummary/soh";
    private String BATTERY_SIZE_PATH = Constant.sdkVersion > 29 ? BATTERY_SIZE_PATH_R : BATTERY_SIZE_PATH_Q;;
    /**
     * The cycle-count file read by getBatteryCycle, with a different directory for the same SDK
     * split.
     */
    private String BATTERY_SIZE_CYCLE = Constant.sdkVersion > 29 ? "/sys/class/fuelsummary/cycle" : "/sys/class/power_supply/battery/cycle_count";
    /**
     * Monitor that antennaTest waits on and ShareReceiverAntenna notifies; both sides synchronize
     * on this one instance.
     */
    public Object antennaObject = new Object();

    /**
     * An inner class rather than a static one, because onReceive writes the enclosing instance's
     * result field.
     */
    public class ShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SHARE_STATUS_ACTION.equals(intent.getAction())) {
                LogUtils.d(TAG, "ShareReceiver onReceive ");
                // A broadcast without a "status" extra reads as 0, which the polling loop does not
                // treat as done.
                checkStatus = intent.getIntExtra("status", 0);
                finish = intent.getIntExtra("finish", -1);
                result = intent.getStringExtra("content");
                LogUtils.d(TAG, "DeviceCheckTest result is " + result);
                // Status 3 is the value pa2gCheckTest polls for to end its wait.
                if (checkStatus == 3) {
                    content = intent.getStringExtra("content");
                }
            }
        }
    }

    /**
     * Checks the removable storage card: it runs a speed test, then classifies the card as absent
     * or broken, nearly full, slow or normal, and writes "text,verdict" strings into c.content.
     */
    public void exterSdCardTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();

        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);

        boolean externSDFreenTooLow = false;
        boolean externSDNoSpace = false;

        String OK = ctx.getString(R.string.normal);
        String NO = ctx.getString(R.string.abnormal);

        // TestManager is initialised before StorageDetect is created; the speed test call blocks
        // until it returns "YES" for a slow card.
        TestManager.init(ctx);
        StorageDetect sd = new StorageDetect();
        String exterSpeedLow = sd.testSdcardSpeed(ctx);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        c.checkid = checkIdStr;
        // The check starts as passed, and the three flag tests after the branch are what clear it.
        c.state = true;

        if (Utils.isSupportTF(ctx)) {

            LogUtils.d(TAG, " sd.getExterFreeRom: "+sd.getExterFreeRom()+" sd.getExterRom: "+sd.getExterRom()+" exterSpeedLow: "+exterSpeedLow);
            // A total size of zero or less means no usable card; Float.parseFloat throws on a
            // non-numeric size string, which this method does not catch.
            if (Float.parseFloat(sd.getExterRom()) <= 0) {
                externSDNoSpace = true;
                // The external storage state separates a card that is present but unmountable from
                // one that is missing.
                String storageState = Environment.getExternalStorageState();
                if (Environment.MEDIA_UNMOUNTABLE.equals(storageState)) {
                    c.content = res.getString(R.string.broken_card);
                    LogUtils.d(TAG, "sdcard content " + c.content);
                } else {
                    c.content = res.getString(R.string.no_card);
                    LogUtils.d(TAG, "sdcard content " + c.content);
                }
            } else if (Float.valueOf(sd.getExterFreeRom()) / Float.valueOf(sd.getExterRom()) / 1024 < 0.05) {
                externSDFreenTooLow = true;
                c.content = res.getString(R.string.sd_card_free_small) + "," + OK;
            } else {
                if ("YES".equals(exterSpeedLow)) {
                    c.content = res.getString(R.string.sd_card_speed_low) + "," + NO;
                } else {
                    // Shows free space converted to GB with two decimals next to the total, for
                    // example 30720 MB free of 64 gives "30.00 / 64 GB" followed by the normal
                    // text.
                    c.content = String.format(Locale.US, "%.2f", Float.parseFloat(sd.getExterFreeRom()) / 1024) + " / " + sd.getExterRom() + " GB" + "," + OK;
                }
            }
        } else {
            c.content = res.getString(R.string.software_not_support);
            c.suggest = "";
        }
        // These three tests run in order and each overwrites c.suggest, so a missing card wins
        // over a slow card, which wins over a nearly full card.
        if (externSDFreenTooLow) {
            c.state = false;
            c.suggest = res.getString(R.string.sd_card_free_small_suggest);
        }

        // This test sits outside the card-support branch, so a "YES" from the speed test clears
        // the state on every path.
        if ("YES".equals(exterSpeedLow)) {
            c.state = false;
            c.suggest = res.getString(R.string.sd_card_speed_low_suggest);
        }
        if (externSDNoSpace) {
            c.state = false;
            c.suggest = res.getString(R.string.sd_card_broken_suggest);
        }
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Classifies the IMEI returned by ImeiUtil: two fixed strings and 14-character values fail, an
     * empty value is reported as not supported, and any other value passes and is shown.
     */
    public void imeiTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        c.checkid = checkIdStr;
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        String szImei = ImeiUtil.getImei(ctx);

        String resultInfo = null;
        // An exact match against a fixed string marks the IMEI as wrong.
        if ("865407010000009".equals(szImei)) {
            c.state = false;
            resultInfo = res.getString(R.string.wrong_imei);
            c.suggest = res.getString(R.string.imei_suggest);
        } else if ("123456789000000".equals(szImei)) {
            c.state = false;
            resultInfo = res.getString(R.string.imei_invalid);
            c.suggest = res.getString(R.string.imei_suggest);
        } else if (TextUtils.isEmpty(szImei)) {
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = res.getString(R.string.software_not_support);
            mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
            mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
            mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            return;
        } else {
            // A 14-character value fails and gets the imei_meid_suggest text as both result and
            // suggestion.
            if (szImei.length() == 14) {
                c.state = false;
                resultInfo = res.getString(R.string.imei_meid_suggest);
                c.suggest = res.getString(R.string.imei_meid_suggest);
            } else {
                c.state = true;
                resultInfo = res.getString(R.string.imei_result) + szImei;
                c.suggest = "";
            }
        }
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        c.content = resultInfo;
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Reads the slot-0 IMEI by SDK level: getDeviceId up to SDK 20, the reflected getImei(int)
     * from 21 to 23, and FtTelephony above 23. It returns the fixed fallback string whenever no
     * usable value comes back, so it never returns null.
     */
    public String getImei(Context context) {
        String szImei = "123456789000000";
        String op = SystemProperties.get("ro.vivo.op.entry", "no");
        boolean isCTVersion = op.contains("CTCC");
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Constant.sdkVersion <= 23) {
            LogUtils.d(TAG, "sdk version <= 22");
            if (telephonyManager != null) {
                if (Constant.sdkVersion <= 20) {
                    szImei = telephonyManager.getDeviceId();
                } else {
                    Class cla = telephonyManager.getClass();
                    Method getImei = null;
                    try {
                        // getDeclaredMethod only finds a method declared on the runtime class
                        // itself; any exception leaves szImei at the fallback string.
                        getImei = cla.getDeclaredMethod("getImei", int.class);
                        szImei = (String) getImei.invoke(telephonyManager, 0);
                        LogUtils.d(TAG, " 5.0 imei is " + szImei);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LogUtils.d(TAG, "imei is " + szImei);
            }

        } else {
            LogUtils.d(TAG, "use FtTelephonyAdapter get imei");
            // If the adapter returns null, szImei keeps its fallback value.
            FtTelephony mFtTelephony = FtTelephonyAdapter.getFtTelephony(context);
            if (mFtTelephony != null) {
                szImei = mFtTelephony.getImei(0);
                LogUtils.d(TAG, "imei is " + szImei);
            }
        }

        // The trim applies only to the "0" comparison; a value that passes is returned untrimmed.
        if ((null == szImei) || "0".equals(szImei.trim())) {
            szImei = "123456789000000";
            return szImei;
        }
        // A 14-character result is also replaced by the fallback, so callers never see one from
        // this method.
        if (szImei.length() == 14) {
            szImei = "123456789000000";
            return szImei;
        }
        return szImei;
    }

    /**
     * Calls isMultiSimEnabled by reflection; a missing method, a failed call or a null return that
     * fails to unbox all end in the catch and give false.
     */
    public boolean isMutiCard(TelephonyManager telephonyManager) {
        boolean result = false;
        Class clazz = telephonyManager.getClass();
        Method method = null;

        try {
            method = clazz.getDeclaredMethod("isMultiSimEnabled");
            result = (Boolean) method.invoke(telephonyManager);
        } catch (Exception e) {
            LogUtils.d(TAG, "multi card e is " + e.toString());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fails the check only when the ro.dm.record.overlap property is exactly "yes". An unset or
     * any other value counts as normal, and the failure reuses the IMEI suggestion text.
     */
    public void abnormalBrushTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();

        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        c.checkid = checkIdStr;

        String resultInfo = null;
        if ("yes".equals(SystemProperties.get("ro.dm.record.overlap"))) {
            c.state = false;
            resultInfo = res.getString(R.string.brush_abnormal);
            c.suggest = res.getString(R.string.imei_suggest);
        } else {
            c.state = true;
            resultInfo = res.getString(R.string.normal);
            c.suggest = "";
        }
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        c.content = resultInfo;
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Runs the external stressapptest command sized to a fifth of total memory in MB, collects its
     * standard output, and fails the check if that output contains "Report Error".
     */
    public static void memaryTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();

        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);

        int mem = getTotalMemory();
        // Integer division by 5: 5795 MB total gives 1159. If getTotalMemory returns 0, the
        // command is built with 0.
        int test_mem = mem / 5;
        String str_test_mem = "stressapptest -s 60 -M " + test_mem + " -W";
        Runtime r = Runtime.getRuntime();
        String str = "";
        Testing_times++;

        try {
            // 启动test MEM 工具
            Process p = r.exec(str_test_mem);
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String inline;
            // Standard output is read to the end before waitFor, so the call blocks for the whole
            // run; standard error is not read.
            while ((inline = br.readLine()) != null) {
                System.out.println(inline);
                // Lines are joined with no separator, so the search below works on one continuous
                // string.
                str = str + inline;
            }
            br.close();
            p.waitFor();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // "Report Error" anywhere in the output marks memory abnormal and fails the check. A failed
        // exec leaves the output empty, which reads as normal.
        String compare = "Report Error";
        int i = str.indexOf(compare);

        c.checkid = checkIdStr;

        if (i != -1) {
            c.state = false;
            c.content = res.getString(R.string.memory_abnormal);
            c.suggest = res.getString(R.string.memory_abnormal_suggest);
        } else {
            c.state = true;
            c.content = res.getString(R.string.memory_normal);
            c.suggest = res.getString(R.string.memory_normal);
        }
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Returns total RAM in MB from the first line of /proc/meminfo by keeping only its digits. For
     * example, "MemTotal: 5934124 kB" becomes 5934124, divided by 1024 that is 5795. An
     * IOException gives 0.
     */
    private static int getTotalMemory() {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        long resultnum = 0;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(
                    fileReader, 8192);
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

            if (firstLine != null) {
                firstLine = firstLine.trim();
            }
            String result2 = "";
            // Every digit on the line is kept, so the parse relies on the first line holding
            // exactly one number.
            for (int i = 0; i < firstLine.length(); i++) {
                if (firstLine.charAt(i) >= '0' && firstLine.charAt(i) <= '9') {
                    result2 += firstLine.charAt(i);
                }
            }
            resultnum = Integer.valueOf(result2);
            resultnum = resultnum / 1024;// KB -> MB
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return (int) resultnum;
    }

    public static int getCheckStatusAntenna() {
        return checkStatusAntenna;
    }

    /**
     * Read once a second by the wait loop in pa2gCheckTest.
     */
    public static int getCheckStatus() {
        return checkStatus;
    }

    public static int getCheckFinish() {
        return finish;
    }

    /**
     * Reports the battery cycle count as text and always passes. A cycle count of -1 or -100 is
     * shown as not supported, where -100 is getBatteryCycle's value for an unreadable file.
     */
    public void batteryStateTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        LogUtils.d("batteryState", "start batteryStateTest");
        c.checkid = checkIdStr;
        Resources res = ctx.getResources();
        String productModel = AppFeature.getProductModel();
        int cycleCountI = getBatteryCycle();
        String cycleCount = String.valueOf(cycleCountI);
        LogUtils.d(TAG, "cycleCount is " + cycleCount);
        if (cycleCountI == -1 || cycleCountI == -100) {
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
        } else {
            c.state = true;
            c.content = res.getString(R.string.cyclt_count) + cycleCountI;
        }

        // All four progress messages are posted together, after the result is already written.
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        LogUtils.d(TAG, "batteryStateTest end");
    }


    /**
     * Reports a battery detection failure only on product names containing "PD1824". The
     * power_type line must contain "batdet:3", and ex_fg_state must then not read "1".
     */
    public boolean isBatdetFail() {
        String batdet_path = "sys/kernel/debug/cms/power_type";
        String resultBatdet = "";
        boolean result = false;

        String productModel = SystemProperties.get("ro.product.name", "unknown");
        if (productModel == null || productModel.contains("PD1824")) {
            try {
                // readFile catches IOException itself and returns "", so the catch here sees only
                // unchecked exceptions.
                resultBatdet = readFile(batdet_path);
                LogUtils.d(TAG, "batdet result is " + resultBatdet);
            } catch (Exception e) {
                LogUtils.e(TAG, "is batdet fail exception is " + e.toString());
            }

            if (!TextUtils.isEmpty(resultBatdet) && resultBatdet.contains("batdet:3")) {
                String exFgStatePath = "/sys/class/power_supply/battery/ex_fg_state";
                try {
                    String exFgResult = readFile(exFgStatePath);
                    LogUtils.d(TAG, "exfg result is " + exFgResult);

                    // An empty or unreadable ex_fg_state also counts as a failure, because only an
                    // exact "1" after trimming avoids it.
                    if (!TextUtils.isEmpty(exFgResult) && exFgResult.trim().equals("1")) {

                    } else {
                        result = true;
                    }

                } catch (Exception e) {
                    LogUtils.e(TAG, "get exfg state exception is " + e.toString());
                }
            }
        }
        return result;
    }

    /**
     * For three listed models, reports a failure when the bq_bms power supply directory does not
     * exist; every other model always gets false.
     */
    public boolean isBqbmsFail() {
        boolean result = false;

        if (Constant.MODEL.equalsIgnoreCase("PD2046") || Constant.MODEL.equalsIgnoreCase("PD2047") || Constant.MODEL.equalsIgnoreCase("PD2059")) {
            File fileBqbms = new File("/sys/class/power_supply/bq_bms");
            LogUtils.d(TAG, " f.exists: " + fileBqbms.exists() + " f.isDirectory: " + fileBqbms.isDirectory());
            if (!fileBqbms.exists()) {
                result = true;
            }
        }
        return result;
    }

    public void batterySizeCheck(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);

        c.checkid = checkIdStr;

        String platform = SystemProperties.get("ro.vivo.product.solution", "UNKNOWN");
        // These two files and the local platform value are only logged here.
        File fileq = new File("/sys/kernel/debug/fuelsummary/aging_soh");
        File filemtk = new File("sys/devices/platform/battery_id/bat_aging");
        LogUtils.d(TAG, " platform " + platform
                + " qcomFile " + fileq.exists()
                + " mtkFile " + filemtk.exists()
                + " sdkVersion: " + Constant.sdkVersion);
        // Above SDK 29 the battery health comes from BatteryServices when it can be bound
        if (Constant.sdkVersion>29) {
            BatteryServices batteryServices = new BatteryServices(ctx);
            // When binding fails, the method falls through to the file-based path below.
            boolean batteryBind = batteryServices.setBindBatteryService();
            if (batteryBind) {
                int mBatterySize = batteryServices.getBattery();
                // For example, a capacity of 4000 and a health of 92 give "4000.0@@3680.0@@92",
                // since getBatteryCapacity returns a double.
                c.content = getBatteryCapacity(ctx) + "@@" + getBatteryCapacity(ctx) * mBatterySize / 100.0 + "@@" + mBatterySize;
                mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
                mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
                mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
                mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
                return;
            }
        }

        int size = getBatterySize();
        int cycle = getBatteryCycle();

        // getBatterySize only chooses this branch; the percent shown is then recomputed from the
        // cycle count, and -1 reaches here only when the size file itself holds -1.
        if (isBatterySizeSupport() || size == -1) {

            // BatteryDataList gives a fraction that is scaled to a percent and rounded, for
            // example 0.873 becomes 87.
            size = Math.round(BatteryDataList.getBatterySize(ctx, cycle) * 100);

            LogUtils.d(TAG, " batteryCycle: " + cycle + " batterySize: " + size);
            c.state = true;
            c.suggest = res.getString(R.string.normal);
            // Health can fail only above 200 cycles: below 60 on any model, or below 80 on models
            // starting with PD1824.
            if (cycle > 200) {
                if (size < 60 || (size < 80 && model.startsWith("PD1824"))) {
                    LogUtils.d(TAG, " battery size fail!");
                    c.state = false;
                    c.suggest = res.getString(R.string.battery_test_suggest);
                } else {
                    LogUtils.d(TAG, " battery size success!");
                    c.state = true;
                }
            } else {
                // At 200 cycles or fewer, the shown percent is raised to at least 80, so 73 is
                // reported as 80 and the check passes.
                size = size < 80 ? 80 : size;
            }
            c.content = getBatteryCapacity(ctx) + "@@" + getBatteryCapacity(ctx) * size / 100.0 + "@@" + size;
            mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
            mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
            mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        } else {
            // The unsupported case still passes, with the not-supported text as both content and
            // suggestion.
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = res.getString(R.string.software_not_support);
            mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
            mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
            mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }
    }

    /**
     * Returns battery health as a percent. If the aging_support file reads 1, the size file is
     * returned as read. Otherwise the platform-specific aging file is used, with 100 as the
     * default, and the result is capped at 100.
     */
    public int getBatterySize() {
        int ageingSize = 100;

        String platform = SystemProperties.get("ro.vivo.product.solution", "UNKNOWN");

        String batterySupport = BATTERY_SUPPORT_PATH;

        try {
            String resultSupport = readFile(batterySupport);
            // readFile returns "" or null on failure, and parseInt throws on both, so an
            // unreadable support file drops to the platform fallback.
            int support = Integer.parseInt(resultSupport);

            if (1 == support) {
                ageingSize = Integer.parseInt(readFile(BATTERY_SIZE_PATH));
                // This early return skips the cap at 100 that the fallback path applies.
                return ageingSize;
            }

        } catch (Exception e) {
            LogUtils.e(TAG, " read batterySupportPath e: " + e.toString());
        }

        // A solution property containing "MTK" selects the battery_id aging file; any other
        // platform uses the fuelsummary aging_soh file.
        if (platform.contains("MTK")) {
            String mtkchargeSizePath = "sys/devices/platform/battery_id/bat_aging";
            String mtkchargeFullPath = "sys/devices/platform/battery_id/bat_aging_count";

            try {
                String resultSize = readFile(mtkchargeSizePath);
                ageingSize = Integer.parseInt(resultSize);

                LogUtils.d(TAG, "batAgingResult : " + mtkchargeFullPath);
            } catch (Exception e) {
                LogUtils.e(TAG, "getBatterySize exception " + e);
            }
        } else {
            //qcom
            String qcomchargeFullLocal = "/sys/kernel/debug/fuelsummary/aging_soh";
            try {
                String batteryAgingSoh = readFile(qcomchargeFullLocal);
                // An empty read leaves the default of 100 in place.
                if (!TextUtils.isEmpty(batteryAgingSoh)) {
                    ageingSize = Integer.parseInt(batteryAgingSoh);
                    LogUtils.d(TAG, "qcom battery size: " + ageingSize);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "getBatterySize exception " + e);
            }

        }
        // Caps overlarge readings, so a file value of 103 is returned as 100; values below 100,
        // including negatives, pass through.
        ageingSize = ageingSize > 100 ? 100 : ageingSize;
        return ageingSize;
    }

    /**
     * True only when the first line of the aging_support file parses to 1; parseInt does not trim,
     * so a line with spaces around the number counts as unsupported.
     */
    public boolean isBatterySizeSupport() {
        String batterySupport = BATTERY_SUPPORT_PATH;
        boolean result;

        try {
            String resultSupport = readFile(batterySupport);
            int support = Integer.parseInt(resultSupport);

            return 1 == support;

        } catch (Exception e) {
            result = false;
            LogUtils.e(TAG, " read batterySupportPath e: " + e.toString());
        }

        return result;
    }

    /**
     * Gets the design battery capacity through reflection on the framework PowerProfile class and
     * its "battery.capacity" value. It returns 0 when construction or the lookup fails.
     */
    public double getBatteryCapacity(Context context) {
        double batteryCapacity = 0;

        Object mPowerProfile_ = null;
        try {
            mPowerProfile_ = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class)
                    .newInstance(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "mPowerProfile_ exception " + e);
        }

        // If the constructor failed, the profile object is null and invoking the instance method
        // throws, so the result stays 0.
        try {
            batteryCapacity = (Double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(mPowerProfile_, "battery.capacity");

            LogUtils.d(TAG, "batteryCapacity is " + batteryCapacity);
        } catch (Exception e) {
            LogUtils.e(TAG, "batteryCapacity exception " + e);
        }
        return batteryCapacity;
    }

    /**
     * Returns the cycle count from the SDK-selected cycle file, or -100 when the file cannot be
     * read or parsed; batteryStateTest treats -100 as not supported.
     */
    public int getBatteryCycle() {
        int cycle = -100;
        try {
            String resultCycle = readFile(BATTERY_SIZE_CYCLE);
            cycle = Integer.parseInt(resultCycle);
            LogUtils.d(TAG, " get Battery Cycle: " + cycle);
        } catch (Exception e) {
            LogUtils.e(TAG, " getBatteryCycle e: " + e.toString());
        }
        return cycle;
    }


    /**
     * Reads the first line of the specified file.
     *
     * @param path the file to read
     */

    public static String readFile(String path) {
        // Result rules: a null path gives null, an open or read failure gives "", and an empty
        // file gives null because readLine returns null; callers that parse the result must handle
        // all three.
        if (path == null) {
            return null;
        }

        BufferedReader reader = null;
        String line = "";

        try {
            reader = new BufferedReader(new FileReader(path));
            line = reader.readLine();
        } catch (IOException e) {
            LogUtils.e(TAG, " ***ERROR*** Here is what I know: " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return line;
    }


    /**
     * Judges storage speed from the "tiotest" string in cloud capability data. The string is
     * expected as four comma-separated numbers, and the check fails when the third is below 10 or
     * the fourth is below 4.
     */
    public void ioSlowTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();
        final String modulelIOSlow = "SDA_ioSlowTest";
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);

        c.checkid = checkIdStr;

        JSONArray tiotestJsonArray = VivoCloudData.getInstance(ctx).getCapabilityData("1052", "10527");
        JSONObject capData = new JSONObject();
        JSONObject eventValue = new JSONObject();
        String ioSlowresult = "";
        // Each pass of this loop reads element 0, so only the first array entry's event_value is
        // used.
        if (tiotestJsonArray != null && tiotestJsonArray.length() > 0) {
            for (int i = 0; i < tiotestJsonArray.length(); i++) {
                try {
                    capData = (JSONObject) tiotestJsonArray.get(0);
                    eventValue = new JSONObject(String.valueOf(capData.get("event_value")));
                    LogUtils.d(TAG, "capData is: " + capData.toString() + " eventValue is: " + eventValue.toString());
                    ioSlowresult = eventValue.getString("tiotest");
                } catch (Exception e) {
                    LogUtils.e(TAG, "ioSlowTest e: " + e.toString());
                }
            }

        }
        // Splitting an empty string yields one element, so missing cloud data lands here as not
        // supported with state false; this path posts only RESULT_COMPLETE.
        if (ioSlowresult.split(",").length != 4) {
            LogUtils.d(modulelIOSlow, "getResult split length: " + ioSlowresult.split(",").length);
            c.state = false;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = res.getString(R.string.software_not_support);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        } else {
            String[] resultSplit = ioSlowresult.split(",");
            float[] value = new float[resultSplit.length];
            for (int i = 0; i < resultSplit.length; i++) {
                String str = resultSplit[i].trim();
                LogUtils.d(modulelIOSlow, "io slow str is " + str);
                // An "inf" entry is left at 0.0, so "inf" in the third or fourth position counts
                // as slow.
                if (!"inf".equals(str)) {
                    value[i] = Float.parseFloat(str);
                }
            }

            // For example, "120.5, 80.2, 9.1, 5.0" gives value[2] = 9.1, below 10, so the check
            // fails with the io_slow text.
            if (value[2] < 10 || value[3] < 4) {
                c.state = false;
                c.content = res.getString(R.string.io_slow);
                c.suggest = res.getString(R.string.io_slow_abnormal_suggest);
            } else {
                c.state = true;
                c.content = res.getString(R.string.io_normal);
                c.suggest = res.getString(R.string.io_normal);

            }
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }
    }


    /**
     * Runs the PA band checks through PACheck and combines their result strings into one verdict.
     * Model, platform, SDK, pastate and overseas properties decide which checks run, and closeFTM
     * runs after the checks on the qualifying platform path.
     */
    public void paCheckTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Resources res = ctx.getResources();
        int mSDKVersion = Build.VERSION.SDK_INT;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);

        c.checkid = checkIdStr;

        // The 5G band checks run only when ro.boot.sdx50m is "1".
        boolean is5G = SystemProperties.get("ro.boot.sdx50m", "0").equals("1");
        // "nonsupport" marks a band check that never ran; the evaluation below uses it to pick the
        // aggregate or single-LTE branch.
        String wBand1Result = "nonsupport";
        String wBand8Result = "nonsupport";
        String lResult = "nonsupport";
        String lte5GB41Result = "nonsupport";
        String pa5GBand78Result = "nonsupport";

        PACheck p = new PACheck();


        String modelStr = AppFeature.getProductModel();
        // Listed models return at once as not supported, with state false and only RESULT_COMPLETE
        // posted.
        if (modelStr.startsWith("PD1806") || modelStr.startsWith("PD1718") || modelStr.startsWith("PD1708") || modelStr.startsWith("PD1730")
                || modelStr.startsWith("PD1814") || modelStr.startsWith("PD1805F") || modelStr.startsWith("PD1818") || modelStr.startsWith("PD1938") ||
                (modelStr.startsWith("PD1838") && SystemProperties.get("ro.vivo.product.version", "PD1838_A_1.13.3").equals("PD1838_A_1.13.3"))
                || modelStr.startsWith("PD1941") || modelStr.startsWith("PD1945") || modelStr.startsWith("PD1948")) {
            c.state = false;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = res.getString(R.string.software_not_support);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            return;
        }

        // MTK solution, QCOM8996 platform or SDK 22 and below pass as not supported; the
        // suggestion is replaced at the end like every other path below.
        if ("MTK".equals(SystemProperties.get("ro.vivo.product.solution", "unknown"))
                || "QCOM8996".equals(SystemProperties.get("ro.vivo.product.platform", "unknown"))
                || mSDKVersion <= 22) {
            if ("mt6750".equals(SystemProperties.get("ro.board.platform", "unknown"))) {
            }
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = res.getString(R.string.software_not_support);
        } else {
            // Any of these three pastate values skips the band checks and passes as not supported,
            // but closeFTM still runs.
            if ("CMCC".equals(SystemProperties.get("persist.sys.pastate", "unknown"))
                    || "CTCC".equals(SystemProperties.get("persist.sys.pastate", "unknown"))
                    || "CTCC_CMCC".equals(SystemProperties.get("persist.sys.pastate", "unknown"))) {
                c.content = res.getString(R.string.software_not_support);
                c.state = true;
            } else {
                if ("yes".equals(SystemProperties.get("ro.vivo.product.overseas").trim())) {
                    LogUtils.d("PAcheck", "ro.vivo.product.overseas is yes");
                    // Overseas devices on SDK 23 return early as not supported, without running
                    // closeFTM.
                    if (mSDKVersion == 23) {
                        c.state = true;
                        c.content = res.getString(R.string.software_not_support);
                        c.suggest = res.getString(R.string.software_not_support);
                        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
                        return;
                    } else {
                        wBand1Result = p.paWCDMACheckBand1();
                        wBand8Result = p.paWCDMACheckBand8();
                        lResult = p.paLTECheckOverseas();
                        if (is5G) {
                            lte5GB41Result = p.paLTE5GCheck();
                            pa5GBand78Result = p.pa5GB78Check();
                        }
                        LogUtils.d("PAcheck", "overseas check");

                    }
                } else {
                    wBand1Result = p.paWCDMACheckBand1();
                    wBand8Result = p.paWCDMACheckBand8();
                    lResult = p.paLTECheck();
                    if (is5G) {
                        lte5GB41Result = p.paLTE5GCheck();
                        pa5GBand78Result = p.pa5GB78Check();
                    }
                    LogUtils.d("PAcheck", "inland check");

                }
            }
            closeFTM();
        }
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);

        String pass = "pass";
        String pa_fail = "fail";
        String pa_init = "init";
        String pa_unsupport = "unknown";
        String pa_cmderror = "cmd_error";
        LogUtils.d(TAG, " wBand1Result is " + wBand1Result + " wBand8Result is " + wBand8Result + " lResult is " + lResult + " lte5Gb41Result is " + lte5GB41Result + " band78Result is " + pa5GBand78Result);
        // The aggregate branch runs only when both WCDMA checks ran. "pass", "fail" and "init" are
        // matched with contains, while "cmd_error" and "unknown" must match exactly.
        if (!"nonsupport".equals(wBand1Result) && !"nonsupport".equals(wBand8Result)) {
            StringBuilder ss = new StringBuilder();
            if (is5G) {
                if (wBand1Result.contains(pass) && wBand8Result.contains(pass)
                        && lResult.contains(pass) && lte5GB41Result.contains(pass) && pa5GBand78Result.contains(pass)) {
                    c.content = res.getString(R.string.pa_diagnose_normal);
                    c.state = true;
                    LogUtils.d("pacheck", "all pass");
                } else {
                    // Any band returning exactly "cmd_error" marks the whole test as failed, ahead
                    // of the per-band breakdown.
                    if (pa_cmderror.equals(lResult) || pa_cmderror.equals(wBand1Result) || pa_cmderror.equals(wBand8Result)
                            || pa_cmderror.equals(lte5GB41Result) || pa_cmderror.equals(pa5GBand78Result)) {
                        c.content = res.getString(R.string.pa_test_failed);
                        c.state = false;
                    } else if ((pa_unsupport.equals(lResult) && pa_unsupport.equals(wBand1Result) && pa_unsupport.equals(wBand8Result))
                            || (pa_unsupport.equals(lte5GB41Result) && pa_unsupport.equals(pa5GBand78Result))) {
                        c.content = res.getString(R.string.software_not_support);
                        c.state = true;
                    } else {
                        // Builds one line per band: "fail" adds that band's abnormal text and
                        // clears normal, "init" adds a "band :" line, and "pass" adds nothing.
                        // Lines after the first are prefixed with a newline even when the first
                        // band added nothing.
                        boolean normal = true;
                        if (wBand1Result.contains(pa_fail)) {
                            normal = false;
                            ss.append(res.getString(R.string.pa_B1_unnormal));
                        } else if (wBand1Result.contains(pa_init)) {
                            ss.append("B1 :" + res.getString(R.string.result_init));
                        }

                        if (wBand8Result.contains(pa_fail)) {
                            normal = false;
                            ss.append("\n");
                            ss.append(res.getString(R.string.pa_B8_unnormal));
                        } else if (wBand8Result.contains(pa_init)) {
                            ss.append("\n");
                            ss.append("B8 :" + res.getString(R.string.result_init));
                        }

                        if (lResult.contains(pa_fail)) {
                            normal = false;
                            ss.append("\n");
                            ss.append(res.getString(R.string.pa_B41_unnormal));
                        } else if (lResult.contains(pa_init)) {
                            ss.append("\n");
                            ss.append("B41 :" + res.getString(R.string.result_init));
                        }

                        if (lte5GB41Result.contains(pa_fail)) {
                            normal = false;
                            ss.append("\n");
                            ss.append(res.getString(R.string.pa_5G_B41_unnormal));
                        } else if (lte5GB41Result.contains(pa_init)) {
                            ss.append("\n");
                            ss.append("5G B41 :" + res.getString(R.string.result_init));
                        }

                        if (pa5GBand78Result.contains(pa_fail)) {
                            normal = false;
                            ss.append("\n");
                            ss.append(res.getString(R.string.pa_5G_B78_unnormal));
                        } else if (pa5GBand78Result.contains(pa_init)) {
                            ss.append("\n");
                            ss.append("5G B78 :" + res.getString(R.string.result_init));
                        }
                        // With no band failing, the collected init lines pass with "\n Not
                        // Support" appended.
                        if (normal) {
                            c.content = new String(ss) + "\n Not Support";
                            c.state = true;
                        } else {
                            c.content = new String(ss);
                            c.state = false;
                        }
                    }
                }
            } else {
                // Worked case: B1 "pass", B8 "init", LTE "fail" reaches the breakdown and gives
                // "\nB8 :<init text>\n<B41 abnormal text>" with state false.
                if (wBand1Result.contains(pass) && wBand8Result.contains(pass) && lResult.contains(pass)) {
                    c.content = res.getString(R.string.pa_diagnose_normal);
                    c.state = true;
                    LogUtils.d(TAG, "all pass");
                } else {
                    if (pa_cmderror.equals(lResult) || pa_cmderror.equals(wBand1Result) || pa_cmderror.equals(wBand8Result)) {
                        c.content = res.getString(R.string.pa_test_failed);
                        c.state = false;
                    } else if (pa_unsupport.equals(lResult) && pa_unsupport.equals(wBand1Result) && pa_unsupport.equals(wBand8Result)) {
                        c.content = res.getString(R.string.software_not_support);
                        c.state = true;
                    } else {
                        boolean normal = true;
                        if (wBand1Result.contains(pa_fail)) {
                            normal = false;
                            ss.append(res.getString(R.string.pa_B1_unnormal));
                        } else if (wBand1Result.contains(pa_init)) {
                            ss.append("B1 :" + res.getString(R.string.result_init));
                        }

                        if (wBand8Result.contains(pa_fail)) {
                            normal = false;
                            ss.append("\n");
                            ss.append(res.getString(R.string.pa_B8_unnormal));
                        } else if (wBand8Result.contains(pa_init)) {
                            ss.append("\n");
                            ss.append("B8 :" + res.getString(R.string.result_init));
                        }

                        if (lResult.contains(pa_fail)) {
                            normal = false;
                            ss.append("\n");
                            ss.append(res.getString(R.string.pa_B41_unnormal));
                        } else if (lResult.contains(pa_init)) {
                            ss.append("\n");
                            ss.append("B41 :" + res.getString(R.string.result_init));
                        }
                        if (normal) {
                            c.content = new String(ss) + "\n Not Support";
                            c.state = true;
                        } else {
                            c.content = new String(ss);
                            c.state = false;
                        }
                    }
                }
            }
        } else {
            // Without both WCDMA results, only the LTE result is judged, and it must match one of
            // the three strings exactly; anything else is shown as not supported.
            if ("ltepass".equals(lResult)) {
                c.content = res.getString(R.string.pa_diagnose_normal);
                c.state = true;
                LogUtils.d(TAG, "lte pass to Normal");
            } else if ("ltefail".equals(lResult)) {
                c.content = res.getString(R.string.pa_B41_unnormal);
                c.state = false;
            } else if ("cmd_error".equals(lResult)) {
                c.content = res.getString(R.string.pa_test_failed);
                c.state = false;
            } else {
                LogUtils.d(TAG, "nonsupport3!");
                c.content = res.getString(R.string.software_not_support);
                c.state = true;
            }
        }

        c.checkid = checkIdStr;
        // Every path that gets this far ends with the PA suggestion, replacing any suggestion set
        // above.
        c.suggest = res.getString(R.string.pa_check_suggest);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Switches the FTM state to closed. Up to SDK 21 it goes through a SocketConnect session that
     * writes an NV item. Above that it sends the "close" string with the write command through
     * sendMiscInfo and then issues the read command.
     */
    public static void closeFTM() {
        if (Build.VERSION.SDK_INT <= 21) {
            LogUtils.d("antenna", "closeFTM mSDKVersion <= 23");
            SocketConnect socketcon = new SocketConnect();
            socketcon.vivo_demo_start(1);
            socketcon.write_nv_5_0(453, 0, 0);
            if (socketcon != null) {
                socketcon.close_qmitest();
                socketcon.vivo_demo_close(1);
            }

        } else {
            LogUtils.d("antenna", "closeFTM mSDKVersion > 23");
            sendMiscInfo(0, MISC_INFO_WRITE_NV_FTM_REQUEST, strNvFtmClose);
            String str = sendMiscInfo(0, MISC_INFO_READ_NV_FTM_REQUEST, "empty");
            if (str != null && str.equals(strNvFtmClose)) {
            }
        }
    }

    /**
     * Same two close sequences as closeFTM, but the socket path is used up to SDK 23 instead of
     * 21.
     */
    public static void closeFTM2G() {
        if (Build.VERSION.SDK_INT <= 23) {
            LogUtils.d("antenna", "closeFTM mSDKVersion <= 23");
            SocketConnect socketcon = new SocketConnect();
            socketcon.vivo_demo_start(1);
            socketcon.write_nv_5_0(453, 0, 0);
            if (socketcon != null) {
                socketcon.close_qmitest();
                socketcon.vivo_demo_close(1);
            }

        } else {
            LogUtils.d("antenna", "closeFTM mSDKVersion > 23");
            sendMiscInfo(0, MISC_INFO_WRITE_NV_FTM_REQUEST, strNvFtmClose);
            String str = sendMiscInfo(0, MISC_INFO_READ_NV_FTM_REQUEST, "empty");
            if (str != null && str.equals(strNvFtmClose)) {
            }
        }
    }

    /**
     * Command ids passed to sendMiscInfo by the close sequences: 8 reads the FTM NV state and 9
     * writes it.
     */
    public static final int MISC_INFO_READ_NV_FTM_REQUEST = 8;
    public static final int MISC_INFO_WRITE_NV_FTM_REQUEST = 9;
    private static final String strNvFtmOpen = "open";
    private static final String strNvFtmClose = "close";


    /**
     * Runs the PA 2G check. On qualifying platforms, a successful LTE check gates the GSM check.
     * On the mt6750 board below SDK 24, it hands the check to MtkPaCheckActivity and polls for its
     * status broadcast for up to 180 seconds.
     */
    public void pa2gCheckTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        Resources res = ctx.getResources();
        int mSDKVersion = Build.VERSION.SDK_INT;

        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);

        c.checkid = checkIdStr;

        // Listed models return at once as not supported, with state false and only RESULT_COMPLETE
        // posted.
        if (AppFeature.getProductModel().startsWith("PD1806") || AppFeature.getProductModel().startsWith("PD1718") || AppFeature.getProductModel().startsWith("PD1708")
                || AppFeature.getProductModel().startsWith("PD1730") || AppFeature.getProductModel().startsWith("PD1818")
                || AppFeature.getProductModel().startsWith("PD1805F") || AppFeature.getProductModel().startsWith("PD1621") || AppFeature.getProductModel().startsWith("PD1814")
                || AppFeature.getProductModel().startsWith("PD1938") || AppFeature.getProductModel().startsWith("PD1945") || AppFeature.getProductModel().startsWith("PD1928") ||
                (model.startsWith("PD1838") && SystemProperties.get("ro.vivo.product.version", "PD1838_A_1.13.3").equals("PD1838_A_1.13.3"))
                || model.startsWith("PD1941") || model.startsWith("PD1948")) {
            c.state = false;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = res.getString(R.string.software_not_support);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            return;
        }

        String platformForGSM = SystemProperties.get("ro.vivo.product.platform");
        PACheck p = new PACheck();
        // Qualifying platforms are anything other than MTK, QCOM8996 or SDM450, on SDK 23 and
        // above.
        if (!"MTK".equals(SystemProperties.get("ro.vivo.product.solution", "unknown"))
                && !"QCOM8996".equals(SystemProperties.get("ro.vivo.product.platform", "unknown"))
                && !"SDM450".equals(SystemProperties.get("ro.vivo.product.platform", "unknown").trim())
                && mSDKVersion > 22) {
            if ("CMCC".equals(SystemProperties.get("persist.sys.pastate", "unknown"))
                    || "CTCC".equals(SystemProperties.get("persist.sys.pastate", "unknown"))
                    || "CTCC_CMCC".equals(SystemProperties.get("persist.sys.pastate", "unknown"))) {
                c.state = true;
                c.content = res.getString(R.string.software_not_support);
            } else {

                String lResult = "nonsupport";
                if ("yes".equals(SystemProperties.get("ro.vivo.product.overseas").trim())) {
                    if (mSDKVersion == 23) {
                        c.state = true;
                        c.content = res.getString(R.string.software_not_support);
                        c.suggest = res.getString(R.string.software_not_support);
                        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
                        return;
                    } else {
                        lResult = p.paLTECheckOverseas();
                    }
                } else {
                    lResult = p.paLTECheck();
                }
                // The LTE check works here as a probe: any real result lets paGSMCheck run, and
                // the content shows the 2G info text whatever the GSM check does.
                if (!"nonsupport".equals(lResult) && !"cmd_error".equals(lResult) && !"unknown".equals(lResult)) {
                    c.content = res.getString(R.string.pa_test_2g_info);
                    c.state = true;
                    p.paGSMCheck();
                } else {
                    LogUtils.d("pacheck", "GSM not support 2");
                    c.content = res.getString(R.string.software_not_support);
                    c.state = true;
                }

            }//persist.sys.pastate end
            closeFTM();
        } else {
            // Only the mt6750 board below SDK 24 runs the 2G check through a separate activity;
            // every other platform in this branch passes as not supported.
            if ("mt6750".equals(SystemProperties.get("ro.board.platform", "unknown")) && (mSDKVersion < 24)) {
                IntentFilter mIntentFilter = new IntentFilter(SHARE_STATUS_ACTION);
                ShareReceiver mShareReceiver = new ShareReceiver();
                // Reset before registering, so a status 3 left over from an earlier run cannot end
                // this wait at once.
                checkStatus = -1;
                registerAppReceiver(ctx, mShareReceiver, mIntentFilter);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The started activity is expected to answer with a SHARE_STATUS_ACTION broadcast;
                // only status 3 is treated as done.
                intent.putExtra("checkid", 809);
                ComponentName componentName = new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.MtkPaCheckActivity");
                intent.setComponent(componentName);
                ctx.startActivity(intent);
                int timeCount = 0;

                // poll once a second, up to 180 seconds
                while (timeCount < 180) {
                    SystemClock.sleep(1000);
                    if (3 == getCheckStatus()) {
                        c.checkid = checkIdStr;
                        c.content = res.getString(R.string.pa_test_2g_info);
                        c.state = true;
                        c.suggest = res.getString(R.string.pa_check_2g_suggest);
                        break;
                    } else {
                        timeCount++;
                    }
                }
                // timeCount reaches 180 only when the loop runs out without a break; a timeout
                // still passes the check but carries the abnormal suggestion.
                if (timeCount == 180) {
                    c.checkid = checkIdStr;
                    c.content = res.getString(R.string.test_timeout);
                    c.state = true;
                    c.suggest = res.getString(R.string.test_abnormal);
                }
                // The receiver is unregistered on both the success and the timeout path before
                // returning.
                ctx.unregisterReceiver(mShareReceiver);
                return;
            } else {
                LogUtils.d("pacheck", "GSM not support");
                c.content = res.getString(R.string.software_not_support);
                c.state = true;
            }
        }
        LogUtils.d(TAG, "Constant.DIAGNOSE_COMPLETE");

        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }


    /**
     * Reports storage health from Doctor.getEmmcState: -1 fails with the uncertain text, and 0 or
     * any other value passes with the certain text.
     */
    public void emmcCheckTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        Resources res = ctx.getResources();
        c.checkid = checkIdStr;
        // DIAGNOSE_COMPLETE and RESULT_PREPARE are posted before the state is queried; only
        // RESULT_COMPLETE follows the result.
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);

        int ret = Doctor.getEmmcState();
        if (ret == 0) {
            c.state = true;
            c.content = res.getString(R.string.cloud_inspect_emmc_certain);
            c.suggest = "";
        } else if (-1 == ret) {
            c.state = false;
            c.content = res.getString(R.string.cloud_inspect_emmc_uncertain);
            c.suggest = res.getString(R.string.cloud_inspect_emmc_suggest);
        } else {
            c.state = true;
            c.content = res.getString(R.string.cloud_inspect_emmc_certain);
            c.suggest = "";
        }
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);

    }


    private int getNandInfo() {
        String nandInfoPath = "/d/mmc0/mmc0:0001/nand_info";
        BufferedReader reader = null;
        StringBuilder info = new StringBuilder();
        int nandInfoInt = 0;
        try {
            reader = new BufferedReader(new FileReader(nandInfoPath));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Average block erase(SLC):")) {
                    line = line.substring(line.indexOf(":"));
                    LogUtils.d(TAG, "prop is " + line);
                    break;
                }
            }
            nandInfoInt = Integer.parseInt(line);
        } catch (Exception e) {
            LogUtils.e(TAG, " ***ERROR*** " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        LogUtils.d(TAG, "nandInfoStr is " + nandInfoInt);
        return 0;
    }

    /**
     * Receives the antenna activity's result. It records status, finish and content, and wakes
     * antennaTest only when the status is 5; any other status leaves the waiter asleep until its
     * timeout.
     */
    public class ShareReceiverAntenna extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("antenna", "onReceive");
            if (SHARE_STATUS_ACTION_ANTENNA.equals(intent.getAction())) {
                LogUtils.d("antenna", "ShareReceiver onReceive ");
                // The two-second sleep runs on the receiver's thread, before any field is updated.
                SystemClock.sleep(2000);
                LogUtils.d("antenna", "wait for two seconds");
                checkStatusAntenna = intent.getIntExtra("status", 0);
                finish = intent.getIntExtra("finish", -1);
                antennaResult = intent.getStringExtra("content");
                LogUtils.d("antenna", "DeviceCheckTest result is " + antennaResult);
                if (checkStatusAntenna == 5) {
                    synchronized (antennaObject) {
                        antennaObject.notify();
                    }
                }
            }
        }
    }

    /**
     * Runs the antenna test in a separate activity, AntennaActivity on the QCOM solution and
     * MTKAtenna elsewhere. It blocks up to 540 seconds for ShareReceiverAntenna and reports the
     * activity's content only when finish is 1.
     */
    public void antennaTest(Context context, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        LogUtils.d("sendBroadcast", "antennaTest");
        Resources res = context.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        c.checkid = checkIdStr;

        final String module = "antenna";

        // The test runs only above SDK 23, not on SDM845, not on MTK at SDK 30 or later, and not
        // on three listed models; everything else is reported as not supported.
        if (Constant.sdkVersion > 23 && !SystemProperties.get("ro.vivo.product.platform").equals("SDM845") && !(PropUtil.isMTK && Constant.sdkVersion >= 30) && !Constant.MODEL.startsWith("PD1938") && !Constant.MODEL.startsWith("PD2048") && !Constant.MODEL.startsWith("PD2072")) {
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(SHARE_STATUS_ACTION_ANTENNA);
            mIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ShareReceiverAntenna mShareReceiver = new ShareReceiverAntenna();
            // Reset before registering, so only a broadcast from this run can set finish back to
            // 1.
            finish = -1;
            registerAppReceiver(context, mShareReceiver, mIntentFilter);
            LogUtils.d("sendBroadcast", "ctx.registerReceiver");
            if (SystemProperties.get("ro.vivo.product.solution").equals("QCOM")) {
                LogUtils.d(module, "platform.equals QCOM");
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("checkid", 807);
                ComponentName componentName = new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.AntennaActivity");
                intent.setComponent(componentName);
                context.startActivity(intent);

                synchronized (antennaObject) {
                    try {
                        // 540 * 1000 ms is nine minutes. wait returns on a notify or on timeout
                        // with no way to tell them apart, so finish decides the outcome.
                        antennaObject.wait(540 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                LogUtils.d("antenna", "finish is " + finish);
                LogUtils.d("antenna", "1 getCheckStatus is " + DeviceCheckTest.getCheckStatus());
                mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
                mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
                LogUtils.d("antenna", "AntennaActivity.finish is " + AntennaActivity.finish);
                LogUtils.d("sendBroadcast", "finish is " + finish);
                // On success the suggestion is the activity's content followed by the SIM-type
                // label from getIccType.
                if (finish == 1) {
                    LogUtils.d("antenna", "finish is 1");
                    c.content = antennaResult;
                    LogUtils.d("antenna", "finish == 1 " + c.content);
                    c.state = true;
                    String mResultIccType = getIccType(context);
                    c.suggest = antennaResult + mResultIccType;
                    mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
                } else {
                    LogUtils.d(module, "finish is 0");
                    c.content = res.getString(R.string.antenna_fail_content);
                    LogUtils.d("antenna", "not export antenna config " + c.content);
                    c.state = false;
                    c.suggest = res.getString(R.string.antenna_fail_suggest);

                    mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
                }
            } else {//MTK platform antenna test
                LogUtils.d(module, "MTK antenna test ");
                // On the non-QCOM path at SDK 25 and below, the test is not supported; the
                // receiver is unregistered here because this path returns early.
                if (Constant.sdkVersion <= 25) {
                    LogUtils.d("antenna", "content is " + c.content);
                    c.content = res.getString(R.string.software_not_support);
                    c.state = true;
                    c.suggest = res.getString(R.string.software_not_support);
                    mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
                    context.unregisterReceiver(mShareReceiver);
                    return;
                }
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("checkid", 807);
                ComponentName componentName = new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.MTKAtenna");
                intent.setComponent(componentName);
                context.startActivity(intent);
                synchronized (antennaObject) {
                    try {
                        antennaObject.wait(540 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
                mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
                if (finish == 1) {
                    LogUtils.d("antenna", "finish is 1");
                    c.content = antennaResult;
                    c.state = true;
                    String mResultIccType = getIccType(context);
                    c.suggest = antennaResult + mResultIccType;
                } else {
                    LogUtils.d(module, "finish is not 1");
                    c.checkid = checkIdStr;
                    c.content = res.getString(R.string.antenna_fail_content);
                    c.state = false;
                    c.suggest = res.getString(R.string.antenna_fail_suggest);
                }
                mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
            }
            // Unregisters the receiver registered above, for both the QCOM and the non-QCOM path.
            context.unregisterReceiver(mShareReceiver);
            LogUtils.d("sendBroadcast", "unregisterReceiver");
        } else {
            LogUtils.d("antenna", "content is " + c.content);
            c.content = res.getString(R.string.software_not_support);
            c.state = true;
            c.suggest = res.getString(R.string.software_not_support);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }
    }

    /**
     * From Android 13 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so
     * broadcasts from other apps are not delivered to it; earlier releases use the plain overload.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Maps the ICCID of the default data SIM to one of three carrier labels by prefix, or
     * "UNKNOWN" when no prefix matches or the ICCID is null; for example, an ICCID starting 898603
     * gets the third label.
     */
    private String getIccType(Context context) {
        String icctype = "UNKNOWN";
        NetworkUtils mNetworkUtils = NetworkUtils.getInstance(context);
        int mSimId = NetworkUtils.getDefaultDataPhoneId();
        String result = mNetworkUtils.getIccidBySlot(mSimId);
        if (result != null) {
            if (result.startsWith("898600") || result.startsWith("898602") || result.startsWith("898604")
                    || result.startsWith("898607") || result.startsWith("898608") || result.startsWith("898675")) {
                icctype = "cmcc";
            } else if (result.startsWith("898601") || result.startsWith("898606") || result.startsWith("898609") || result.startsWith("8985207")) {
                icctype = "china unicom";
            } else if (result.startsWith("898603") || result.startsWith("898611") || result.startsWith("898612") || result.startsWith("8985302")) {
                icctype = "ctcc";
            }
        }
        LogUtils.d(TAG, "icctype is " + icctype);
        return icctype;
    }

    private static ITelephony getITelephony()
    {
        // Gets the telephony binder by service name and wraps it in the ITelephony interface.
        return ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
    }

    /**
     * Sends a misc-info command to the telephony layer. It packs the phone id, command id and
     * buffer into an "API_TAG_sendMiscInfo" parameter set and returns the "response" string, or
     * null when the call returns nothing or throws.
     */
    public static String sendMiscInfo(int phoneId, int commandId, String buffer)
    {
        String result = null;
        try
        {
            VivoTelephonyApiParams param = new VivoTelephonyApiParams("API_TAG_sendMiscInfo");
            param.put("phoneId", Integer.valueOf(phoneId));
            param.put("commandId", Integer.valueOf(commandId));
            param.put("buffer", buffer);
            VivoTelephonyApiParams ret = NetworkUtils.vivoTelephonyApi(getITelephony(), param);
            if (ret != null) {
                result = (String)ret.getAsObject("response");
            }
        }
        catch (Exception e)
        {
            LogUtils.d(TAG, "e is " + e.toString());
            e.printStackTrace();
        }

        LogUtils.d(TAG, "result is " + result);
        return result;
    }


    /**
     * Combines the VPN state with five app network-permission lists from NetPermissionTest into
     * one multi-line content string; an empty list is shown with the net_permission_null text.
     */
    public void netPermissionTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);

        Resources res = ctx.getResources();
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        boolean vpnUesd = NetPermissionCheck.isVpnUesd();
        if (vpnUesd) {
            c.state = false;
        } else {
            c.state = true;
        }

        HashMap<String, String> resultMap = new NetPermissionTest().netPermissionTest(ctx);

        // resultMap.get is dereferenced directly, so each of the five keys must be present in the
        // map.
        String net_permission_3g_info = resultMap.get("m3gStr").equals("") ? res.getString(R.string.net_permission_null) : resultMap.get("m3gStr");
        String net_permission_w_info = resultMap.get("mWifiStr").equals("") ? res.getString(R.string.net_permission_null) : resultMap.get("mWifiStr");
        String net_permission_other_info = resultMap.get("mOtherStr").equals("") ? res.getString(R.string.net_permission_null) : resultMap.get("mOtherStr");
        String net_permission_unauthorized_info = resultMap.get("mUnauthorizedStr").equals("") ? res.getString(R.string.net_permission_null) : resultMap.get("mUnauthorizedStr");
        String net_permission_penalty_info = resultMap.get("mPenaltyStr").equals("") ? res.getString(R.string.net_permission_null) : resultMap.get("mPenaltyStr");
        String vpn_summary_info = vpnUesd ? res.getString(R.string.auto_test_vpn_check_alert_vpn_true_summary) : res.getString(R.string.auto_test_vpn_check_alert_vpn_false_summary);
        // Any non-empty list among the five fails the check.
        if (!TextUtils.isEmpty(resultMap.get("m3gStr")) || !TextUtils.isEmpty(resultMap.get("mWifiStr")) || !TextUtils.isEmpty(resultMap.get("mOtherStr")) || !TextUtils.isEmpty(resultMap.get("mUnauthorizedStr")) || !TextUtils.isEmpty(resultMap.get("mPenaltyStr"))) {
            c.state = false;
        } else {
            c.state = true;
        }
        c.content = res.getString(R.string.auto_test_vpn_check) + vpn_summary_info + "\n" + res.getString(R.string.net_permission_3g) + net_permission_3g_info + "\n" + res.getString(R.string.net_permission_wifi) + net_permission_w_info + "\n" + res.getString(R.string.net_permission_other) + net_permission_other_info + "\n" + res.getString(R.string.net_permission_unauthorizedStr) + net_permission_unauthorized_info + "\n" + res.getString(R.string.net_permission_penaltyStr) + net_permission_penalty_info;


        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Fails the check when VivoVirusEntity.find returns at least one entry; a null or empty list
     * passes.
     */
    public void virusScanningTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);

        Resources res = ctx.getResources();
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        List<VivoVirusEntity> virusList = VivoVirusEntity.find(ctx);
        if (virusList != null && virusList.size() > 0) {
            c.state = false;
            c.content = res.getString(R.string.virus_scanning_abnormal);
            c.suggest = res.getString(R.string.virus_scanning_abnormal);
        } else {
            c.state = true;
            c.content = res.getString(R.string.virus_scanning_normal);
            c.suggest = res.getString(R.string.virus_scanning_normal);
        }
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }
}
