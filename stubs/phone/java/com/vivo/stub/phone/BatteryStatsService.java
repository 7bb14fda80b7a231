/*
 * Stand-in for the platform's battery statistics service ("batterystats"): the power each app and
 * each hardware part drew since the last charge, and the time on battery, as
 * stubs/battery.properties gives them. On the phone the platform measures them.
 */
package com.vivo.stub.phone;

import android.os.BatteryConsumer;
import android.os.BatteryUsageStats;
import android.os.BatteryUsageStatsQuery;

import com.android.internal.app.IBatteryStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BatteryStatsService extends IBatteryStats.Default {

    /** mAh by uid, counted as the app's CPU use. */
    final Map<Integer, Double> apps = new TreeMap<>();
    /** mAh by BatteryConsumer.POWER_COMPONENT_*, drawn by the part beyond what the apps account for. */
    final double[] parts = new double[BatteryConsumer.POWER_COMPONENT_COUNT];
    long onBatteryMs;

    /** One set of statistics a query, each the same: the platform keeps one since the last charge. */
    @Override
    public List<BatteryUsageStats> getBatteryUsageStats(List<BatteryUsageStatsQuery> queries) {
        List<BatteryUsageStats> answers = new ArrayList<>();
        for (int i = 0; i < queries.size(); i++) {
            answers.add(build());
        }
        return answers;
    }

    private BatteryUsageStats build() {
        BatteryUsageStats.Builder builder = new BatteryUsageStats.Builder(new String[0]);
        double appsPower = 0;
        for (Map.Entry<Integer, Double> app : apps.entrySet()) {
            builder.getOrCreateUidBatteryConsumerBuilder(app.getKey())
                    .setConsumedPower(BatteryConsumer.POWER_COMPONENT_CPU, app.getValue());
            appsPower += app.getValue();
        }
        builder.getAggregateBatteryConsumerBuilder(BatteryUsageStats.AGGREGATE_BATTERY_CONSUMER_SCOPE_ALL_APPS)
                .setConsumedPower(BatteryConsumer.POWER_COMPONENT_CPU, appsPower)
                .setConsumedPower(appsPower);
        double total = appsPower;
        for (int component = 0; component < parts.length; component++) {
            double power = parts[component] + (component == BatteryConsumer.POWER_COMPONENT_CPU ? appsPower : 0);
            builder.getAggregateBatteryConsumerBuilder(BatteryUsageStats.AGGREGATE_BATTERY_CONSUMER_SCOPE_DEVICE)
                    .setConsumedPower(component, power);
            total += parts[component];
        }
        builder.getAggregateBatteryConsumerBuilder(BatteryUsageStats.AGGREGATE_BATTERY_CONSUMER_SCOPE_DEVICE)
                .setConsumedPower(total);
        return builder.setDischargeDurationMs(onBatteryMs).build();
    }
}
