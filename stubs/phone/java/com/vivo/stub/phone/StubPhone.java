/*
 * Stand-in for the phone's own state and for the platform services and other apps that the app
 * reads, as plain files in stubs/ beside phone.properties give them (edit them before the start):
 * the third-party apps (apps.csv) with the permission manager's background-start table, their
 * traffic (traffic.csv, the "netstats" service), battery use (battery.properties, the
 * "batterystats" service), slot 0's IMEI, SIM and radio (the "phone" service), the storage sizes,
 * NFC and the camera's flash unit, a removable SD card, the Wi-Fi networks and Bluetooth devices
 * nearby, a wired headset and the network's service state (phone-state.properties), the log-system
 * app (logsystem/), the phone's logs (logs/, put in sdcard/bbk_log/log under the working directory,
 * the phone's /) and its persist partition (persist/, put in mnt/vendor/persist, read and written
 * by the engineering-mode service IVivoEm of stubs/src); the vendor's root daemon
 * "vivo_daemon.service" is registered; the other apps that answer started screens (other-apps.tsv),
 * the fuel-summary app, the battery-health service and the security app's scan results (secure/);
 * the phone runs this app's own process. The host (com.vivo.sda.host.Phone) sets it all up when
 * the phone starts.
 */
package com.vivo.stub.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryConsumer;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.android.internal.app.IBatteryStats;
import com.android.internal.telephony.ITelephony;

import android.net.INetworkStatsService;

import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

public final class StubPhone {

    /** The folder of the files; the tests and the host example run in the project folder. */
    public static final String DIR_PROPERTY = "stub.phone.dir";
    /** Where the phone keeps its logs, under the working directory (the phone's /). */
    private static final File LOGS = new File("sdcard/bbk_log/log");
    /** The phone's persist partition, under the working directory. */
    private static final File PERSIST = new File("mnt/vendor/persist");
    /** Where the removable card is mounted, under the working directory. */
    private static final File CARD = new File("storage/1A2B-3C4D").getAbsoluteFile();
    /** What start made in the working directory, taken away at stop. */
    private static final List<File> made = new ArrayList<>();

    private StubPhone() {
    }

    public static void start(Application app) throws IOException, ReflectiveOperationException {
        File dir = new File(System.getProperty(DIR_PROPERTY, "stubs"));
        Properties state = properties(new File(dir, "phone-state.properties"));
        PackageManager pm = app.getPackageManager();

        Map<String, Integer> uids = new HashMap<>();
        List<String[]> apps = rows(new File(dir, "apps.csv"), ",");
        List<String[]> boot = new ArrayList<>();
        for (String[] row : apps.subList(1, apps.size())) {
            PackageInfo info = app(row[0], row[1], Integer.parseInt(row[4]));
            info.versionName = row[2];
            info.versionCode = Integer.parseInt(row[3]);
            if (row[5].equals("yes")) {
                ActivityInfo receiver = new ActivityInfo();
                receiver.packageName = row[0];
                receiver.name = row[0] + ".BootReceiver";
                receiver.applicationInfo = info.applicationInfo;
                info.receivers = new ActivityInfo[] {receiver};
            }
            install(app, info);
            uids.put(row[0], Integer.parseInt(row[4]));
            if (!row[6].isEmpty()) {
                boot.add(new String[] {String.valueOf(boot.size() + 1), row[0], row[4], "0", row[6]});
            }
        }
        SQLiteDatabase permissions = SQLiteDatabase.create(null);
        TablesProvider.fill(permissions, "bg_start_up_apps", new String[] {"_id", "pkgname", "pkguid", "setbyuser", "currentstate"}, boot);
        TablesProvider.serve(permissions, "com.vivo.permissionmanager.provider.permission");

        NetStatsService netStats = new NetStatsService();
        List<String[]> traffic = rows(new File(dir, "traffic.csv"), ",");
        for (String[] row : traffic.subList(1, traffic.size())) {
            netStats.traffic.put(uids.get(row[0]), new long[] {
                    Long.parseLong(row[1]), Long.parseLong(row[2]), Long.parseLong(row[3]), Long.parseLong(row[4])});
        }
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, netStats);

        BatteryStatsService batteryStats = new BatteryStatsService();
        Properties battery = properties(new File(dir, "battery.properties"));
        batteryStats.onBatteryMs = Long.parseLong(battery.getProperty("onBatterySeconds")) * 1000;
        for (int component = 0; component < BatteryConsumer.POWER_COMPONENT_COUNT; component++) {
            batteryStats.parts[component] = Double.parseDouble(
                    battery.getProperty("part." + BatteryConsumer.powerComponentIdToString(component), "0"));
        }
        for (String key : battery.stringPropertyNames()) {
            if (key.startsWith("app.")) {
                batteryStats.apps.put(uids.get(key.substring(4)), Double.parseDouble(battery.getProperty(key)));
            }
        }
        ShadowServiceManager.addBinderService("batterystats", IBatteryStats.class, batteryStats);

        boolean radioOn = Boolean.parseBoolean(state.getProperty("radio.on"));
        ShadowServiceManager.addBinderService("phone", ITelephony.class, new ITelephony.Default() {
            @Override
            public boolean isRadioOn(String callingPackage) {
                return radioOn;
            }
        });
        int simState = TelephonyManager.class.getField("SIM_STATE_" + state.getProperty("sim.0.state")).getInt(null);
        ServiceState service = new ServiceState();
        service.setState(Boolean.parseBoolean(state.getProperty("network.inService"))
                ? ServiceState.STATE_IN_SERVICE : ServiceState.STATE_OUT_OF_SERVICE);
        for (TelephonyManager telephony : new TelephonyManager[] {app.getSystemService(TelephonyManager.class), TelephonyManager.getDefault()}) {
            shadowOf(telephony).setImei(0, state.getProperty("imei.0"));
            shadowOf(telephony).setSimState(0, simState);
            shadowOf(telephony).setSubscriberId(state.getProperty("sim.0.imsi"));
            shadowOf(telephony).setServiceState(service);
        }

        statFs(Environment.getDataDirectory(), state, "data");
        statFs(Environment.getExternalStorageDirectory(), state, "sdcard");
        // the phone's own storage is mounted; a removable card when the sample gives its size
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (!state.getProperty("card.totalBytes", "").isEmpty()) {
            if (!CARD.getParentFile().exists()) {
                made.add(CARD.getParentFile());
            }
            CARD.mkdirs();
            shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(CARD.getName(), CARD,
                    "SD card", UserHandle.CURRENT, Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
            statFs(CARD, state, "card");
        }

        List<ScanResult> networks = new ArrayList<>();
        for (String ssid : list(state, "wifi.networks")) {
            ScanResult network = new ScanResult();
            network.SSID = ssid;
            networks.add(network);
        }
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(networks);
        boolean bluetooth = Boolean.parseBoolean(state.getProperty("bluetooth.on"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(bluetooth ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
        BluetoothRadio.nearby = list(state, "bluetooth.nearby");
        app.getSystemService(AudioManager.class).setWiredHeadsetOn(Boolean.parseBoolean(state.getProperty("headset")));

        // the vendor's root daemon: its proxy (VivoDmServiceProxy) answers each call with RemoteException
        Binder daemon = new Binder();
        ShadowServiceManager.addBinderService("vivo_daemon.service", IInterface.class, () -> daemon);

        boolean nfc = Boolean.parseBoolean(state.getProperty("nfc"));
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC, nfc);
        ShadowNfcAdapter.setNfcHardwareExists(nfc);
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, Boolean.parseBoolean(state.getProperty("camera.flash")));
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", camera);

        // the phone runs this app's own process
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<>(List.of(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null))));

        LogSystemApp.install(app, Integer.parseInt(state.getProperty("logsystem.versionCode")), new File(dir, "logsystem"));
        put(new File(dir, "logs").toPath(), LOGS);
        put(new File(dir, "persist").toPath(), PERSIST);

        // the apps that answer started screens, the fuel summary, the battery health and the security app's scan results
        OtherApps.install(app, new File(dir, "other-apps.tsv"));
        FuelSummaryApp.install(app);
        BatteryHealthService.install(app, Float.parseFloat(state.getProperty("powersaving.batteryCapacity")));
        TablesProvider.serve(TablesProvider.tables(new File(dir, "secure")), "com.iqoo.secure.provider.secureprovider");
    }

    /** Takes away what start made in the working directory. */
    public static void stop() throws IOException {
        for (File top : made) {
            try (Stream<Path> files = Files.walk(top.toPath())) {
                for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(file);
                }
            }
        }
        made.clear();
    }

    /** Copies a sample folder into the phone's folder at. */
    private static void put(Path sample, File at) throws IOException {
        File top = new File(at.getPath().split("/")[0]);
        if (!top.exists()) {
            made.add(top);
        }
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = at.toPath().resolve(sample.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** The comma-separated values of a key; none when it is empty. */
    private static List<String> list(Properties state, String key) {
        String value = state.getProperty(key, "").trim();
        return value.isEmpty() ? new ArrayList<>() : Arrays.asList(value.split(" *, *"));
    }

    /** The size and free space of a partition, as StatFs reports it (in 4 kB blocks). */
    private static void statFs(File partition, Properties state, String name) {
        int total = (int) (Long.parseLong(state.getProperty(name + ".totalBytes")) / 4096);
        int free = (int) (Long.parseLong(state.getProperty(name + ".freeBytes")) / 4096);
        ShadowStatFs.registerStats(partition, total, free, free);
    }

    /** Another app's package, to complete and then install. */
    public static PackageInfo app(String packageName, String label, int uid) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.uid = uid;
        app.applicationInfo.nonLocalizedLabel = label;
        return app;
    }

    /** Installs another app on the phone. */
    public static void install(Application phone, PackageInfo app) {
        shadowOf(phone.getPackageManager()).installPackage(app);
        if (app.applicationInfo.uid != 0) {
            shadowOf(phone.getPackageManager()).setPackagesForUid(app.applicationInfo.uid, app.packageName);
        }
    }

    /** Installs a preinstalled system app of the phone with its version code. */
    static void installSystemApp(Application phone, String packageName, String label, int versionCode) {
        PackageInfo app = app(packageName, label, 0);
        app.versionCode = versionCode;
        app.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        install(phone, app);
    }

    /** The lines of a table file split into fields (its header first), without its # comments. */
    static List<String[]> rows(File file, String separator) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split(separator, -1));
            }
        }
        return rows;
    }

    private static Properties properties(File file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }
}
