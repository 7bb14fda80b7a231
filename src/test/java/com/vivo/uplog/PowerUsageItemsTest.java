package com.vivo.uplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.BatteryConsumer;
import android.os.BatteryUsageStats;
import android.os.BatteryUsageStatsQuery;
import android.os.Process;

import com.android.internal.app.IBatteryStats;
import com.vivo.sda.R;
import com.vivo.sda.host.Phone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.List;

/** Power items of /check (603-605) computed from the battery usage statistics the platform keeps. */
@RunWith(RobolectricTestRunner.class)
public class PowerUsageItemsTest {

    private static final int MAPS = Process.FIRST_APPLICATION_UID + 101;
    private static final int MUSIC = Process.FIRST_APPLICATION_UID + 102;

    private Phone phone;

    /**
     * Since the last charge (1 h 2 min 3 s on battery): the screen drew 60 mAh, Maps' CPU use 30 and Music's audio 10,
     * of 100 mAh in all.
     */
    @Before
    public void start() {
        BatteryUsageStats.Builder builder = new BatteryUsageStats.Builder(new String[0]);
        builder.getOrCreateUidBatteryConsumerBuilder(MAPS).setConsumedPower(BatteryConsumer.POWER_COMPONENT_CPU, 30);
        builder.getOrCreateUidBatteryConsumerBuilder(MUSIC).setConsumedPower(BatteryConsumer.POWER_COMPONENT_AUDIO, 10);
        builder.getAggregateBatteryConsumerBuilder(BatteryUsageStats.AGGREGATE_BATTERY_CONSUMER_SCOPE_ALL_APPS)
                .setConsumedPower(BatteryConsumer.POWER_COMPONENT_CPU, 30)
                .setConsumedPower(BatteryConsumer.POWER_COMPONENT_AUDIO, 10)
                .setConsumedPower(40);
        builder.getAggregateBatteryConsumerBuilder(BatteryUsageStats.AGGREGATE_BATTERY_CONSUMER_SCOPE_DEVICE)
                .setConsumedPower(BatteryConsumer.POWER_COMPONENT_SCREEN, 60)
                .setConsumedPower(BatteryConsumer.POWER_COMPONENT_CPU, 30)
                .setConsumedPower(BatteryConsumer.POWER_COMPONENT_AUDIO, 10)
                .setConsumedPower(100);
        builder.setDischargeDurationMs(3_723_000);
        BatteryUsageStats stats = builder.build();
        ShadowServiceManager.addBinderService("batterystats", IBatteryStats.class, new IBatteryStats.Default() {
            @Override
            public List<BatteryUsageStats> getBatteryUsageStats(List<BatteryUsageStatsQuery> queries) {
                return List.of(stats);
            }
        });

        phone = new Phone();
        phone.install(Phone.app("com.example.maps", "Maps", MAPS));
        phone.install(Phone.app("com.example.music", "Music", MUSIC));
    }

    @After
    public void stop() {
        phone.stop();
    }

    /** 603: time on battery since the last charge. */
    @Test
    public void batteryDurationItem() throws Exception {
        JSONObject result = CheckItem.run(phone, 603);

        assertTrue(result.getBoolean("state"));
        assertEquals("1:02:03", result.getString("content"));
    }

    /** 604: the apps by their share of all the power drawn, largest first. */
    @Test
    public void appPowerItemRanksTheApps() throws Exception {
        JSONObject result = CheckItem.run(phone, 604);

        assertTrue(result.getBoolean("state"));
        assertEquals(" Maps(30.0%) Music(10.0%)", result.getString("content"));
        assertEquals(phone.app().getString(R.string.powerusage_suggest), result.getString("suggest"));
    }

    /** 605: the hardware parts by the power they drew that no app accounts for. */
    @Test
    public void hardwarePowerItemRanksTheParts() throws Exception {
        JSONObject result = CheckItem.run(phone, 605);

        assertTrue(result.getBoolean("state"));
        assertEquals(" " + phone.app().getString(R.string.power_screen) + "(60.0%)", result.getString("content"));
    }
}
