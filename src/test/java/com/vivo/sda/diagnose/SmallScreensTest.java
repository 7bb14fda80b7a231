/*
 * Opens small test screens with plain explicit intents, the way `am start` does, and lets Phone
 * run them. The fingerprint screens start another app for a result. Phone answers that start with
 * the pass result it has configured for that app, and each test polls until the screen shows it.
 */
package com.vivo.sda.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        // A down event for key code 308 alone is enough to change the prompt.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 308));
        assertEquals(screen.getString(R.string.pressed_ai_button),
                ((TextView) screen.findViewById(R.id.tv_ai_button_prompt)).getText().toString());
    }

    /** The fingerprint-engineer app returns its result, pass (stubs/other-apps.tsv), to the screen that started it. */
    @Test
    public void spiScreenShowsTheFingerprintEngineersPass() {
        TextView result = phone.open(screen(SPITestActivity.class)).findViewById(R.id.tv_spi_result);
        // The result arrives asynchronously, so this polls for up to 5 s of real time until the
        // result view turns visible.
        assertTrue(phone.until(() -> result.getVisibility() == View.VISIBLE, 5000));
        assertEquals("SPI指纹检测正常", result.getText().toString());
        // The pass result is shown in green.
        assertEquals(Color.GREEN, result.getCurrentTextColor());
    }

    @Test
    public void infraredScreenShowsTheFingerprintEngineersPass() {
        TextView result = phone.open(screen(InfraredTestActivity.class)).findViewById(R.id.tv_infrared_test_result);
        assertTrue(phone.until(() -> result.getVisibility() == View.VISIBLE, 5000));
        assertEquals("红外检测正常", result.getText().toString());
        assertEquals(Color.GREEN, result.getCurrentTextColor());
    }

    @Test
    public void telTestScreenOpens() {
        Activity screen = phone.open(screen(TelTestActivity.class));
        assertTrue(phone.opened().contains(screen));
        // The telephony test screen must stay open after setup rather than finish straight away.
        assertFalse(screen.isFinishing());
    }

    private static Intent screen(Class<? extends Activity> screen) {
        // Unlike MediaScreensTest's intents, these carry no flags.
        return new Intent().setComponent(new ComponentName(Phone.PACKAGE, screen.getName()));
    }
}
