/*
 * Stand-in for the phone's Bluetooth radio, as a shadow of BluetoothAdapter (named in
 * robolectric.properties): StubPhone turns it on or off and names the devices nearby, as
 * phone-state.properties gives them. A discovery that starts while the radio is on finds each of
 * them, as the radio announces a device: an ACTION_FOUND broadcast with the device.
 */
package com.vivo.stub.phone;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(BluetoothAdapter.class)
public class BluetoothRadio extends ShadowBluetoothAdapter {

    /** The names of the devices nearby (a test may take them away). */
    public static List<String> nearby = new ArrayList<>();

    @Implementation
    protected boolean startDiscovery() {
        if (getState() != BluetoothAdapter.STATE_ON) {
            return false;
        }
        super.startDiscovery();
        for (int i = 0; i < nearby.size(); i++) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(String.format(Locale.US, "00:11:22:33:44:%02X", i));
            shadowOf(device).setName(nearby.get(i));
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(found));
        }
        return true;
    }
}
