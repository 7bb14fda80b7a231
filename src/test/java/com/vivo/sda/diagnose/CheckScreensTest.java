/*
 * Drives the check screens through the service's HTTP requests, as the PC tool sends them:
 * /checkbegin opens the check screen, /check?id=N hands it items, and /checkend ends the check.
 * The flashlight item is answered by clicking the pop window that the check screen adds to its
 * window manager. The chooser screen is also opened on its own. PcCheckActivity keeps its flag,
 * result and back-key state in static fields that outlive each test, so stop() puts them back
 * after every test.
 */
package com.vivo.sda.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.vivo.sda.R;
import com.vivo.sda.host.Phone;
import com.vivo.uplog.CheckItem;
import com.vivo.uplog.EngineerModeTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;


/** The check screens the PC tool's check runs show: PcCheckActivity, CheckActivity, CheckChoseActive. */
@RunWith(RobolectricTestRunner.class)
public class CheckScreensTest {

    private Phone phone;

    @Before
    public void start() {
        // Set before the Phone is made, so the flag already holds when MainService starts.
        EngineerModeTest.flag = 1;
        phone = new Phone();
    }

    @After
    public void stop() {
        phone.stop();
        // Static state: without this reset, a result or flag left by one test would be read by the
        // next check.
        PcCheckActivity.setKeyBackFlag(0);
        PcCheckActivity.setFlag(0);
        PcCheckActivity.result = true;
        PcCheckActivity.setResultStr("");
    }

    @Test
    public void checkScreenNamesEachItemItIsSent() throws Exception {
        Activity screen = checkBegin();
        // Each item adds its name as one line, so 305 then 307 give the system-space line, then
        // the memory line, each ending in a newline.
        phone.get("/check?id=305");
        phone.get("/check?id=307");
        // Lets the main looper apply the screen's text updates before the view is read.
        phone.step(10);
        assertEquals(screen.getString(R.string.system_space_info) + "\n" + screen.getString(R.string.memory_info) + "\n",
                ((TextView) screen.findViewById(R.id.item_content)).getText().toString());
    }

    @Test
    public void checkScreenTakesItsStepsFromThisAppAlone() throws Exception {
        checkBegin();
        ShadowApplication.Wrapper steps = shadowOf(phone.app()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(PcCheckActivity.SHOW_STEP_ACTION)).findFirst().orElseThrow();
        // The step receiver must be registered as not exported, so only broadcasts sent by this
        // app reach it.
        assertTrue((steps.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
    }

    /**
     * Item 936 (flashlight), answered by the user: the torch is on while its screen shows, and the
     * pop window's answer is the item's result.
     */
    @Test
    public void flashlightItemTakesThePopWindowsAnswer() throws Exception {
        CameraManager cameras = phone.app().getSystemService(CameraManager.class);
        Activity screen = checkBegin();

        phone.get("/check?id=936");
        // Item 936 brings up both the flashlight screen and the pop window; this polls for up to 5
        // s of real time until both exist.
        assertTrue(phone.until(() -> flashlight() != null && chooser(screen) != null, 5000));
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // Clicking abnormal answers the item, so its recorded state is false.
        chooser(screen).findViewById(R.id.btn_abnormal).performClick();
        assertFalse(CheckItem.result(phone, 936).getBoolean("state"));

        // Phone.step closes finishing screens, and closing the flashlight screen must turn the
        // torch off.
        flashlight().finish();
        phone.step(10);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void backIsSwallowedUntilTheCheckEndsAndAgainInTheNextCheck() throws Exception {
        Activity screen = checkBegin();
        back(screen);
        assertFalse(screen.isFinishing());
        // Once /checkend answers 0, back is no longer swallowed and the same key finishes the
        // screen.
        assertEquals(0, new JSONObject(phone.get("/checkend")).getInt("checkend"));
        back(screen);
        assertTrue(screen.isFinishing());
        // Lets the Phone close the finished screen, so the next checkBegin's screen is the first
        // one opened.
        phone.step(10);

        Activity next = checkBegin();
        back(next);
        assertFalse(next.isFinishing());
    }

    @Test
    public void chooserAnswerIsTheResultTheCheckReads() {
        Activity chooser = phone.open(new Intent().setClassName(Phone.PACKAGE, CheckChoseActive.class.getName())
                .putExtra("title_str", "Flashlight"));
        assertEquals("Flashlight", ((TextView) chooser.findViewById(R.id.new_title_bar)).getText().toString());
        chooser.findViewById(R.id.error).performClick();
        // The error button records flag 1, a failed result and the text "Abnormal", then the
        // chooser finishes itself.
        assertEquals(1, PcCheckActivity.getFlag());
        assertFalse(PcCheckActivity.getResult());
        assertEquals("Abnormal", PcCheckActivity.getResultStr());
        assertTrue(chooser.isFinishing());
    }

    private Activity flashlight() {
        // Null until the flashlight screen is opened, which lets until() poll for it.
        return phone.opened().stream().filter(FlashLightActivity.class::isInstance).findFirst().orElse(null);
    }

    /** The pop window over the check screen that asks for the user's answer. */
    private static View chooser(Activity screen) {
        WindowManager windows = (WindowManager) screen.getSystemService(Context.WINDOW_SERVICE);
        // The pop window is a view added to the window manager, not an activity, so it is found
        // among the shadow's added views by its abnormal button.
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream()
                .filter(v -> v.findViewById(R.id.btn_abnormal) != null).findFirst().orElse(null);
    }

    private Activity checkBegin() throws Exception {
        // The check screen is taken as the first opened activity, so no other screen may be open
        // when a check begins.
        assertEquals(0, new JSONObject(phone.get("/checkbegin")).getInt("checkbegin"));
        return phone.opened().get(0);
    }

    private static void back(Activity screen) {
        // Sends a whole key press, both down and up, as the hardware key would.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
