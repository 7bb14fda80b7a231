package com.vivo.sda.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemProperties;

import com.vivo.sda.R;
import com.vivo.sda.host.Phone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The antenna and PA screens of items 807-809, on a phone without modem or SIM (this host). */
@RunWith(RobolectricTestRunner.class)
public class AntennaScreensTest {

    private Phone phone;

    @Before
    public void start() {
        phone = new Phone();
    }

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void qcomAntennaWithoutServiceAnswersNetworkErrorAndItsProcessEnds() throws Exception {
        List<Intent> heard = heard(phone.app(), AntennaActivity.SHARE_STATUS_ACTION_ANTENNA);
        Activity screen = phone.open(item(807, AntennaActivity.class));
        phone.step(10);
        // statuses 2 to 5; the host hands receivers the one Intent the screen reuses, so only the
        // last one's extras can be read here
        assertEquals(4, heard.size());
        Intent last = heard.get(3);
        assertEquals(5, last.getIntExtra("status", 0));
        assertEquals(0, last.getIntExtra("finish", -1));
        assertEquals(screen.getString(R.string.network_error), last.getStringExtra("content"));
        assertTrue(phone.opened().isEmpty());
        assertEquals(0, new JSONObject(phone.get("/")).getInt("status"));
    }

    @Test
    public void mtkAntennaWithoutServiceAnswersNetworkError() {
        List<Intent> heard = heard(phone.app(), MTKAtenna.SHARE_STATUS_ACTION_ANTENNA);
        Activity screen = phone.open(item(807, MTKAtenna.class));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        phone.step(10);
        assertEquals(3, heard.size());
        assertEquals(5, heard.get(2).getIntExtra("status", 0));
        assertEquals(0, heard.get(2).getIntExtra("finish", -1));
        assertEquals(screen.getString(R.string.network_error), heard.get(2).getStringExtra("content"));
        assertEquals(screen.getString(R.string.dlg_rf_evaluate_hint_msg),
                shadowOf(shown).getMessage().toString());
        // the hint stays until the user closes it; then the screen backs out
        assertTrue(shown.isShowing());
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.step(10);
        assertTrue(phone.opened().isEmpty());
    }

    @Test
    public void paCheckShowsItsWaitOnTheScreenAndReportsItsStart() throws Exception {
        SystemProperties.set("ro.board.platform", "mt6750");
        List<Intent> heard = heard(phone.app(), "com.vivo.uplog.SHARE_STATUS");
        Activity screen = phone.open(item(809, MtkPaCheckActivity.class));
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(wait.isShowing());
        // Shown in the screen's window: an application context has no window token to show it with.
        assertNotNull(wait.getWindow().getAttributes().token);
        assertSame(screen.getWindow().getAttributes().token, wait.getWindow().getAttributes().token);
        assertTrue(phone.until(() -> !heard.isEmpty(), 5000));
        assertEquals(2, new JSONObject(phone.get("/check_state")).getInt("status"));
    }

    /** The intent DeviceCheckTest builds for items 807-809. */
    private static Intent item(int id, Class<? extends Activity> screen) {
        return new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("checkid", id)
                .setComponent(new ComponentName(Phone.PACKAGE, screen.getName()));
    }

    /** The broadcasts of this action that the phone sends from now on, as a receiver of the app gets them. */
    private static List<Intent> heard(Context app, String action) {
        List<Intent> heard = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(action));
        return heard;
    }
}
