package com.vivo.sda.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.vivo.sda.R;
import com.vivo.sda.host.Phone;
import com.vivo.tel.common.test.TelTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The small test screens, opened as `am start` opens them. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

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
    public void aiKeyChangesThePrompt() {
        Activity screen = phone.open(screen(AIButtonActivity.class));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 308));
        assertEquals(screen.getString(R.string.pressed_ai_button),
                ((TextView) screen.findViewById(R.id.tv_ai_button_prompt)).getText().toString());
    }

    @Test
    public void spiScreenShowsTheFingerprintEngineersPass() {
        Activity screen = phone.open(screen(SPITestActivity.class));
        TextView result = answer(screen, "spi", "pass").findViewById(R.id.tv_spi_result);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals("SPI指纹检测正常", result.getText().toString());
        assertEquals(Color.GREEN, result.getCurrentTextColor());
    }

    @Test
    public void infraredScreenShowsTheFingerprintEngineersError() {
        Activity screen = phone.open(screen(InfraredTestActivity.class));
        TextView result = answer(screen, "proximity", "error").findViewById(R.id.tv_infrared_test_result);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals("红外检测异常", result.getText().toString());
        assertEquals(Color.RED, result.getCurrentTextColor());
    }

    @Test
    public void telTestScreenOpens() {
        Activity screen = phone.open(screen(TelTestActivity.class));
        assertTrue(phone.opened().contains(screen));
        assertFalse(screen.isFinishing());
    }

    /** The fingerprint-engineer app's answer to the entry the screen started for item. */
    private static Activity answer(Activity screen, String item, String result) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.vivo.fingerprintengineer.ENTRY", started.intent.getAction());
        assertEquals("sda", started.intent.getStringExtra("from"));
        assertEquals(item, started.intent.getStringExtra("item"));
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", result));
        return screen;
    }

    private static Intent screen(Class<? extends Activity> screen) {
        return new Intent().setComponent(new ComponentName(Phone.PACKAGE, screen.getName()));
    }
}
