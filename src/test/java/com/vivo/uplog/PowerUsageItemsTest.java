package com.vivo.uplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.vivo.sda.R;
import com.vivo.sda.host.Phone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Power items of /check (602-605) computed from the battery usage statistics the platform keeps. */
@RunWith(RobolectricTestRunner.class)
public class PowerUsageItemsTest {

    private Phone phone;

    /**
     * Since the last charge (1 h 2 min 3 s on battery, stubs/battery.properties): the screen drew 60 mAh, Video 30
     * and Chat 10, of 100 mAh in all.
     */
    @Before
    public void start() {
        phone = new Phone();
    }

    @After
    public void stop() {
        phone.stop();
    }

    /** 602: a phone without the battery's cycle node has no cycle count to show. */
    @Test
    public void batteryCycleItemWithoutTheNodeIsNotSupported() throws Exception {
        JSONObject result = CheckItem.run(phone, 602);

        assertEquals(phone.app().getString(R.string.software_not_support), result.getString("content"));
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
        assertEquals(" Video(30.0%) Chat(10.0%)", result.getString("content"));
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
