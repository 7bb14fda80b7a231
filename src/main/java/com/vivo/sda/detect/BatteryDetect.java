/*
 * Runs the battery part of a device scan and leaves its results in public fields for callers to
 * read once detect returns. detect posts a scan message and a progress-start message to the
 * Handler, fills battery fields from dumpsys, and picks a PowerUsageSummaryMode by SDK level for
 * the app and hardware usage lists. It then reads power-saving mode, an optional charger type and
 * a data-usage ranking, and resolves the labels of apps listed in the firewall_reject_3g_uids
 * setting. Finally it posts progress-stop and saves a timing for the next run. G3_REJECT,
 * mRejectUids and all_apps are static, so each scan replaces what every instance sees.
 */
package com.vivo.sda.detect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;

import com.vivo.battery.BatterySipper;
import com.vivo.battery.PowerUsageSummary;
import com.vivo.battery.PowerUsageSummary44;
import com.vivo.battery.PowerUsageSummaryMode;
import com.vivo.battery.SysSettingUtils;
import com.vivo.datausage.DataUsageRanking;
import com.vivo.datausage.FirewallApi;
import com.vivo.result.Result;
import com.vivo.sda.R;
import com.vivo.sda.utils.Cmd;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BatteryDetect implements Detect {
    private final String TAG = "Battery";
    /**
     * Read once when the class loads, not on each scan.
     */
    static String platform = SystemProperties.get("ro.vivo.product.platform");
    /**
     * health, level and temperature are filled by getBatteryInfo from dumpsys output; they keep
     * their previous values if a key is absent.
     */
    public String health = "";
    public String level = "";
    public String temperature = "";
    public String cpuTemp = "";
    public String pcbTemp = "";
    public String hardConsumePercent;
    public String softConsumePercent;
    /**
     * Passed to refreshStats to get the software list (0) and the hardware list (1).
     */
    final int mSoftType = 0;
    final int mHardType = 1;
    public List<BatterySipper> mSoftWareList = new ArrayList<>();
    public List<BatterySipper> mHardWareList = new ArrayList<>();
    public String powerSavingMode = null;
    public String durationString = "";
    public String networkBand;
    final int sdkVersion = android.os.Build.VERSION.SDK_INT;
    public String chargerStatus = "";
    private PowerUsageSummaryMode pus = null;

    private DataUsageRanking dur = null;
    public List<Result.RankingInfo> mDataUsage = new ArrayList<Result.RankingInfo>();
    /**
     * Taken from the TestManager singleton when the object is built, so TestManager must hold a
     * context before any BatteryDetect is created.
     */
    private Context mContext = TestManager.getInstance().getContext();
    public String fileCheckResult = "";
    public String speakCheckResult = "";
    public int simCount = 0;
    public int simNetworkBand = 0;
    public String simCarrier = "";
    public String carrier = "";

    /**
     * Rebuilt as a new list on every detect, so it holds only the latest scan's blocked-app
     * labels.
     */
    public static List<String> G3_REJECT = null;
    public static final String DATA_REJECT_3G_UIDS = "firewall_reject_3g_uids";
    private static String mRejectUids = null;
    private static FirewallApi.DroidApp[] all_apps = null;

    final int mSDKVersion = Build.VERSION.SDK_INT;
    private HashMap<String, String> mPower;

    private Handler mHandler;

    /**
     * detect posts to this Handler straight away, so only instances built here can run a scan.
     */
    public BatteryDetect(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Leaves mHandler null; such an instance cannot run detect.
     */
    private BatteryDetect() {
    }

    @Override
    public void detect() {
        mHandler.sendEmptyMessage(Constant.SCAN_BATTERY);
        int count = 0;
        long battery_time = 0;
        Context context = TestManager.getInstance().getContext();
        SharedPreferences sp = context.getSharedPreferences("scan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // battery_time is one fifth of the previous scan's duration; count is 1 when a stored time
        // exists, else 0.
        battery_time = sp.getLong("battery_time", 0);
        count = battery_time > 0 ? 1 : 0;
        Progress progress = new Progress();
        progress.start = 85;
        progress.end = 80;
        // First scan uses 500; later scans reuse the stored value, e.g. a previous 2500 ms scan
        // stored 500.
        progress.period = count == 0 ? 500 : battery_time;

        Message msg = mHandler.obtainMessage(Constant.SCAN_PROGRESS_START, progress);
        mHandler.sendMessage(msg);

        // Timing starts after the progress message, so the stored duration covers only the data
        // collection below.
        long entryTime = System.currentTimeMillis();
        getBatteryInfo();

        // SDK 20 and below use PowerUsageSummary44, later ones PowerUsageSummary; both branches
        // make the same three calls and differ only in the class.
        if (mSDKVersion <= 20) {
            pus = new PowerUsageSummary44(TestManager.getInstance().getContext());
            mSoftWareList = pus.refreshStats(mSoftType);
            mHardWareList = pus.refreshStats(mHardType);
            durationString = pus.refreshBatteryStats();
        } else {
            pus = new PowerUsageSummary(TestManager.getInstance().getContext());
            mSoftWareList = pus.refreshStats(mSoftType);
            mHardWareList = pus.refreshStats(mHardType);
            durationString = pus.refreshBatteryStats();
        }

        // On the "rom_1.0" ROM the mode is not queried and powerSavingMode stays null.
        if (!android.os.SystemProperties.get("ro.vivo.rom.version").equals("rom_1.0"))
            powerSavingMode = SysSettingUtils.getPowerSavingType(mContext);
        // Only one hardware id runs the charger check, which can block this thread for more than
        // five seconds because of its sleep.
        if ("PD1619MA".equals(android.os.SystemProperties.get("ro.hardware.bbk")))
            getChargerState();
        dump();

        // Below KitKat the ranking is skipped and mDataUsage keeps its existing list.
        if (sdkVersion >= android.os.Build.VERSION_CODES.KITKAT) {
            dur = new DataUsageRanking(TestManager.getInstance().getContext());
            dur.dataUsageRanking();
            mDataUsage = dur.getDataUsage();
        }
        LogUtils.d(TAG, "datausageranking over");

        // Collect the names of apps whose mobile data access is blocked
        G3_REJECT = new ArrayList<String>();
        // The setting holds uids joined by "|": "10023||10045" yields two uids, and the empty
        // segment between them is skipped.
        mRejectUids = Settings.System.getString(mContext.getContentResolver(), DATA_REJECT_3G_UIDS);
        if (null != mRejectUids) {
            String[] dataRejectApp = mRejectUids.split("\\|");
            if (null != dataRejectApp && !dataRejectApp.equals("")) {
                for (String uid : dataRejectApp) {
                    if (null == uid || uid.equals("")) {
                        continue;
                    }
                    int app_uid;
                    try {
                        app_uid = Integer.parseInt(uid);
                        // A non-numeric segment throws NumberFormatException, which is printed,
                        // and the loop moves on to the next uid.
                        String strAppName = getAppName(app_uid);
                        if (strAppName != "") {
                            G3_REJECT.add(strAppName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Progress stop is posted before the timing is saved.
        mHandler.sendEmptyMessage(Constant.SCAN_PROGRESS_STOP);
        long eixtTime = System.currentTimeMillis();
        // Stores one fifth of the elapsed wall time, e.g. a 3000 ms scan stores 600 as the next
        // period.
        editor.putLong("battery_time", (eixtTime - entryTime) / 5);
        editor.commit();
    }

    /**
     * Sets chargerStatus to charging_confirm unless dumpsys reports both "AC powered" and
     * "present" as true. In that case it waits 5 s and reads cable_matched: output starting with
     * "0" gives non_standard_charger, other output gives standard_charger, and null gives unknown.
     */
    public void getChargerState() {
        String con = Cmd.execute("dumpsys battery");
        String[] ret = con.split("\r\n");
        String[] tmp;
        boolean ACState = false;
        boolean PresentState = false;
        for (String s : ret) {
            // A line is split at every ':', so only the first two pieces are compared, after
            // trimming.
            tmp = s.split(":");
            if (tmp.length >= 2) {
                tmp[0] = tmp[0].trim();
                tmp[1] = tmp[1].trim();
                if (tmp[0].startsWith("AC powered") && (tmp[1].equals("true")))
                    ACState = true;
                if (tmp[0].startsWith("present") && (tmp[1].equals("true")))
                    PresentState = true;
            }
        }
        if (ACState && PresentState) {
            SystemClock.sleep(5000);
            String state = Cmd.execute("cat /sys/kernel/debug/stm32l011/cable_matched");
            if (state != null)
                if (state.startsWith("0"))
                    chargerStatus = mContext.getResources().getString(R.string.non_standard_charger);
                else
                    chargerStatus = mContext.getResources().getString(R.string.standard_charger);
            else
                chargerStatus = mContext.getResources().getString(R.string.unknown);
        } else
            chargerStatus = mContext.getResources().getString(R.string.charging_confirm);
    }

    public HashMap<String, String> getPowerList() {
        HashMap<String, String> power = new HashMap<String, String>();
        Iterator<Map.Entry<String, String>> iter = power.entrySet().iterator();
        int sum = 0;
        String osKey = null;
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if ("Android System".equals(key) || mContext.getResources().getString(R.string.android_system).equals(key)) {
                osKey = key;
            } else {
                sum += Integer.parseInt(value.replace('%', ' ').trim());
            }
        }

        if (osKey == null)
            power.put(mContext.getResources().getString(R.string.android_system), 100 + "%");
        else
            power.put(osKey, (100 - sum) + "%");
        return power;
    }

    /**
     * Each dumpsys line is split at a colon followed by whitespace. Temperature is in tenths of a
     * degree, so "temperature: 312" becomes "31.2", formatted with the default locale's decimal
     * separator.
     */
    public void getBatteryInfo() {
        String con = Cmd.execute("dumpsys battery");
        String[] temp;
        String[] ret = con.split("\r\n");
        for (String s : ret) {
            temp = s.split(":\\s+");
            if (temp[0].equals("temperature"))
                temperature = String.format("%.1f", 0.1f * Integer.parseInt(temp[1]));
            if (temp[0].equals("level"))
                level = temp[1];
            if (temp[0].equals("health"))
                health = temp[1];
        }
        // cpuTemp and pcbTemp are not measured. They are set to the "normal" string whenever
        // health was found, and stay unchanged otherwise.
        if (health == null || "".equals(health)) {
            health = mContext.getResources().getString(R.string.unknown);
        } else {
            cpuTemp = mContext.getResources().getString(R.string.normal);
            pcbTemp = mContext.getResources().getString(R.string.normal);
        }
    }

    /**
     * Fetches the full app list on every call and scans it linearly. If several apps share the
     * uid, the last label wins; with no match it returns "".
     */
    private String getAppName(int uID) {
        String processName = "";
        all_apps = FirewallApi.getApps(mContext.getApplicationContext());
        PackageManager pm = mContext.getPackageManager();
        // A failure loading one app's label is printed and does not stop the scan of the others.
        for (FirewallApi.DroidApp dApp : all_apps) {
            try {
                if (dApp.uid == uID) {
                    processName = dApp.appinfo.loadLabel(pm).toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processName;
    }

    /**
     * Called from detect after the usage stats are refreshed, so it logs the values just read.
     */
    @Override
    public void dump() {
        LogUtils.d(TAG, "level: " + level + "%");
        LogUtils.d(TAG, "batterytemperature: " + temperature);
        LogUtils.d(TAG, "cputemp: " + cpuTemp);
        LogUtils.d(TAG, "pcbtemp: " + pcbTemp);
        LogUtils.d(TAG, "health: " + health);
    }
}
