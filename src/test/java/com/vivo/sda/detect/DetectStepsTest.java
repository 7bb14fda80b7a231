package com.vivo.sda.detect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.vivo.sda.R;
import com.vivo.sda.engineermode.AppLogCheck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

/** The scan's detect steps (Doctor runs each detect()) on what the platform reports. */
@RunWith(RobolectricTestRunner.class)
public class DetectStepsTest {

    private Application app;
    private TelephonyManager telephony;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        TestManager.init(app);
        telephony = app.getSystemService(TelephonyManager.class);
    }

    /** Misc step, one SIM: the carrier is named from the IMSI's prefix. */
    @Test
    public void miscNamesTheCarrierOfTheSim() {
        shadowOf(telephony).setActiveModemCount(1);
        // the scan reads the IMSI through the telephony service that TestManager holds
        shadowOf(TestManager.getInstance().getTelephonyManager()).setSubscriberId("460001234567890");

        MiscDetect misc = new MiscDetect(new Handler(Looper.getMainLooper()));
        misc.detect();

        assertEquals(Arrays.asList(app.getString(R.string.cloud_inspect_misc_cmcc)), misc.carrier);
    }

    /** Misc step, two SIMs on an MTK phone: each slot's carrier from its IMSI. */
    @Test
    public void miscNamesTheCarrierOfEachSlotOnMtk() {
        SystemProperties.set("ro.vivo.product.platform", "MTK6771");
        shadowOf(telephony).setActiveModemCount(2);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        TelephonyManager sim1 = new TelephonyManager(app, 1);
        shadowOf(sim1).setSubscriberId("460001234567890");
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, sim1);
        TelephonyManager sim2 = new TelephonyManager(app, 2);
        shadowOf(sim2).setSubscriberId("460011234567890");
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(2, sim2);

        MiscDetect misc = new MiscDetect(new Handler(Looper.getMainLooper()));
        misc.detect();

        assertEquals(Arrays.asList(app.getString(R.string.cloud_inspect_misc_cmcc),
                app.getString(R.string.cloud_inspect_misc_cucc)), misc.carrier);
    }

    /** Hardware step: an app's ANR that the system dropbox keeps (gzipped) is counted once. */
    @Test
    public void hardwareCountsAnAnrOfTheDropbox() throws Exception {
        File dropbox = new File(Environment.getDataDirectory(), "system/dropbox");
        // the dirs made here go again: the top one that was not there
        File made = dropbox.exists() ? null : dropbox;
        while (made != null && !made.getParentFile().exists()) {
            made = made.getParentFile();
        }
        dropbox.mkdirs();
        File anr = new File(dropbox, "data_app_anr@1700000000000.txt.gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(anr))) {
            out.write("Process: com.example.app\nPID: 4321\n".getBytes(StandardCharsets.UTF_8));
        }
        try {
            assertEquals(Collections.singletonMap("com.example.app", 1), new AppLogCheck(app).checkAppAnr());
        } finally {
            anr.delete();
            File dir = dropbox;
            while (made != null && dir.delete() && !dir.equals(made)) {
                dir = dir.getParentFile();
            }
        }
    }
}
