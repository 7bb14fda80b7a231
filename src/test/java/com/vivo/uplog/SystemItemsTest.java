package com.vivo.uplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;

import com.vivo.sda.R;
import com.vivo.sda.host.Phone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** System and device items of /check (kind a) computed on the phone from what the platform reports. */
@RunWith(RobolectricTestRunner.class)
public class SystemItemsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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

    /** 103: the IMEI of slot 0 as the telephony service reports it (ImeiUtil). */
    @Test
    public void imeiItemShowsTheImeiOfSlotZero() throws Exception {
        shadowOf(phone.app().getSystemService(TelephonyManager.class)).setImei(0, "861234567890123");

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

    /** The permission manager's bg_start_up_apps table (another app's provider): currentstate per package. */
    public static class BootPermissions extends ContentProvider {
        static final Map<String, String> STATES = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (STATES.containsKey(args[0])) {
                cursor.addRow(new Object[] {1, args[0], 10000, 0, STATES.get(args[0])});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void install(String packageName, String label, int uid, boolean receiver) {
        PackageInfo info = Phone.app(packageName, label, uid);
        if (receiver) {
            ActivityInfo boot = new ActivityInfo();
            boot.packageName = packageName;
            boot.name = packageName + ".BootReceiver";
            boot.applicationInfo = info.applicationInfo;
            info.receivers = new ActivityInfo[] {boot};
        }
        phone.install(info);
    }

    /** 308: third-party apps with a receiver that the permission manager lets start in the background. */
    @Test
    public void autoBootItemListsThirdPartyAppsWithAReceiver() throws Exception {
        install("com.example.booter", "Booter", Process.FIRST_APPLICATION_UID + 77, true);
        install("com.example.quiet", "Quiet", Process.FIRST_APPLICATION_UID + 78, false);
        install("com.vivo.doctor", "Doctor", Process.FIRST_APPLICATION_UID + 79, true);
        BootPermissions.STATES.clear();
        BootPermissions.STATES.put("com.example.booter", "0");
        BootPermissions.STATES.put("com.example.quiet", "0");
        BootPermissions.STATES.put("com.vivo.doctor", "0");
        Robolectric.setupContentProvider(BootPermissions.class, "com.vivo.permissionmanager.provider.permission");

        JSONObject result = CheckItem.run(phone, 308);

        assertEquals("Booter", result.getString("content"));
        assertFalse(result.getBoolean("state"));
        assertEquals(string(R.string.autoboot_suggest), result.getString("suggest"));
    }

    /** 310: size and free space of the removable card (Utils.isSupportTF, StorageDetect's secondary storage). */
    @Test
    public void sdCardItemMeasuresTheRemovableCard() throws Exception {
        File card = tmp.newFolder("card");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(phone.app().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("card", card, "SD card", android.os.UserHandle.CURRENT, Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).build());
        // 512 MB card, 64 MB free, in 4 kB blocks
        ShadowStatFs.registerStats(card, 131072, 16384, 16384);

        JSONObject result = CheckItem.run(phone, 310);

        assertEquals("0.06 / 0.50 GB," + string(R.string.normal), result.getString("content"));
        assertTrue(result.getBoolean("state"));
    }
}
