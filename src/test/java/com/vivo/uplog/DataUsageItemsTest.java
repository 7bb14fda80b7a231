package com.vivo.uplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.vivo.datausage.FirewallApi;
import com.vivo.sda.R;
import com.vivo.sda.host.Phone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Arrays;

/** Data items of /check: the month's mobile-data ranking (501) and the apps barred from mobile data (502). */
@RunWith(RobolectricTestRunner.class)
public class DataUsageItemsTest {

    private static final int VIDEO = Process.FIRST_APPLICATION_UID + 120;
    private static final int CHAT = Process.FIRST_APPLICATION_UID + 121;
    private static final int NOTES = Process.FIRST_APPLICATION_UID + 122;

    private Phone phone;

    @Before
    public void start() {
        phone = new Phone();
        // the app list FirewallApi keeps for the process
        FirewallApi.applications = null;
        phone.install(Phone.app("com.example.video", "Video", VIDEO));
        phone.install(Phone.app("com.example.chat", "Chat", CHAT));
        phone.install(Phone.app("com.example.notes", "Notes", NOTES));
    }

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * 501: this month a SIM is in (radio on) and Video used 4 MB of mobile data, Chat 400 KB, Notes only Wi-Fi; the
     * apps are ranked by mobile data.
     */
    @Test
    public void dataUsageItemRanksTheAppsByMobileData() throws Exception {
        for (TelephonyManager telephony : new TelephonyManager[] {
                phone.app().getSystemService(TelephonyManager.class), TelephonyManager.getDefault()}) {
            shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_READY);
            shadowOf(telephony).setSubscriberId("460001234567890");
        }
        ShadowServiceManager.addBinderService("phone", ITelephony.class, new ITelephony.Default() {
            @Override
            public boolean isRadioOn(String callingPackage) {
                return true;
            }
        });
        INetworkStatsSession session = new INetworkStatsSession.Default() {
            @Override
            public NetworkStats getSummaryForAllUid(NetworkTemplate template, long start, long end, boolean tags) {
                if (template.getMatchRule() == NetworkTemplate.MATCH_MOBILE) {
                    return new NetworkStats(0, 2)
                            .insertEntry("rmnet0", VIDEO, 0, 0, 3 << 20, 3000, 1 << 20, 1000, 0)
                            .insertEntry("rmnet0", CHAT, 0, 0, 300 << 10, 300, 100 << 10, 100, 0);
                }
                return new NetworkStats(0, 2)
                        .insertEntry("wlan0", CHAT, 0, 0, 10 << 20, 10000, 1 << 20, 1000, 0)
                        .insertEntry("wlan0", NOTES, 0, 0, 5 << 20, 5000, 1 << 20, 1000, 0);
            }
        };
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, new INetworkStatsService.Default() {
            @Override
            public INetworkStatsSession openSession() {
                return session;
            }
        });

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
