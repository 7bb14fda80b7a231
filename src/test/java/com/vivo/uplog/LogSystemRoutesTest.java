/*
 * Checks the routes and the check item whose answers come from the log-system app's stubs:
 * database rows for an event, the version and module info, the full-hash log analysis and item
 * 301's storage speed. Every test gets its own Phone, stopped afterwards. The full-hash tests run
 * inside onTheLogData, which removes any directories under /data on this machine that the route
 * created and that were missing before the test.
 */
package com.vivo.uplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import com.evmerel.iqoo.logsystem.service.ILogAnalysisService;
import com.vivo.sda.R;
import com.vivo.sda.host.Phone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The routes and the item answered from the log-system app (stubs/logsystem, stubs/logs). */
@RunWith(RobolectricTestRunner.class)
public class LogSystemRoutesTest {

    private Phone phone;

    @Before
    public void start() {
        phone = new Phone();
    }

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void databaseRowsOfTheAskedEvent() throws Exception {
        // Event 805 has two rows, and they come back in the stubs' order.
        JSONArray rows = new JSONArray(phone.get("/get_data_by_database?id=805"));
        assertEquals(2, rows.length());
        assertEquals("8060", rows.getJSONObject(0).getString("event_label"));
        assertEquals("ok", rows.getJSONObject(0).getString("event_value"));
        assertEquals("weak", rows.getJSONObject(1).getString("event_value"));
        assertEquals("2025-01-02", rows.getJSONObject(1).getString("analysisdate"));
    }

    @Test
    public void databaseRowsWithoutAnIdAnswerNoData() throws Exception {
        // Without an id the route answers the plain text "no data" instead of a JSON array.
        assertEquals("no data", phone.get("/get_data_by_database"));
    }

    @Test
    public void logSystemVersionAndModuleInfo() throws Exception {
        // The version is answered as plain text, not JSON.
        assertEquals("7", phone.get("/clouddiagnosis_version"));

        JSONObject info = new JSONObject(phone.get("/moduleinfo"));
        // dt holds the module records and aaa the event rows; platform comes from the sample
        // phone.
        JSONObject module = info.getJSONArray("dt").getJSONObject(0);
        assertEquals(2, module.getInt("level"));
        assertEquals(12, module.getInt("moduleid"));
        assertEquals("805", module.getString("event_id"));
        JSONArray events = info.getJSONArray("aaa");
        assertEquals(2, events.length());
        assertEquals("ok", events.getJSONObject(0).getString("event_value"));
        assertEquals("full", events.getJSONObject(1).getString("event_value"));
        assertEquals("QCOM", info.getString("platform"));
    }

    /**
     * The phone's logs are copied to /data/logData/sda, the analysis service's entries for them get the model and
     * IMEI, and the copy is taken away again.
     */
    @Test
    public void fullHashAnalysesThePhonesLogs() throws Throwable {
        onTheLogData(() -> {
            JSONArray data = new JSONObject(phone.get("/clouddiagnosis_fullhash")).getJSONArray("data");
            assertEquals(2, data.length());
            assertEquals("dropbox/data_app_anr@1735779600000.txt", data.getJSONObject(0).getString("file"));
            assertEquals("dropbox/data_app_crash@1735776000000.txt", data.getJSONObject(1).getString("file"));
            assertEquals("PD2183", data.getJSONObject(0).getString("model"));
            assertEquals("861234567890123", data.getJSONObject(0).getString("imei"));
            // The copy under /data/logData/sda must already be gone by the time the answer
            // arrives.
            assertFalse(new File("/data/logData/sda").exists());
        });
    }

    /** A full hash whose analysis fails answers no data, not the data of the request before it. */
    @Test
    public void fullHashWhoseAnalysisFailsAnswersNoData() throws Throwable {
        onTheLogData(() -> {
            // A first, successful analysis runs first, so a stale answer exists for the failing
            // request to wrongly repeat.
            phone.get("/clouddiagnosis_fullhash");
            // Binding the analysis intent now reaches a service whose getDiagnoseInfo throws
            // RemoteException, so the second request's analysis fails.
            shadowOf(phone.app()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.vivo.intent.action.LOG_ANALYSIS_CENTER").setPackage("com.evmerel.iqoo.logsystem"),
                    new ComponentName("com.evmerel.iqoo.logsystem", "com.evmerel.iqoo.logsystem.LogAnalysisService"),
                    new ILogAnalysisService.Stub() {
                        @Override
                        public String getDiagnoseInfo(String path) throws RemoteException {
                            throw new RemoteException("analysis failed");
                        }
                    });
            // The failed analysis answers the plain text "no data!".
            assertEquals("no data!", phone.get("/clouddiagnosis_fullhash"));
        });
    }

    /** 301: the storage speed the log system measured (tiotest 50, 20, 12.5, 6) is not slow. */
    @Test
    public void ioSlowItemReadsTheMeasuredStorageSpeed() throws Exception {
        JSONObject result = CheckItem.run(phone, 301);

        assertTrue(result.getBoolean("state"));
        assertEquals(phone.app().getString(R.string.io_normal), result.getString("content"));
    }

    /** Runs a full-hash check; what the route makes on this machine's /data, as on the phone, goes again. */
    private static void onTheLogData(ThrowingRunnable check) throws Throwable {
        File logData = new File("/data/logData");
        File top = logData;
        // Walks up to the highest missing ancestor: with /data absent, top ends at /data; with
        // /data present, top stays /data/logData.
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        // Recorded before the check runs; if the directory already existed, nothing is deleted
        // afterwards.
        boolean hadTop = top.exists();
        try {
            check.run();
        } finally {
            if (!hadTop) {
                // The inner directory is deleted first because File.delete removes only empty
                // directories; when top is logData itself, the second delete finds nothing left.
                logData.delete();
                top.delete();
            }
        }
    }
}
