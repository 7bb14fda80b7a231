/*
 * Runs a set of device health checks, each a static method that fills a PcDiagnosis.CheckInfo and
 * reports its progress to a Handler. Every public check posts DIAGNOSE_RUNNING, runs its probe on
 * the calling thread, then posts DIAGNOSE_COMPLETE and RESULT_PREPARE, writes checkid, state,
 * content and suggest into the CheckInfo, and posts RESULT_COMPLETE. The probe may be an app log
 * scan, a system property, a detector class, a StatFs query or a shell command run by the daemon
 * service. state true means the check passed and false means a problem was found. The methods
 * share no state of their own; the detector-based checks call TestManager.init(ctx) before
 * building a detector.
 */
package com.vivo.uplog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.StatFs;
import android.os.SystemProperties;
import android.text.format.Formatter;

import com.vivo.sda.R;
import com.vivo.sda.detect.HardwareDetect;
import com.vivo.sda.detect.SoftwareDetect;
import com.vivo.sda.detect.StorageDetect;
import com.vivo.sda.detect.TestManager;
import com.vivo.sda.engineermode.AppLogCheck;
import com.vivo.sda.engineermode.RootIntegrityCheck;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.NetworkUtils;
import com.vivo.services.daemon.VivoDmServiceProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SystemStabTest {

    /**
     * Log tag used by every check in this class.
     */
    public static final String TAG = LogUtils.getTag("SystemStabTest");

    /**
     * Lists apps that had ANRs, taken from AppLogCheck.checkAppAnr(), leaving out this app, the OS
     * entry and "DoctorsHelper". state stays true whatever is found; suggest is set as soon as at
     * least one app is listed.
     */
    public static void thirdAnrTest(Context ctx, Handler mHandler,
            PcDiagnosis.CheckInfo c, String checkIdStr) {
        final Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        HashMap<String, Integer> anrMap = new HashMap<String, Integer>();
        AppLogCheck logCheckResult = new AppLogCheck(ctx);
        // This result replaces the map created above and may be null, which the check below treats
        // the same as an empty map.
        anrMap = logCheckResult.checkAppAnr();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        c.checkid = checkIdStr;
        c.state = true;
        // Entries are appended to c.content with += rather than assigned, so whatever c.content
        // already held stays as a prefix. Example: the map {"Foo"=3} appends "  Foo(3" + the
        // localized times word + ")".
        if (null != anrMap && !anrMap.isEmpty()) {
            Iterator<Map.Entry<String, Integer>> iter = anrMap.entrySet().iterator();
            while (iter.hasNext()) {
                @SuppressWarnings("rawtypes")
                Map.Entry entry = (Map.Entry) iter.next();
                @SuppressWarnings("unchecked")
                String key = (String) entry.getKey();
                int val = (Integer) entry.getValue();
                // The exclusions are compared against localized resource strings, so they only
                // match when the map keys use the same display names.
                if (!res.getString(R.string.app_name).equals(key)
                        && !res.getString(R.string.android_os).equals(key)) {
                    if (!"DoctorsHelper".equals(key)) {
                        c.content += "  " + key + "(" + val
                                + res.getString(R.string.cloud_inspect_times) + ")";
                        c.suggest = res.getString(R.string.pc_inspect_third_anr_je);
                    }
                }
            }
        } else {
            c.content = "";
            c.suggest = "";
        }
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Same flow and filtering as thirdAnrTest, but the per-app counts come from
     * AppLogCheck.checkAppCrash().
     */
    public static void thirdCrashTest(Context ctx, Handler mHandler,
            PcDiagnosis.CheckInfo c, String checkIdStr) {
        final Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        HashMap<String, Integer> crashMap = new HashMap<String, Integer>();
        AppLogCheck logCheckCrash = new AppLogCheck(ctx);
        crashMap = logCheckCrash.checkAppCrash();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        c.checkid = checkIdStr;
        c.state = true;
        if (null != crashMap && !crashMap.isEmpty()) {
            Iterator<Map.Entry<String, Integer>> iter = crashMap.entrySet().iterator();
            while (iter.hasNext()) {
                @SuppressWarnings("rawtypes")
                Map.Entry entry = (Map.Entry) iter.next();
                @SuppressWarnings("unchecked")
                String key = (String) entry.getKey();
                int val = (Integer) entry.getValue();
                if (!res.getString(R.string.app_name).equals(key)
                        && !res.getString(R.string.android_os).equals(key)) {
                    if (!"DoctorsHelper".equals(key)) {
                        c.content += "  " + key + "(" + val
                                + res.getString(R.string.cloud_inspect_times) + ")";
                        c.suggest = res.getString(R.string.pc_inspect_third_anr_je);
                    }
                }
            }
        } else {
            c.content = "";
            c.suggest = "";
        }
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Reads the root flag from persist.sys.is_root. "1" fails the check with a root message and
     * suggestion. Any other value reports no root. Only a null value reports "NA".
     */
    public static void rootTest(Context ctx, Handler mHandler,
            PcDiagnosis.CheckInfo c, String checkIdStr) {
        LogUtils.d(TAG, "rootTest start");
        final Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        String isRoot = SystemProperties.get("persist.sys.is_root"); // 1:root
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        LogUtils.d(TAG, "RESULT_PREPARE status is 4");
        c.checkid = checkIdStr;
        c.state = true;
        if (isRoot != null) {
            if (isRoot.equals("1")) {
                c.state = false;
                c.content = res.getString(R.string.is_root);
                c.suggest = res.getString(R.string.pc_inspect_root);

            } else {
                c.content = res.getString(R.string.no_root);
                c.suggest = "";
            }
        } else {
            c.content = "NA";
            c.suggest = "";
        }
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Runs the CPU stability probe after initialising TestManager. The reported outcome is fixed:
     * state true, content the normal string and an empty suggest.
     */
    public static void cpuStabTest(Context ctx, Handler mHandler,
            PcDiagnosis.CheckInfo c, String checkIdStr) {
        final Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        // Initialised before the detector is built, as in every detector-based check here.
        TestManager.init(ctx);
        HardwareDetect hd = new HardwareDetect();
        hd.cpuStabTest();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        c.checkid = checkIdStr;
        c.state = true;
        SharedPreferences settings = ctx.getSharedPreferences("cpuramstab",
                android.content.Context.MODE_PRIVATE);
        int cpuCode = settings.getInt("cpu", 0);
        c.content = res.getString(R.string.normal);
        c.suggest = "";
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Runs the RAM stability probe, then reports state true, the normal string and an empty
     * suggest.
     */
    public static void ramStabTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c,
            String checkIdStr) {
        final Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        TestManager.init(ctx);
        HardwareDetect hd = new HardwareDetect();
        hd.ramStabTest();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        c.checkid = checkIdStr;
        c.state = true;
        SharedPreferences settings = ctx.getSharedPreferences("cpuramstab",
                android.content.Context.MODE_PRIVATE);
        int ramCode = settings.getInt("ram", 0);
        c.content = res.getString(R.string.normal);
        c.suggest = "";
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Runs the file integrity check only when Constant.sdkVersion is at least 21 and
     * /system/bin/richk exists. Otherwise it reports "not supported" in both content and suggest,
     * with state true.
     */
    public static void fileIntegrityTest(Context ctx, Handler mHandler,
            PcDiagnosis.CheckInfo c, String checkIdStr) {
        String fileCheckResult = "";
        final Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        c.checkid = checkIdStr;
        TestManager.init(ctx);
        File richkFile = new File("/system/bin/richk");
        if (Constant.sdkVersion >= 21 && richkFile.exists()) {
            RootIntegrityCheck ric = new RootIntegrityCheck();
            if (ric != null) {
                fileCheckResult = ric.fileIntegrityCheck();
            }
            mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
            mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
            c.state = true;
            c.content = fileCheckResult;
            // The check passes only if the returned text equals the localized OK string exactly.
            // Any other text fails, and that includes the empty default left when no result was
            // produced.
            if (res.getString(R.string.cloud_inspect_fileintegrity_ok).equals(fileCheckResult)) {
                c.suggest = "";
            } else {
                c.state = false;
                c.suggest = res.getString(R.string.pc_inspect_filesystem);
            }
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        } else {
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = res.getString(R.string.software_not_support);
            mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
            mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }
    }

    /**
     * Counts power-key log entries through the daemon service's shell on SDK 25 and later. Below
     * SDK 25 it reports "not supported" with state true. The check fails when the count reaches 4.
     */
    public static void powerkeyTest(Context ctx, Handler mHandler,
            PcDiagnosis.CheckInfo c, String checkIdStr) {
        final Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        c.checkid = checkIdStr;
        if (Constant.sdkVersion < 25) {
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = res.getString(R.string.software_not_support);
            mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
            mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        } else {
            String result = null;
            // The plain command changes into the jams log directory, lists it recursively one
            // entry per line, and keeps only lines that contain kpdpwr_log.
            String cmd = "cd /athena/vivojams && ls -1R | grep kpdpwr_log";
            // If the daemon service cannot be obtained, result stays null, and the check further
            // down reports the normal message.
            VivoDmServiceProxy vivoDmSrvProxy = VivoDmServiceProxy.asInterface(ServiceManager
                    .getService("vivo_daemon.service"));
            if (null == vivoDmSrvProxy) {
                result = null;
            } else {
                try {
                    // The daemon version property decides which string is sent. For version
                    // "3.1.0" a fixed alternative command string is passed exactly as written.
                    if ("3.1.0".equals(SystemProperties.get("persist.vivo.vivo_daemon"))) {
                        String cmd_crypted = "kfuvEf24Rx25deKI/6ehJI+JdV3yb7UPH0L/aEYazLh/xc/XaH1GiV9APIrBCIa8"
                                + "O31Axhp0eq884WZstcv5bTDCFOGlANPHYtsntWcHOXDrsxAduKH7KL5y4sUgPmpi7swU0ASlQdTFlp"
                                + "+smF3XRHz0phAx+hspUwWSCmFehZfzinOwQhO/jZhNusZFnyIW5NJphRIrfL+xdPcCSPgju2q5o5yFh"
                                + "9ICX3JTdNiJRcFKrPDsl4V5l5nCibdOTInfy9ywiZK2Iteghhlodob6cUJ5tar4kfD95YD2Q/E2GmRhjX"
                                + "wdlLLx0YKbIJB7EbS/wcU2c8QrWNEoruqWaXU6/Q==";
                        result = vivoDmSrvProxy.runShellWithResult(cmd_crypted);
                    } else {
                        result = vivoDmSrvProxy.runShellWithResult(cmd);
                    }
                } catch (RemoteException x) {
                    x.printStackTrace();
                    result = null;
                }
            }

            mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
            mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
            // Null or empty output means no matching log lines and counts as normal.
            if (result != null && !"".equals(result)) {
                // The count is the number of pieces split on ':' minus one. Example: "a:b:c:d:e"
                // splits into 5 pieces, giving 4, which reaches the threshold and fails.
                // String.split drops trailing empty pieces, so a trailing ':' does not add to the
                // count.
                String[] log = result.split(":");
                if (log.length - 1 >= 4) {
                    c.state = false;
                } else {
                    c.state = true;
                }
                c.content = (log.length - 1) + "";
                c.suggest = "";
            } else {
                c.state = true;
                c.content = res.getString(R.string.press_powerkey_normal);
                c.suggest = "";
            }
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }
    }

    /**
     * Reports the system hang count held in persist.sys.vivojams.count. Below SDK 25 (checked with
     * Build.VERSION.SDK_INT here) it reports "not supported". A count of 4 or more fails.
     */
    public static void hangVivoTest(Context ctx, Handler mHandler,
            PcDiagnosis.CheckInfo c, String checkIdStr) {
        final Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        c.checkid = checkIdStr;
        String result = "";
        if (Build.VERSION.SDK_INT < 25) {
            c.state = true;
            c.content = res.getString(R.string.software_not_support);
            c.suggest = res.getString(R.string.software_not_support);
            mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
            mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        } else {
            String hangVivocount = SystemProperties.get("persist.sys.vivojams.count");
            // An empty value gets a leading "0" so that it parses. Example: the property is "", so
            // result becomes "0" + "" = "0", which parses to 0 and passes. A value of "5" gives
            // "5", which fails.
            if (hangVivocount == null || "".equals(hangVivocount)) {
                result += "0";
            }
            // The property is read a second time and appended, so result holds the prefix from
            // above plus the current value.
            result += SystemProperties.get("persist.sys.vivojams.count");
            int result_num = Integer.parseInt(result);
            if (result_num >= 4) {
                c.state = false;
            } else {
                c.state = true;
            }
            mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
            mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
            c.checkid = checkIdStr;
            // content is the raw count string, not a localized message.
            c.content = result;
            c.suggest = "";
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }
    }

    /**
     * Compares the free system space from StorageDetect against a threshold of 200, in whatever
     * unit getPcSystemFreeRom returns. The content shown, however, is the data partition's
     * available/total size from getRomSpace.
     */
    public static void systemSpaceTest(Context ctx, Handler mHandler,
            PcDiagnosis.CheckInfo c, String checkIdStr) {
        final Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        TestManager.init(ctx);
        StorageDetect sd = new StorageDetect();
        sd.getPcSystemRom();
        String systemFreeSpace = sd.getPcSystemFreeRom();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        c.checkid = checkIdStr;
        c.state = true;
        try {
            // If the free-space string does not parse, the catch still fills content from
            // getRomSpace. state stays true and suggest keeps its previous value.
            float freespace = Float.parseFloat(systemFreeSpace);
            if (freespace >= 200) {
                c.content = getRomSpace(ctx);
                c.suggest = "";
            } else {
                c.state = false;
                // On low space the localized warning is added in parentheses after the sizes, and
                // a suggestion is set.
                c.content = getRomSpace(ctx) + "(" + res.getString(R.string.cloud_inspect_systemspacelow) + ")";
                c.suggest = res.getString(R.string.cloud_inspect_systemspacelow_suggest);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "systemSpaceTest exception " + e.toString());
            c.content = getRomSpace(ctx);
        }
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Builds an "available/total" string for the data partition from StatFs block counts, each
     * formatted with Formatter.formatFileSize.
     */
    private static String getRomSpace(Context context) {
        // 定义data路径
        File path = Environment.getDataDirectory();
        LogUtils.d(TAG, "ROM path is " + path.getPath());
        StatFs stat = new StatFs(path.getPath());
        // The block size is held as a long, so the products below are computed in long arithmetic
        // and large partitions do not overflow int. Example: 4096 bytes × 1,000,000 available
        // blocks = 4,096,000,000 bytes.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        String totalsize = Formatter.formatFileSize(context, blockSize * totalBlocks);
        String availablesize = Formatter.formatFileSize(context, blockSize * availableBlocks);

        return availablesize + "/" + totalsize;
    }

    /**
     * Reports the internal storage total and free space. state is always true. The free value is
     * read as MB and shown in GB.
     */
    public static void systemRomTest(Context ctx, Handler mHandler,
            PcDiagnosis.CheckInfo c, String checkIdStr) {
        final Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        TestManager.init(ctx);
        StorageDetect sd = new StorageDetect();
        String interRomSpace = sd.getInterRom();
        String interRomFreeSpace = sd.getInterFreeRom();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        c.checkid = checkIdStr;
        c.state = true;

        try {
            // Example: "3072" divides to 3.0 and is shown as "3.00 GB". If parsing fails, only a
            // log line is written and content keeps its previous value.
            float freespace = Float.parseFloat(interRomFreeSpace) / 1024; // MB -> GB
            // String.format uses the default locale, so the decimal separator can be a comma on
            // some devices.
            c.content = interRomSpace + " / " + String.format("%.2f", freespace) + " GB";
        } catch (Exception e) {
            LogUtils.e(TAG, "systemRomTest exp: " + e.toString());
        }
        c.suggest = "";
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Reports total RAM and free RAM, treating the free value as MB and showing it in GB. 50 or
     * less fails with a low-memory warning and suggestion.
     */
    public static void systemRamTest(Context ctx, Handler mHandler,
            PcDiagnosis.CheckInfo c, String checkIdStr) {
        final Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        TestManager.init(ctx);
        StorageDetect sd = new StorageDetect();
        String totalRam = sd.getTotalRam();
        String freeRam = sd.getFreeRam();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        c.checkid = checkIdStr;
        c.state = true;
        try {
            float rambyte = Float.parseFloat(freeRam);
            // Example: "2048" is above 50 and shown as "2.00 GB", so it passes. "40" is shown as
            // "0.04 GB" with the low-memory note, so it fails.
            if (rambyte > 50) {
                c.content = totalRam + " / " + String.format("%.2f", Float.parseFloat(freeRam) / 1024) + " GB";
                c.suggest = "";
            } else {
                c.state = false;
                c.content = totalRam + " / " + String.format("%.2f", Float.parseFloat(freeRam) / 1024) + " GB" + "(" + res.getString(R.string.cloud_inspect_memorylow) + ")";
                c.suggest = res.getString(R.string.cloud_inspect_memorylow_suggest);

            }
        } catch (Exception e) {
            // If parsing fails, content becomes the localized unknown string, and state stays
            // true.
            c.content = ctx.getResources().getString(R.string.unknown);
            LogUtils.e(TAG, "systemRamTest exp: " + e.toString());
        }
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }


    /**
     * Lists third-party apps allowed to start automatically. Each package name from SoftwareDetect
     * is turned into its app label, and the labels are joined with commas. A non-empty list fails
     * the check and adds a suggestion.
     */
    public static void autoBootSoftTest(Context ctx, Handler mHandler,
            PcDiagnosis.CheckInfo c, String checkIdStr) {
        final Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        TestManager.init(ctx);
        SoftwareDetect sd = new SoftwareDetect();
        String valStr = "";
        List<String> autoBootApp = new ArrayList<String>();
        autoBootApp = sd.getAutoBootThirdApps();
        List<String> mAutoBootPkg = new ArrayList<String>();
        for (int i = 0; i < autoBootApp.size(); i++) {
            String val = autoBootApp.get(i);
            LogUtils.d(TAG, "val is " + val);
            try {
                PackageManager mPm = TestManager.getInstance().getPackageManager();
                // If the package cannot be found, the raw package name is listed in place of the
                // label, so every entry from the detector still appears once.
                ApplicationInfo app = mPm.getApplicationInfo(val, 0);
                valStr = app.loadLabel(mPm).toString();
                mAutoBootPkg.add(valStr);
            } catch (PackageManager.NameNotFoundException e) {
                mAutoBootPkg.add(val);
                e.printStackTrace();
            }
        }
        String autoBootApps = "";
        for (String p : mAutoBootPkg) {
            autoBootApps += p;
            autoBootApps += ",";
        }
        // Removes the trailing comma. Example: ["A","B"] builds "A,B," and becomes "A,B". An empty
        // list leaves the index at -1, so nothing is cut. A lone "," is kept because its index is
        // 0.
        int index = autoBootApps.lastIndexOf(',');
        if (index > 0) {
            autoBootApps = autoBootApps.substring(0, index);
        }
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        c.checkid = checkIdStr;
        c.state = true;
        c.content = autoBootApps;
        // Only an empty list passes.
        if ("".equals(autoBootApps)) {
            c.suggest = "";
        } else {
            c.state = false;
            c.suggest = res.getString(R.string.autoboot_suggest);
        }
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Same label lookup, comma joining and pass/fail rule as autoBootSoftTest, applied to the
     * third-party security apps that SoftwareDetect reports.
     */
    public static void thirdSecureSoftTest(Context ctx, Handler mHandler,
            PcDiagnosis.CheckInfo c, String checkIdStr) {
        final Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        TestManager.init(ctx);
        SoftwareDetect sd = new SoftwareDetect();
        List<String> mThirdSecureList = new ArrayList<String>();
        String valStr = "";
        List<String> mThirdSecureSoft = new ArrayList<String>();
        mThirdSecureList = sd.getThirdSecureSoft();

        for (int i = 0; i < mThirdSecureList.size(); i++) {
            String val = mThirdSecureList.get(i);
            try {
                PackageManager mPm = TestManager.getInstance().getPackageManager();
                ApplicationInfo app = mPm.getApplicationInfo(val, 0);
                valStr = app.loadLabel(mPm).toString();
                mThirdSecureSoft.add(valStr);
            } catch (PackageManager.NameNotFoundException e) {
                mThirdSecureSoft.add(val);
                e.printStackTrace();
            }
        }
        String thirdSecureSoft = "";
        for (String p : mThirdSecureSoft) {
            thirdSecureSoft += p;
            thirdSecureSoft += ",";
        }
        // Trailing-comma trimming works as in autoBootSoftTest; an empty list stays "".
        int index = thirdSecureSoft.lastIndexOf(',');
        if (index > 0) {
            thirdSecureSoft = thirdSecureSoft.substring(0, index);
        }
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        c.checkid = checkIdStr;
        c.state = true;
        c.content = thirdSecureSoft;
        if ("".equals(thirdSecureSoft)) {
            c.suggest = "";
        } else {
            c.state = false;
            c.suggest = res.getString(R.string.thirdsecure_suggest);
        }
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
    }

    /**
     * Asks SoftwareDetect whether a system update exists, but only while a network is connected;
     * without a network, "unknown" is used. The reply decides the outcome: "n" means up to date
     * and passes, "e" is a server error and "unknown" asks the user to check the network. Any
     * other non-null reply is taken as the new version name and fails with an update suggestion.
     */
    public static void checkSystemUpdaterTest(Context ctx, Handler mHandler,
            PcDiagnosis.CheckInfo c, String checkIdStr) {
        final Resources res = ctx.getResources();
        String updateVersion = null;
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_RUNNING);
        c.checkid = checkIdStr;
        TestManager.init(ctx);
        SoftwareDetect sd = new SoftwareDetect();
        if (NetworkUtils.isNetworkConnected(ctx)) {
            try {
                // If the update check throws, updateVersion stays null and suggest carries the
                // "could not get latest version" text. A successful call clears suggest.
                updateVersion = sd.checkSysUpdate();
                c.suggest = "";
            } catch (Exception e) {
                c.suggest = res.getString(R.string.not_get_last_version);
            }

        } else {
            updateVersion = "unknown";
        }
        LogUtils.d(TAG, "Constant.DIAGNOSE_COMPLETE");
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_COMPLETE);
        mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);
        // Null means the update check threw or returned nothing. This is reported as a passing
        // state with the "could not get latest version" message.
        if (updateVersion == null) {
            c.state = true;
            c.content = res.getString(R.string.not_get_last_version);
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        } else {
            c.state = true;
            if ("e".equalsIgnoreCase(updateVersion)
                    || "n".equalsIgnoreCase(updateVersion) || "unknown".equals(updateVersion)) {
                // Inside this branch only exact lowercase matches set content. Under "n", "e" and
                // "unknown", suggest keeps what was set above.
                if ("n".equals(updateVersion)) {
                    c.content = res.getString(R.string.last_version);
                } else if ("e".equals(updateVersion)) {
                    c.state = false;
                    c.content = "server error";
                } else if ("unknown".equals(updateVersion)) {
                    c.state = false;
                    c.content = res.getString(R.string.check_network);
                }
            } else {
                c.state = false;
                c.content = res.getString(R.string.system_new_version) + updateVersion;
                c.suggest = res.getString(R.string.pc_inspect_swt);
            }
            // Connectivity is checked again after the result is known. If it has dropped, content
            // and suggest are replaced with the network messages, while state keeps the value
            // chosen above.
            if (!NetworkUtils.isNetworkConnected(ctx)) {
                c.content = res.getString(R.string.check_network);
                c.suggest = res.getString(R.string.cloud_inspect_network_suggest);
            }
            mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        }
    }

}
