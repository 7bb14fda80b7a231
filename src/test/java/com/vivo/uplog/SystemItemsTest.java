package com.vivo.uplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vivo.sda.R;
import com.vivo.sda.host.Phone;
import com.vivo.sda.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Locale;

/** System and device items of /check (kind a) computed on the phone from what the platform reports. */
@RunWith(RobolectricTestRunner.class)
public class SystemItemsTest {

    private Phone phone;

    @Before
    public void start() {
        phone = new Phone();
    }

    @After
    public void stop() {
        phone.stop();
    }

    private String string(int id) {
        return phone.app().getString(id);
    }

    /** 103: the IMEI of slot 0 as the telephony service reports it (ImeiUtil; stubs/phone-state.properties). */
    @Test
    public void imeiItemShowsTheImeiOfSlotZero() throws Exception {
        JSONObject result = CheckItem.run(phone, 103);

        assertTrue(result.getBoolean("state"));
        assertEquals(string(R.string.imei_result) + "861234567890123", result.getString("content"));
    }

    /** 307: total and free RAM from /proc/meminfo, read through Cmd ("cat"). */
    @Test
    public void ramItemReadsMemInfo() throws Exception {
        long totalKb = 0;
        for (String line : Files.readAllLines(new File("/proc/meminfo").toPath())) {
            if (line.startsWith("MemTotal:")) {
                totalKb = Long.parseLong(line.split(" +")[1]);
            }
        }

        JSONObject result = CheckItem.run(phone, 307);

        String total = String.format(Locale.US, "%.2f", (float) totalKb / 1024 / 1024);
        assertTrue(result.getString("content"), result.getString("content").matches(total.replace(".", "\\.") + " / [0-9.,]+ GB"));
        assertTrue(result.getBoolean("state"));
    }

    /** 305 and 306: the data partition's and the SD card's space, as StatFs reports it (stubs/phone-state.properties). */
    @Test
    public void storageItemsMeasureTheDataPartitionAndTheSdCard() throws Exception {
        JSONObject data = CheckItem.run(phone, 305);
        assertTrue(data.getBoolean("state"));
        assertEquals("51.54 GB/137 GB", data.getString("content"));

        assertEquals("112.00 / 40.00 GB", CheckItem.run(phone, 306).getString("content"));
    }

    /**
     * 308: third-party apps with a receiver that the permission manager lets start in the background (stubs/apps.csv:
     * Video; Chat is forbidden, Notes has no receiver).
     */
    @Test
    public void autoBootItemListsThirdPartyAppsWithAReceiver() throws Exception {
        JSONObject result = CheckItem.run(phone, 308);

        assertEquals("Video", result.getString("content"));
        assertFalse(result.getBoolean("state"));
        assertEquals(string(R.string.autoboot_suggest), result.getString("suggest"));
    }

    /** 311: the security app's scan results (stubs/secure/scan_result_list.tsv) name a file still on the phone. */
    @Test
    public void virusItemFindsTheFlaggedFileOnThePhone() throws Exception {
        JSONObject result = CheckItem.run(phone, 311);

        assertFalse(result.getBoolean("state"));
        assertEquals(string(R.string.virus_scanning_abnormal), result.getString("content"));
    }

    /**
     * 606: the battery-health service's capacity, 87.5 % (stubs/phone-state.properties), of the design capacity that the
     * platform's power profile gives (1000 mAh).
     */
    @Test
    public void batterySizeItemAsksTheBatteryHealthService() throws Exception {
        JSONObject result = CheckItem.run(phone, 606);

        assertEquals("1000.0@@870.0@@87", result.getString("content"));
    }

    /** 310: size and free space of the removable card (Utils.isSupportTF, StorageDetect's secondary storage; stubs/phone-state.properties). */
    @Test
    public void sdCardItemMeasuresTheRemovableCard() throws Exception {
        JSONObject result = CheckItem.run(phone, 310);

        assertEquals("8.00 / 32.00 GB," + string(R.string.normal), result.getString("content"));
        assertTrue(result.getBoolean("state"));
    }

    /** 310's speed test writes and reads its file on the card whose speed it reports. */
    @Test
    public void sdCardItemTimesTheCardItself() throws Exception {
        Path card = Utils.getRemovableVolume(phone.app()).getDirectory().toPath();
        try (WatchService watch = card.getFileSystem().newWatchService()) {
            card.register(watch, StandardWatchEventKinds.ENTRY_CREATE);
            CheckItem.run(phone, 310);
            WatchKey key = watch.poll();
            assertTrue(key != null && key.pollEvents().stream().anyMatch(e -> ".speed.test".equals(e.context().toString())));
        }
    }
}
