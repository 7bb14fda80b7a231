/*
 * Stand-in for the battery-health service of the power-saving app (com.iqoo.powersaving), which
 * the app binds with com.iqoo.powersaving.battery.health and asks through a Messenger: to
 * 0xFF03 it answers batteryCapacity, the battery's capacity now in percent of its design
 * capacity, as stubs/phone-state.properties gives it. On the phone the app estimates it.
 */
package com.vivo.stub.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public final class BatteryHealthService extends Handler {

    private static final String PACKAGE = "com.iqoo.powersaving";
    private static final String ACTION = "com.iqoo.powersaving.battery.health";
    private static final int CAPACITY = 0xFF03;

    private final float capacity;

    private BatteryHealthService(float capacity) {
        super(Looper.getMainLooper());
        this.capacity = capacity;
    }

    /** Makes the service bindable by its action, answering with the given capacity. */
    static void install(Application app, float capacity) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, PACKAGE + ".BatteryHealthService"),
                new Messenger(new BatteryHealthService(capacity)).getBinder());
    }

    /** Answers 0xFF03 to the asker's Messenger with the capacity. */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == CAPACITY) {
            Message answer = Message.obtain(null, CAPACITY);
            answer.getData().putFloat("batteryCapacity", capacity);
            try {
                msg.replyTo.send(answer);
            } catch (RemoteException e) {
                // the asker has gone
            }
        }
    }
}
