package com.vivo.uplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.provider.Settings;

import com.vivo.datausage.FirewallApi;
import com.vivo.sda.R;
import com.vivo.sda.host.Phone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Data items of /check: the month's mobile-data ranking (501) and the apps barred from mobile data (502). */
@RunWith(RobolectricTestRunner.class)
public class DataUsageItemsTest {

    /** The uids of the sample apps (stubs/apps.csv). */
    private static final int VIDEO = Process.FIRST_APPLICATION_UID + 120;
    private static final int NOTES = Process.FIRST_APPLICATION_UID + 122;

    private Phone phone;

    @Before
    public void start() {
        phone = new Phone();
        // the app list FirewallApi keeps for the process
        FirewallApi.applications = null;
    }

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * 501: this month a SIM is in (radio on) and Video used 4 MB of mobile data, Chat 400 KB, Notes only Wi-Fi
     * (stubs/traffic.csv); the apps are ranked by mobile data.
     */
    @Test
    public void dataUsageItemRanksTheAppsByMobileData() throws Exception {
        JSONObject result = CheckItem.run(phone, 501);

        assertTrue(result.getBoolean("state"));
        assertEquals(Arrays.asList("Video(4.0MB)", "Chat(400.0KB)", "Notes"), Arrays.asList(result.getString("content").split(",")));
        assertEquals(phone.app().getString(R.string.powerusage_suggest), result.getString("suggest"));
    }

    /** 502: the apps whose uids the firewall setting bars from mobile data. */
    @Test
    public void dataRejectItemNamesTheBarredApps() throws Exception {
        Settings.System.putString(phone.app().getContentResolver(), "firewall_reject_3g_uids", VIDEO + "|" + NOTES);

        JSONObject result = CheckItem.run(phone, 502);

        assertTrue(result.getBoolean("state"));
        assertEquals("Video,Notes", result.getString("content"));
        assertEquals(phone.app().getString(R.string.datareject_suggest), result.getString("suggest"));
    }
}
