package com.vivo.uplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.vivo.sda.R;
import com.vivo.sda.diagnose.PcCheckActivity;
import com.vivo.sda.host.Phone;
import com.vivo.sda.host.ShadowPhoneProperties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Engineer-mode items of /check (kinds b and c): the screens they open and the broadcasts they wait for. The phone
 * here is a PD1829 (ro.product.model.bbk, read when the app starts), the one model of API 28+ with item 908.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineerModeItemsTest {

    private static final String PROPERTIES = "phone.properties";
    private static String samplePhone;

    @BeforeClass
    public static void pd1829() throws IOException {
        samplePhone = System.getProperty(PROPERTIES, "stubs/phone.properties");
        File pd1829 = File.createTempFile("pd1829", ".properties");
        pd1829.deleteOnExit();
        Files.write(pd1829.toPath(), Files.readAllBytes(Paths.get(samplePhone)));
        Files.write(pd1829.toPath(), "\nro.product.model.bbk=PD1829\n".getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.APPEND);
        System.setProperty(PROPERTIES, pd1829.getPath());
        ShadowPhoneProperties.reload();
    }

    @AfterClass
    public static void samplePhone() {
        System.setProperty(PROPERTIES, samplePhone);
        ShadowPhoneProperties.reload();
    }

    private Phone phone;

    @After
    public void stop() {
        if (phone != null) {
            phone.stop();
        }
    }

    /** 908 on the one model of API 28+ that has it: the item brings up the check screen for the user's answer. */
    @Test
    public void frontFillLightOpensTheCheckScreen() throws Exception {
        phone = new Phone();
        assertEquals("PD1829", AppFeature.getProductModel());

        CheckItem.start(phone, 908);
        assertTrue(phone.until(() -> phone.opened().stream().anyMatch(PcCheckActivity.class::isInstance), 5000));
        // the screen came up after the item's step was shown, so it shows no chooser: the user's
        // answer is given as the chooser would give it
        PcCheckActivity.setFlag(1);

        JSONObject result = CheckItem.result(phone, 908);
        assertNotEquals(phone.app().getString(R.string.software_not_support), result.getString("content"));
    }

    /** 922: a scan that finds a named device passes; the next scan that finds none fails. */
    @Test
    public void bluetoothItemReportsEachScanOnItsOwn() throws Exception {
        phone = new Phone();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setName("Headset");

        CheckItem.start(phone, 922);
        assertTrue(phone.until(adapter::isDiscovering, 5000));
        phone.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        JSONObject found = CheckItem.result(phone, 922);
        assertTrue(found.getBoolean("state"));
        assertEquals(phone.app().getString(R.string.bluetooth_result_normal), found.getString("content"));

        JSONObject none = CheckItem.run(phone, 922);
        assertFalse(none.getBoolean("state"));
        assertEquals(phone.app().getString(R.string.bluetooth_result_fail), none.getString("content"));
    }

    /** 923: the fingerprint app's engineer screen (stubs/other-apps.tsv) comes to the top for the calibration. */
    @Test
    public void fingerprintCalibrationFindsTheEngineerScreenOnTop() throws Exception {
        phone = new Phone();
        JSONObject result = CheckItem.run(phone, 923);
        assertTrue(result.getBoolean("state"));
        assertEquals(phone.app().getString(R.string.normal), result.getString("content"));
    }

    /** 931: the side-key app's self-check (stubs/other-apps.tsv) finds channel 2 broken. */
    @Test
    public void hardwareSelfCheckReportsTheBrokenChannel() throws Exception {
        phone = new Phone();
        JSONObject result = CheckItem.run(phone, 931);
        assertFalse(result.getBoolean("state"));
        assertEquals(phone.app().getString(R.string.hw_pipe_2_error) + "\n", result.getString("content"));
    }

    /** 932: the side-key app's key test (stubs/other-apps.tsv) counted 3 presses of the up key and none of the down key. */
    @Test
    public void sideKeyItemReportsThePressesCounted() throws Exception {
        phone = new Phone();
        JSONObject result = CheckItem.run(phone, 932);
        assertFalse(result.getBoolean("state"));
        String times = phone.app().getString(R.string.side_key_times);
        assertEquals(phone.app().getString(R.string.side_key_up) + 3 + times + " " + phone.app().getString(R.string.side_key_down) + 0 + times,
                result.getString("content"));
    }
}
