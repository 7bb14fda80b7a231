package com.vivo.battery;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AggregateBatteryConsumer;
import android.os.BatteryStatsManager;
import android.os.BatteryUsageStats;
import android.os.Build;
import android.os.UidBatteryConsumer;
import android.text.format.DateUtils;

import com.vivo.sda.R;
import com.vivo.sda.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Power usage since the battery statistics were last reset, read from the platform's battery
 * usage statistics (BatteryStatsManager, API 31 and later; it needs the BATTERY_STATS
 * permission). The statistics are read once per instance. When they cannot be read, the
 * PowerUsageSummaryMode defaults (an empty list, "unkown") are returned.
 */
public class PowerUsageSummary extends PowerUsageSummaryMode {
    private static final String TAG = "PowerUsageSummary";

    public static final int TYPE_SOFTWARE = 0;
    public static final int TYPE_HARDWARE = 1;

    /**
     * Label of each hardware part, indexed by its BatteryConsumer.POWER_COMPONENT_* id (0 to 16).
     */
    private static final int[] HARDWARE_LABELS = {
            R.string.power_screen, R.string.power_cpu, R.string.power_bluetooth,
            R.string.power_camera, R.string.power_audio, R.string.power_video,
            R.string.power_flashlight, R.string.power_system_services, R.string.power_cell,
            R.string.power_sensors, R.string.power_gps, R.string.power_wifi,
            R.string.power_wakelock, R.string.power_memory, R.string.power_phone,
            R.string.power_ambient_display, R.string.power_idle
    };

    private final Context mContext;
    private BatteryUsageStats mStats;

    public PowerUsageSummary(Context context) {
        mContext = context;
    }

    /**
     * TYPE_SOFTWARE (0) lists the apps, TYPE_HARDWARE (1) the hardware parts, each with its share
     * of all the power drawn, largest first. Entries that drew nothing are left out.
     */
    @Override
    public List<BatterySipper> refreshStats(int status) {
        BatteryUsageStats stats = getStats();
        if (stats == null || stats.getConsumedPower() <= 0) {
            return super.refreshStats(status);
        }
        List<BatterySipper> list = status == TYPE_SOFTWARE ? getAppSippers(stats) : getHardwareSippers(stats);
        Collections.sort(list);
        return list;
    }

    /**
     * The time spent on battery, as "MM:SS" or "H:MM:SS".
     */
    @Override
    public String refreshBatteryStats() {
        BatteryUsageStats stats = getStats();
        if (stats != null) {
            durationString = DateUtils.formatElapsedTime(stats.getDischargeDurationMs() / 1000);
        }
        return durationString;
    }

    private BatteryUsageStats getStats() {
        if (mStats == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                mStats = mContext.getSystemService(BatteryStatsManager.class).getBatteryUsageStats();
            } catch (SecurityException e) {
                LogUtils.e(TAG, "battery usage stats not readable: " + e);
            }
        }
        return mStats;
    }

    private List<BatterySipper> getAppSippers(BatteryUsageStats stats) {
        PackageManager pm = mContext.getPackageManager();
        List<BatterySipper> list = new ArrayList<BatterySipper>();
        for (UidBatteryConsumer consumer : stats.getUidBatteryConsumers()) {
            double power = consumer.getConsumedPower();
            if (power <= 0) {
                continue;
            }
            BatterySipper sipper = new BatterySipper();
            sipper.uidObj = consumer;
            sipper.percent = power / stats.getConsumedPower() * 100;
            sipper.defaultPackageName = consumer.getPackageWithHighestDrain();
            String[] packages = pm.getPackagesForUid(consumer.getUid());
            if (sipper.defaultPackageName == null && packages != null && packages.length > 0) {
                sipper.defaultPackageName = packages[0];
            }
            sipper.name = getAppName(pm, consumer.getUid(), sipper.defaultPackageName);
            list.add(sipper);
        }
        return list;
    }

    /**
     * The app's label; for a uid without a package, the PackageManager's name for the uid, or else
     * the number itself.
     */
    private static String getAppName(PackageManager pm, int uid, String packageName) {
        if (packageName != null) {
            try {
                return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                return packageName;
            }
        }
        String name = pm.getNameForUid(uid);
        return name != null ? name : String.valueOf(uid);
    }

    /**
     * A hardware part's share is the power of that component that is not attributed to any app.
     */
    private List<BatterySipper> getHardwareSippers(BatteryUsageStats stats) {
        AggregateBatteryConsumer device = stats.getAggregateBatteryConsumer(
                BatteryUsageStats.AGGREGATE_BATTERY_CONSUMER_SCOPE_DEVICE);
        AggregateBatteryConsumer apps = stats.getAggregateBatteryConsumer(
                BatteryUsageStats.AGGREGATE_BATTERY_CONSUMER_SCOPE_ALL_APPS);
        List<BatterySipper> list = new ArrayList<BatterySipper>();
        for (int component = 0; component < HARDWARE_LABELS.length; component++) {
            double power = device.getConsumedPower(component) - apps.getConsumedPower(component);
            if (power <= 0) {
                continue;
            }
            BatterySipper sipper = new BatterySipper();
            sipper.name = mContext.getString(HARDWARE_LABELS[component]);
            sipper.percent = power / stats.getConsumedPower() * 100;
            list.add(sipper);
        }
        return list;
    }
}
