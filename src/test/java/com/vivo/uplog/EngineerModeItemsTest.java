package com.vivo.uplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Intent;

import com.vivo.sda.R;
import com.vivo.sda.diagnose.PcCheckActivity;
import com.vivo.sda.host.Phone;
import com.vivo.sda.host.ShadowPhoneProperties;
import com.vivo.stub.phone.BluetoothRadio;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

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

    /** 901: the engineer-mode app's motor screen is started once, not again for each fallback. */
    @Test
    public void motorItemStartsTheMotorScreenOnce() throws Exception {
        phone = new Phone();
        List<Intent> motor = started("com.iqoo.engineermode.MotorTestScreen");
        CheckItem.start(phone, 901);
        assertTrue(phone.until(() -> phone.opened().stream().anyMatch(PcCheckActivity.class::isInstance), 5000));
        PcCheckActivity.setFlag(1);
        CheckItem.result(phone, 901);
        assertEquals(1, motor.size());
    }

    /** 902 on a phone without the touch factory key (this host): the touch test app's result broadcast is taken. */
    @Test
    public void touchItemTakesTheResultWithoutAFactoryKey() throws Exception {
        phone = new Phone();
        List<Intent> touch = started("com.iqoo.engineermode.BadTouchScreenDetect");
        CheckItem.start(phone, 902);
        assertTrue(phone.until(() -> !touch.isEmpty() && phone.opened().stream().anyMatch(PcCheckActivity.class::isInstance), 5000));
        String action = "com.vivotouchscreen.sensortestsyna3706";
        phone.app().sendBroadcast(new Intent(action).putExtra(action, "0"));
        PcCheckActivity.setFlag(1);
        CheckItem.result(phone, 902);
    }

    /** 922: a scan that finds the named devices nearby passes; the next scan, once they are gone, fails. */
    @Test
    public void bluetoothItemReportsEachScanOnItsOwn() throws Exception {
        phone = new Phone();
        JSONObject found = CheckItem.run(phone, 922);
        assertTrue(found.getBoolean("state"));
        assertEquals(phone.app().getString(R.string.bluetooth_result_normal), found.getString("content"));

        BluetoothRadio.nearby = new ArrayList<>();
        JSONObject none = CheckItem.run(phone, 922);
        assertFalse(none.getBoolean("state"));
        assertEquals(phone.app().getString(R.string.bluetooth_result_fail), none.getString("content"));
    }

    /** 921: a scan finds the Wi-Fi networks nearby (stubs/phone-state.properties). */
    @Test
    public void wlanItemFindsTheNetworksNearby() throws Exception {
        phone = new Phone();
        JSONObject result = CheckItem.run(phone, 921);
        assertTrue(result.getBoolean("state"));
        assertEquals(phone.app().getString(R.string.wlan_result_normal), result.getString("content"));
    }

    /** 920 while the network is in service: the check screen calls the SIM's operator (IMSI 46000…) and the user answers. */
    @Test
    public void autoCallDialsTheOperatorWhileInService() throws Exception {
        phone = new Phone();
        shadowOf(phone.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        List<Intent> calls = started(intent -> Intent.ACTION_CALL.equals(intent.getAction()));
        phone.get("/checkbegin");

        CheckItem.start(phone, 920);
        assertTrue(phone.until(() -> !calls.isEmpty() && CheckItem.state(phone) == 4, 10000));
        assertEquals("tel:10086", calls.get(0).getDataString());
        PcCheckActivity.setFlag(1);
        assertEquals(phone.app().getString(R.string.normal), CheckItem.result(phone, 920).getString("content"));
    }

    /** 927 with no copy from the PC: the daemon's owner and mode changes of the calibration files are refused and the item ends. */
    @Test
    public void otpCopyEndsWhenTheDaemonRefuses() throws Exception {
        phone = new Phone();
        JSONObject result = CheckItem.run(phone, 927);
        assertTrue(result.getBoolean("state"));
        assertEquals(phone.app().getString(R.string.not_need_copy), result.getString("content"));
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

    /** The starts of this screen from now on, as the system sees them. */
    private static List<Intent> started(String className) {
        return started(intent -> intent.getComponent() != null && className.equals(intent.getComponent().getClassName()));
    }

    /** The starts from now on that match, as the system sees them. */
    private static List<Intent> started(Predicate<Intent> which) {
        List<Intent> started = new CopyOnWriteArrayList<>();
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (which.test(intent)) {
                    started.add(intent);
                }
                return null;
            }
        });
        return started;
    }
}
