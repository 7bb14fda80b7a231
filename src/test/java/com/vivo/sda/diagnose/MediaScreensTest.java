/*
 * Opens the music and NFC screens by explicit intent and checks what they do to the audio manager,
 * the media players and the NFC adapter. Each MediaPlayer the screens create is collected into
 * players through the shadow's create listener, so a test can wait until the first one plays.
 * Audio mode and headset state are read and set through the application's AudioManager. These are
 * the same ones the screens use.
 */
package com.vivo.sda.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.TextView;

import com.vivo.sda.R;
import com.vivo.sda.host.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The music and NFC screens of items 930, 934 and 941. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    private Phone phone;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void start() {
        // Both hooks are static and must be set before a screen makes its player, or that player
        // goes uncollected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Gives any data source a 60,000 ms duration and a preparation delay of 0, so prepare
        // completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        phone = new Phone();
    }

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void musicPlaysOnlyWithAWiredHeadset() {
        Activity screen = phone.open(screen(MusicPlayActivity.class));
        View play = screen.findViewById(R.id.btn_start);
        // the user pulls out the sample phone's headset (stubs/phone-state.properties), then plugs it in again
        audio().setWiredHeadsetOn(false);
        play.performClick();
        assertEquals(screen.getString(R.string.headset_not_eirphone), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_prompt).getVisibility());

        // With the headset in, play shows the prompt, disables its button and starts the first
        // player within 5 s.
        audio().setWiredHeadsetOn(true);
        play.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_prompt).getVisibility());
        assertFalse(play.isEnabled());
        assertTrue(phone.until(() -> players.get(0).isPlaying(), 5000));
    }

    @Test
    public void musicTestPlaysAndSwitchesSpeakerAndReceiver() {
        Activity screen = phone.open(screen(MusicTestActivity.class));
        screen.findViewById(R.id.btn_start).performClick();
        assertTrue(phone.until(() -> players.get(0).isPlaying(), 5000));

        TextView output = screen.findViewById(R.id.btn_switch);
        // The button toggles between call mode (sound from the receiver) and normal mode (sound
        // from the speaker), and its label names the other output.
        output.performClick();
        assertEquals(AudioManager.MODE_IN_CALL, audio().getMode());
        assertEquals(screen.getString(R.string.switch_speaker), output.getText().toString());
        output.performClick();
        assertEquals(AudioManager.MODE_NORMAL, audio().getMode());
        assertEquals(screen.getString(R.string.switch_receiver), output.getText().toString());

        // Leaves call mode on before finishing, so the check shows that closing the screen
        // restores normal mode.
        output.performClick();
        screen.finish();
        // The screen is only destroyed once Phone.step closes it, and only then can the mode be
        // read back.
        phone.step(10);
        assertEquals(AudioManager.MODE_NORMAL, audio().getMode());
    }

    @Test
    public void nfcScreenWaitsForATagAndClosesOnceItIsRead() {
        Activity screen = phone.open(screen(NFCTestActivity.class));
        // While it waits for a tag, the screen holds foreground dispatch on the NFC adapter.
        assertSame(screen, shadowOf(NfcAdapter.getDefaultAdapter(screen)).getEnabledActivity());

        NdefMessage text = new NdefMessage(NdefRecord.createTextRecord("en", "tag text"));
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {text});
        // Delivers a text NDEF record as a discovered tag through onNewIntent, the path a
        // foreground-dispatched tag takes.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(screen, tag);
        assertTrue(screen.isFinishing());
    }

    private AudioManager audio() {
        return (AudioManager) phone.app().getSystemService(Context.AUDIO_SERVICE);
    }

    /** The intent EngineerModeTest builds for a screen of its items (am start for the others). */
    private static Intent screen(Class<? extends Activity> screen) {
        // FLAG_ACTIVITY_NEW_TASK matches what EngineerModeTest adds when it starts these screens.
        return new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setComponent(new ComponentName(Phone.PACKAGE, screen.getName()));
    }
}
