package com.vivo.sda.host;

import android.content.Intent;

import com.vivo.stub.server.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The host example (not part of the default test run): Robolectric is the phone. It starts
 * MainService as the PC tool would (with the stand-in update and network-check servers of
 * stubs/servers on this machine), opens the activities named in -Dam.start (as `am start`
 * does) and each activity of the app that gets started, draws each open screen to
 * target/screens/<Activity>.png, and keeps the HTTP service answering on 127.0.0.1:8882 until
 * target/phone.stop exists or the process is stopped.
 *
 *   mvn -q test -Dtest=PhoneHost [-Dam.start=com.vivo.sda.diagnose.CheckActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneHost {

    @Test
    public void run() {
        File stop = new File("target/phone.stop");
        stop.delete();
        StubServers.start();
        Phone phone = new Phone();
        phone.screenDir = new File("target/screens");
        for (String activity : System.getProperty("am.start", "").split(",")) {
            if (!activity.trim().isEmpty()) {
                phone.open(new Intent().setClassName(Phone.PACKAGE, activity.trim()));
            }
        }
        System.out.println("Phone up: HTTP service on " + Phone.SERVICE + "; stop with `touch target/phone.stop` or Ctrl-C");
        long drawn = 0;
        while (!stop.exists()) {
            phone.step(20);
            Phone.sleep(20);
            if (System.currentTimeMillis() - drawn > 1000) {
                phone.draw();
                drawn = System.currentTimeMillis();
            }
        }
        phone.stop();
    }
}
