/*
 * Drives the app's local HTTP server end to end: each test builds a fresh Phone, sends a GET or
 * POST through it, parses the JSON or plain-text answer, and compares it with what Robolectric's
 * shadows record (broadcasts, settings, ringer mode, started activities) or with files under the
 * JVM's working directory. start registers an activity monitor that collects every started intent
 * in started, so routes that open other apps' screens can be checked by component and extras. stop
 * removes that monitor, stops the phone, resets PcCheckActivity's static back-key flag and deletes
 * the top-level directories that workingDir created. Tests that write files rely on the handlers
 * resolving relative paths against the working directory.
 */
package com.vivo.uplog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemProperties;
import android.provider.Settings;

import com.vivo.sda.R;
import com.vivo.sda.diagnose.CheckActivity;
import com.vivo.sda.diagnose.PcCheckActivity;
import com.vivo.sda.host.Phone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The HTTP service that MainService starts, answered by its own handlers. */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

    /**
     * A new Phone per test, so routes never see state left by an earlier test; stop() shuts it
     * down.
     */
    private Phone phone;
    /** Activities started for other apps (engineer mode, fingerprint engineer), as the system saw them. */
    private final List<Intent> started = new CopyOnWriteArrayList<>();
    /**
     * Kept in a field so stop() can remove this same monitor from the instrumentation.
     */
    private Instrumentation.ActivityMonitor monitor;
    /** Directories under the working directory that a test made, removed after it. */
    private final List<File> made = new ArrayList<>();

    @Before
    public void start() {
        phone = new Phone();
        // Returning null from onStartActivity only observes the start and does not supply a
        // result, so the activity still starts as it would without the monitor.
        monitor = new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                started.add(intent);
                return null;
            }
        };
        // Registered before any request, so activities that routes start during the test are
        // recorded in started in the order the requests ran.
        ShadowInstrumentation.getInstrumentation().addMonitor(monitor);
    }

    @After
    public void stop() {
        // The monitor is removed first, so nothing the phone starts while stopping is added to
        // started.
        ShadowInstrumentation.getInstrumentation().removeMonitor(monitor);
        phone.stop();
        // The flag is static and so outlives the test; the check-begin flow changes it, and
        // resetting it to 0 keeps the next test from starting with that value.
        PcCheckActivity.setKeyBackFlag(0);
        // Only top-level directories that did not exist before the test are listed here, so
        // existing directories in the working directory are never removed.
        for (File dir : made) {
            delete(dir);
        }
    }

    @Test
    public void versionRouteAnswersTheVersionCode() throws Exception {
        JSONObject json = new JSONObject(phone.get("/"));
        assertEquals(0, json.getInt("status"));
        // The root route answers status 0 together with version code 1.
        assertEquals(1, json.getInt("version"));
    }

    @Test
    public void answersOnTheLoopbackAlone() throws Exception {
        assertEquals(0, new JSONObject(phone.get("/")).getInt("status"));
        // another address of this machine stands for a peer on the network
        try (Socket peer = new Socket()) {
            assertThrows(ConnectException.class, () -> peer.connect(new InetSocketAddress("127.0.0.2", 8882), 5000));
        }
    }

    @Test
    public void networkConnectFollowsTheActiveNetwork() throws Exception {
        assertTrue(new JSONObject(phone.get("/networkconnect")).getBoolean("netconnect"));
        // With no active network the route answers false, so the route reads ConnectivityManager's
        // active network on each request and does not cache it.
        shadowOf(phone.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(new JSONObject(phone.get("/networkconnect")).getBoolean("netconnect"));
    }

    @Test
    public void checkStateIsSetByShareStatusBroadcasts() throws Exception {
        phone.app().sendBroadcast(new Intent(HttpServer.SHARE_STATUS_ACTION).putExtra("status", 3));
        // Steps the phone so the queued broadcast reaches its receiver before the route is asked.
        phone.step(10);
        assertEquals(3, new JSONObject(phone.get("/check_state")).getInt("status"));
        phone.app().sendBroadcast(new Intent(HttpServer.SHARE_STATUS_ACTION).putExtra("status", 7));
        phone.step(10);
        // Status 7 is not passed through unchanged: the route answers 2 for it, while 3 came back
        // as 3.
        assertEquals(2, new JSONObject(phone.get("/check_state")).getInt("status"));
    }

    @Test
    public void checkBeginOpensTheCheckScreen() throws Exception {
        assertEquals(0, new JSONObject(phone.get("/checkbegin")).getInt("checkbegin"));
        // opened() lists the activities the phone has open; the first one must be the PC check
        // screen.
        assertEquals(PcCheckActivity.class, phone.opened().get(0).getClass());
    }

    @Test
    public void checkEndRestoresTheRinger() throws Exception {
        // The check is begun first so that /checkend has a check to end; the ringer is then
        // silenced so the test can see checkend change it back to normal.
        phone.get("/checkbegin");
        AudioManager audio = phone.app().getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);

        assertEquals(0, new JSONObject(phone.get("/checkend")).getInt("checkend"));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void mobileVerificationOpensTheChoiceAndAnswersIt() throws Exception {
        JSONObject asked = new JSONObject(phone.get("/mobileverification"));
        assertEquals(0, asked.getInt("status"));
        // The choice screen opens asynchronously, so the test polls for up to 5000 before reading
        // opened().
        assertTrue(phone.until(() -> !phone.opened().isEmpty(), 5000));
        CheckActivity choice = (CheckActivity) phone.opened().get(0);
        choice.findViewById(R.id.btn_test_phone).performClick();
        // The click is handled on the phone's main thread, so the phone is stepped before the
        // second request reads the choice.
        phone.step(10);

        JSONObject chosen = new JSONObject(phone.get("/mobileverification"));
        // After the test-phone button, the same route answers status 5 with flag 1, and the choice
        // screen then closes.
        assertEquals(5, chosen.getInt("status"));
        assertEquals(1, chosen.getInt("flag"));
        assertTrue(phone.until(() -> phone.opened().isEmpty(), 5000));
    }

    @Test
    public void engineerModeScreensAreStarted() throws Exception {
        // /light_W answers plain text, not JSON; the colour letter from the path is passed on as
        // the lcm_color extra.
        assertEquals("success", phone.get("/light_W"));
        assertEquals(0, new JSONObject(phone.get("/sda_test_item")).getInt("status"));

        // started is in request order: index 0 is the light test, index 1 is the after-sale items
        // screen.
        assertEquals(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.sensor.BrightAndQuenchTest"),
                started.get(0).getComponent());
        assertEquals("W", started.get(0).getStringExtra("lcm_color"));
        assertEquals(new ComponentName("com.iqoo.engineermode", "com.iqoo.engineermode.ItemsAfterSale"),
                started.get(1).getComponent());
    }

    @Test
    public void batteryRoutesAnswerWithoutTheDaemonAndFuelSummary() throws Exception {
        JSONObject cal = new JSONObject(phone.get("/cal_battery"));
        assertEquals("", cal.getString("result"));
        // With neither the daemon nor the fuel summary app answering, every text field is empty
        // and cycle is -100.
        assertEquals(-100, cal.getInt("cycle"));

        JSONObject cycle = new JSONObject(phone.get("/battery_cycle?cycle=500"));
        assertEquals("", cycle.getString("beforeCount"));
        assertEquals("", cycle.getString("result"));
        assertEquals("", cycle.getString("afterCount"));
        assertEquals(-100, cycle.getInt("cycle"));
    }

    @Test
    public void myPhoneReportsThePhonesIdentity() throws Exception {
        // The permission is granted so that the IMEI can be read; the other fields come from the
        // sample phone.
        shadowOf(phone.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SystemProperties.set("sys.otp_require_back_main", "1");

        JSONObject info = new JSONObject(phone.get("/myPhone"));
        assertEquals(0, info.getInt("status"));
        assertEquals("861234567890123", info.getString("imei"));
        assertEquals("1", info.getString("otp_back_main"));
        // otp_back_sub is -1 because its property is never set, while otp_back_main echoes the "1"
        // set above.
        assertEquals("-1", info.getString("otp_back_sub"));
        assertEquals("PD2183", info.getString("product"));
        assertEquals("sample phone", info.getString("model"));
        assertEquals("QCOM", info.getString("platform"));
    }

    @Test
    public void logZipCarriesTheKernelExceptionLogs() throws Exception {
        // QCOM phones keep KE logs in data/bbkpanic/, taken from the working directory (/ on the phone)
        File panic = workingDir("data/bbkpanic");
        // The file name is kept unchanged inside the archive under upload/bbkpanic/.
        Files.write(new File(panic, "q_qd_20250101").toPath(), "kernel panic".getBytes(StandardCharsets.UTF_8));

        // getBytes returns the raw body, since /log answers a zip archive and not text.
        Map<String, String> zip = unzip(phone.getBytes("/log"));
        assertEquals("kernel panic", zip.get("upload/bbkpanic/q_qd_20250101"));
    }

    /** The sample's third-party apps (stubs/apps.csv), without the log-system app, a system app. */
    @Test
    public void thirdAppInfoListsTheInstalledThirdPartyApps() throws Exception {
        assertEquals("", new JSONObject(phone.get("/inspectresult")).getString("inspectresult"));
        JSONArray apps = new JSONObject(phone.get("/thirdappinfo")).getJSONArray("thirdappinfo");
        Map<String, String> listed = new HashMap<>();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            // Keyed by package name with name and version joined, so one map comparison checks all
            // three fields of every entry; a duplicate package would overwrite the earlier one.
            listed.put(app.getString("bid"), app.getString("ne") + " " + app.getString("ver"));
        }
        assertEquals(Map.of("com.example.video", "Video 5.2.1", "com.example.chat", "Chat 8.0.3", "com.example.notes", "Notes 2.1"),
                listed);
    }

    @Test
    public void checkRunsTheItemAndCheckResultReadsIt() throws Exception {
        // A value of "1" makes item 101 fail, with the root strings as its content and suggestion.
        SystemProperties.set("persist.sys.is_root", "1");
        JSONObject result = CheckItem.run(phone, 101);
        assertFalse(result.getBoolean("state"));
        assertEquals(phone.app().getString(R.string.is_root), result.getString("content"));
        assertEquals(phone.app().getString(R.string.pc_inspect_root), result.getString("suggest"));
    }

    @Test
    public void languageSwitchesTheAppLocale() throws Exception {
        // The locale is saved because the route changes the app's resources configuration; the
        // finally block puts it back even when an assertion fails.
        Locale before = phone.app().getResources().getConfiguration().getLocales().get(0);
        try {
            // type=0 selects simplified Chinese and the route answers the plain text "0".
            assertEquals("0", phone.get("/language?type=0"));
            assertEquals(Locale.SIMPLIFIED_CHINESE, phone.app().getResources().getConfiguration().getLocales().get(0));
        } finally {
            Configuration config = phone.app().getResources().getConfiguration();
            config.setLocale(before);
            phone.app().getResources().updateConfiguration(config, phone.app().getResources().getDisplayMetrics());
        }
    }

    @Test
    public void calibrationCopiesAndCrashCounts() throws Exception {
        assertEquals("0", phone.get("/otp_copyed?cp=1"));
        Intent copied = lastBroadcast("com.vivo.uplog.OptCopyed.OPT_ACTION");
        // The cp query value arrives as a string extra, "1", on the broadcast.
        assertEquals("1", copied.getStringExtra("cp"));

        File panic = workingDir("data/bbkpanic");
        // Of these four files the expected counts take two as KE and one as SWT, with the
        // remaining name counted in neither.
        for (String name : new String[]{"q_qd_1", "s_qd_2", "system_server.JE", "notes.txt"}) {
            new File(panic, name).createNewFile();
        }
        JSONObject counts = new JSONObject(phone.get("/ke_count"));
        assertEquals(2, counts.getInt("keCount"));
        assertEquals(1, counts.getInt("swtCount"));
    }

    /**
     * The fingerprint calibration backup in the phone's persist partition (stubs/persist), read and
     * written through the engineering-mode service: pulled to sdcard/sda_finger/, then a file that the
     * PC pushed there is copied back.
     */
    @Test
    public void fingerprintCalibrationIsPulledAndCopiedBack() throws Exception {
        // Path relative to the working directory where the copy-back must land.
        File persisted = new File("mnt/vendor/persist/fingerprint/base_cali_spmt1_backup.so");
        JSONObject pulled = new JSONObject(phone.get("/finger_print_pull"));
        assertTrue(pulled.getBoolean("result"));
        // md5 is the lower-case hex MD5 of the stub file, so the pulled copy has to match it byte
        // for byte.
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(
                new File("stubs/persist/fingerprint/base_cali_spmt1_backup.so").toPath()))), pulled.getString("md5"));

        // 2500 bytes of one fill value differ from the stub's contents, so equal bytes afterwards
        // can only come from the copy back.
        byte[] pushed = new byte[2500];
        Arrays.fill(pushed, (byte) 0xA5);
        Files.write(new File("sdcard/sda_finger/base_cali_spmt1_backup.so").toPath(), pushed);
        // The route answers the plain text "1" once the file from sdcard/sda_finger/ has been
        // copied back.
        assertEquals("1", phone.get("/finger_print_copyed"));
        assertArrayEquals(pushed, Files.readAllBytes(persisted.toPath()));
    }

    /** The front cameras' serials, on a model that reports them (PD1969), from the persist partition (stubs/persist). */
    @Test
    public void myPhoneReportsTheFrontCameraSerials() throws Exception {
        // The serials are reported only for this model; the expected value is the two serials
        // joined with no separator.
        SystemProperties.set("ro.vivo.product.model", "PD1969");
        assertEquals("FM2183A0001234FW2183A0005678",
                new JSONObject(phone.get("/myPhone")).getString("dual_calibration_front_id"));
    }

    /** The fingerprint-engineer app (version 3, stubs/other-apps.tsv) answers each test with its broadcast; before 3, NA. */
    @Test
    public void fingerprintEngineerTestsAnswerWithItsBroadcast() throws Exception {
        assertEquals("pass", new JSONObject(phone.get("/sop_ir_test")).getString("result"));
        assertEquals("pass", new JSONObject(phone.get("/sop_spi_test")).getString("result"));
        // started[0] is the first test's intent, and it carries from=sda.
        assertEquals("sda", started.get(0).getStringExtra("from"));

        // Installing version code 2 replaces the sample's version 3, and below 3 the route answers
        // NA instead of asking the app.
        install("com.vivo.fingerprintengineer", "Fingerprint", "1.0", 2);
        assertEquals("NA", new JSONObject(phone.get("/sop_spi_test")).getString("result"));
    }

    /** The fuel-summary app counts the clear up (stubs/phone.properties: aging cycle 120, 3 clears before). */
    @Test
    public void clearBatteryCycleAsksTheFuelSummary() throws Exception {
        assertEquals("success", new JSONObject(phone.get("/clear_battery_cycle")).getString("result"));
        // The sample records 3 earlier clears, so a successful clear leaves the counter at 4.
        assertEquals(4, SystemProperties.getInt("persist.log.tag.cycle_cls", -1));
    }

    @Test
    public void setAirplaneModeWritesTheSettingAndTellsTheSystem() throws Exception {
        // set=0 turns airplane mode on (setting 1) and broadcasts state true; set=1 turns it off
        // again.
        assertEquals("success", phone.get("/set_airplane_mode?set=0"));
        assertEquals(1, Settings.Global.getInt(phone.app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON));
        assertTrue(lastBroadcast(Intent.ACTION_AIRPLANE_MODE_CHANGED).getBooleanExtra("state", false));

        assertEquals("success", phone.get("/set_airplane_mode?set=1"));
        assertEquals(0, Settings.Global.getInt(phone.app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON));
    }

    @Test
    public void updateCailResultMarksTheLightSensorCalibrated() throws Exception {
        JSONObject other = new JSONObject(phone.post("/update_cail_result",
                "application/x-www-form-urlencoded", "cailType=LIGHTTEST&result=0"));
        assertEquals(0, other.getInt("status"));
        assertEquals("", SystemProperties.get("persist.sys.als_cali_flag"));

        JSONObject light = new JSONObject(phone.post("/update_cail_result",
                "application/json", "{\"cailType\":\"LIGHTTEST\",\"result\":\"1\"}"));
        assertEquals(1, light.getInt("status"));
        assertEquals("1", SystemProperties.get("persist.sys.als_cali_flag"));
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(phone.app()).getBroadcastIntents();
        // The list is scanned from its end, so when an action was broadcast more than once the
        // newest intent is returned.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        // An AssertionError makes a missing broadcast fail the test like any other failed
        // assertion.
        throw new AssertionError("no broadcast " + action);
    }

    private void install(String packageName, String label, String versionName, int versionCode) {
        // The PackageInfo from Phone.app is given the requested version name and code before
        // phone.install puts it on the phone.
        PackageInfo info = Phone.app(packageName, label, 0);
        info.versionName = versionName;
        info.versionCode = versionCode;
        phone.install(info);
    }

    /** A directory relative to the working directory, where the handlers' relative paths lead. */
    private File workingDir(String path) {
        File dir = new File(path);
        // Only the first path segment is recorded, and only when it is missing: for
        // "data/bbkpanic" that is "data", so deleting it in stop() removes everything mkdirs made.
        File top = new File(path.split("/")[0]);
        if (!top.exists()) {
            made.add(top);
        }
        dir.mkdirs();
        return dir;
    }

    private static Map<String, String> unzip(byte[] bytes) throws Exception {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // readAllBytes reads to the end of the current entry only; entries with the same
                // name keep the last one read.
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    private static void delete(File file) {
        // listFiles is null for a plain file; children are deleted first because File.delete
        // cannot remove a directory that still has entries.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
