package com.vivo.sda.detect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.vivo.sda.host.Phone;
import com.vivo.stub.server.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The whole scan, with its network check and device info, against the stand-in
 * servers of stubs/servers.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final List<Integer> messages = new ArrayList<>();
    private Handler handler;
    /** The scan copies its memory tester to the phone's /data, here this machine's: what was not there goes again. */
    private final File data = new File("/data");
    private final boolean hadData = data.exists();
    private final boolean hadMemtest = new File(data, "memtest").exists();

    private Phone phone;

    @Before
    public void start() {
        StubServers.start();
        phone = new Phone();
        TestManager.init(phone.app());
        handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));
    }

    @After
    public void stop() {
        phone.stop();
        StubServers.useNetCheck(null);
        File memtest = new File(data, "memtest");
        if (!hadMemtest && memtest.listFiles() != null) {
            for (File file : memtest.listFiles()) {
                file.delete();
            }
            memtest.delete();
        }
        if (!hadData) {
            data.delete();
        }
    }

    /** Runs the job on a thread of its own, as the app does, while the phone's main looper runs. */
    private void run(Runnable job) throws InterruptedException {
        Thread thread = new Thread(job, "scan");
        thread.start();
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences results() {
        return TestManager.getInstance().getContext().getSharedPreferences("cpuramstab", 0);
    }

    @Test
    public void scanRunsEveryDetectToItsEndMessage() throws Exception {
        run(() -> Doctor.getInstance().start(handler));

        // Each detect announces itself (20 software, 21 storage, 23 battery, 27 devices, 22 misc,
        // 24 hardware, 25 net check), reports its progress range (37) and ends with 38.
        List<Integer> expected = new ArrayList<>();
        for (int detect : new int[] {20, 21, 23, 27, 22, 24, 25}) {
            expected.addAll(Arrays.asList(detect, 37, 38));
        }
        assertEquals(expected, messages);
        // Device info asked the update server for the latest version of this model.
        assertEquals("1.7.0", Doctor.sDevice.latestVersion);
        // The CPU and memory tests (memtest, the asset's stand-in) passed.
        assertEquals(1, results().getInt("cpu", 0));
        assertEquals(1, results().getInt("ram", 0));
        // Network check: 2, the server answered the configuration, then each check URL with the
        // expected value.
        assertEquals(2, results().getInt("ip", 0));
        assertEquals(2, results().getInt("url", 0));
        assertEquals(2, results().getInt("img_connect_check", 0));
        assertEquals(2, results().getInt("apk_connect_check", 0));
        // The download was made, but the stand-in's file is not the maker's (its MD5 differs), so
        // no speed is recorded.
        assertEquals("", results().getString("apk_download_check", null));
    }

    @Test
    public void netCheckRecordsUnreachableAndUnconfiguredChecks() throws Exception {
        // The image check names a server that cannot be reached (its name is not mapped); the APK
        // checks are not configured.
        File netcheck = temp.newFile("netcheck.json");
        Files.write(netcheck.toPath(), ("{\"configuration\": {"
                + "\"url\": \"http://appstore.brand.example/network/main\","
                + "\"img_connect_check\": \"http://unreachable.example/network/img\"},"
                + "\"value\": \"c299c42708e1badb\"}").getBytes(StandardCharsets.UTF_8));
        StubServers.useNetCheck(netcheck.toPath());

        run(() -> new NetCheckDetect(handler).detect());

        assertEquals(Arrays.asList(25, 37, 38), messages);
        assertEquals(2, results().getInt("ip", 0));
        assertEquals(2, results().getInt("url", 0));
        // 3: checked and failed; 4: nothing to check.
        assertEquals(3, results().getInt("img_connect_check", 0));
        assertEquals(4, results().getInt("apk_connect_check", 0));
        assertEquals(4, results().getInt("apk_download_check", 0));
    }
}
