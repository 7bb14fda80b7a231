package com.vivo.sda.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.vivo.sda.R;
import com.vivo.sda.host.Phone;
import com.vivo.uplog.EngineerModeTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

/** The check screens the PC tool's check runs show: PcCheckActivity, CheckActivity, CheckChoseActive. */
@RunWith(RobolectricTestRunner.class)
public class CheckScreensTest {

    private Phone phone;

    @Before
    public void start() {
        EngineerModeTest.flag = 1;
        phone = new Phone();
    }

    @After
    public void stop() {
        phone.stop();
        PcCheckActivity.setKeyBackFlag(0);
        PcCheckActivity.setFlag(0);
        PcCheckActivity.result = true;
        PcCheckActivity.setResultStr("");
    }

    @Test
    public void checkScreenNamesEachItemItIsSent() throws Exception {
        Activity screen = checkBegin();
        phone.get("/check?id=305");
        phone.get("/check?id=307");
        phone.step(10);
        assertEquals(screen.getString(R.string.system_space_info) + "\n" + screen.getString(R.string.memory_info) + "\n",
                ((TextView) screen.findViewById(R.id.item_content)).getText().toString());
    }

    @Test
    public void popWindowAnswerIsTheResultTheCheckReads() throws Exception {
        Activity screen = checkBegin();
        // The answer waits until the check screen is in front (on the phone the click presses
        // Back over the item's own screen until it is); here it is in front.
        inFront(screen);
        phone.get("/check?id=936");
        phone.step(10);
        WindowManager windows = (WindowManager) screen.getSystemService(Context.WINDOW_SERVICE);
        View pop = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream()
                .filter(v -> v.findViewById(R.id.btn_abnormal) != null).findFirst().get();
        pop.findViewById(R.id.btn_abnormal).performClick();
        Screens.until(phone, () -> PcCheckActivity.getFlag() == 1);
        assertFalse(PcCheckActivity.getResult());
    }

    @Test
    public void backIsSwallowedUntilTheCheckEndsAndAgainInTheNextCheck() throws Exception {
        Activity screen = checkBegin();
        back(screen);
        assertFalse(screen.isFinishing());
        assertEquals(0, new JSONObject(phone.get("/checkend")).getInt("checkend"));
        back(screen);
        assertTrue(screen.isFinishing());
        phone.step(10);

        Activity next = checkBegin();
        back(next);
        assertFalse(next.isFinishing());
    }

    @Test
    public void phoneChoiceComesBackThroughMobileVerification() throws Exception {
        phone.get("/mobileverification");
        Screens.until(phone, () -> !phone.opened().isEmpty());
        Activity screen = phone.opened().get(0);
        assertEquals(CheckActivity.class, screen.getClass());
        screen.findViewById(R.id.btn_test_phone).performClick();
        JSONObject answer = new JSONObject(phone.get("/mobileverification"));
        assertEquals(5, answer.getInt("status"));
        assertEquals(1, answer.getInt("flag"));
        Phone.sleep(300);
        phone.step(10);
        assertTrue(phone.opened().isEmpty());
    }

    @Test
    public void chooserAnswerIsTheResultTheCheckReads() {
        Activity chooser = phone.open(new Intent().setClassName(Phone.PACKAGE, CheckChoseActive.class.getName())
                .putExtra("title_str", "Flashlight"));
        assertEquals("Flashlight", ((TextView) chooser.findViewById(R.id.new_title_bar)).getText().toString());
        chooser.findViewById(R.id.error).performClick();
        assertEquals(1, PcCheckActivity.getFlag());
        assertFalse(PcCheckActivity.getResult());
        assertEquals("Abnormal", PcCheckActivity.getResultStr());
        assertTrue(chooser.isFinishing());
        endChooserPoll(chooser);
    }

    /**
     * The chooser's poll runs until the engineer-mode test has ended while a chooser is in front
     * (it then answers "not supported"); end it so, as the phone would.
     */
    private void endChooserPoll(Activity chooser) {
        String notSupported = chooser.getString(R.string.software_not_support);
        inFront(chooser);
        EngineerModeTest.flag = 0;
        Screens.until(phone, () -> notSupported.equals(PcCheckActivity.getResultStr()));
        Phone.sleep(50);
        EngineerModeTest.flag = 1;
    }

    private Activity checkBegin() throws Exception {
        assertEquals(0, new JSONObject(phone.get("/checkbegin")).getInt("checkbegin"));
        return phone.opened().get(0);
    }

    private static void back(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void inFront(Activity screen) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(screen, screen.getClass());
        ActivityManager am = (ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(top));
    }
}
