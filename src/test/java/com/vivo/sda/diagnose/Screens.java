package com.vivo.sda.diagnose;

import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vivo.sda.host.Phone;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the screen tests share: waiting on the running phone, catching broadcasts. */
final class Screens {

    private Screens() {
    }

    /** Runs the phone until done holds (at most 5 s of real time). */
    static void until(Phone phone, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            phone.step(10);
            Phone.sleep(10);
        }
    }

    /** The broadcasts of this action that the phone sends from now on, as a receiver of the app gets them. */
    static List<Intent> heard(Context app, String action) {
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
