/*
 * Stand-in for the phone's fuel-summary app, which keeps the battery's aging data: its receiver of
 * com.vivo.fuelsummary.SDA_AGING_CLEAR counts each clear in persist.log.tag.cycle_cls (the count
 * at the start is in stubs/phone.properties). The aging data itself is not kept here.
 */
package com.vivo.stub.phone;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemProperties;

public final class FuelSummaryApp extends BroadcastReceiver {

    private static final String CLEAR_ACTION = "com.vivo.fuelsummary.SDA_AGING_CLEAR";
    private static final String CLEARS = "persist.log.tag.cycle_cls";

    /** Registers the app's receiver of the clear. */
    static void install(Application app) {
        app.registerReceiver(new FuelSummaryApp(), new IntentFilter(CLEAR_ACTION), Context.RECEIVER_EXPORTED);
    }

    /** Counts the clear up by one. */
    @Override
    public void onReceive(Context context, Intent intent) {
        SystemProperties.set(CLEARS, String.valueOf(SystemProperties.getInt(CLEARS, 0) + 1));
    }
}
