package com.vivo.uplog;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.vivo.sda.host.Phone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The routes answered from the log-system app's providers. */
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
        assertEquals("no data", phone.get("/get_data_by_database?id=805"));

        LogSystemProvider logSystem = provider("com.evmerel.iqoo.logsystem");
        logSystem.event("805", "8060", "ok");
        logSystem.event("805", "8061", "weak");
        logSystem.event("1052", "10521", "full");

        JSONArray rows = new JSONArray(phone.get("/get_data_by_database?id=805"));
        assertEquals(2, rows.length());
        assertEquals("8060", rows.getJSONObject(0).getString("event_label"));
        assertEquals("ok", rows.getJSONObject(0).getString("event_value"));
        assertEquals("weak", rows.getJSONObject(1).getString("event_value"));
        assertEquals("2025-01-02", rows.getJSONObject(1).getString("analysisdate"));
    }

    @Test
    public void logSystemVersionAndModuleInfo() throws Exception {
        PackageInfo app = Phone.app("com.evmerel.iqoo.logsystem", "Log system", 0);
        app.versionCode = 7;
        phone.install(app);
        assertEquals("7", phone.get("/clouddiagnosis_version"));

        assertEquals("no data", phone.get("/moduleinfo"));
        provider("com.evmerel.iqoo.logsystem.info").module("{\"level\":2}", 12, "805");
        LogSystemProvider aaa = provider("com.evmerel.iqoo.logsystemes");
        aaa.event("805", "8060", "ok");
        aaa.event("805", "8061", "weak");
        aaa.event("1052", "10521", "full");

        JSONObject info = new JSONObject(phone.get("/moduleinfo"));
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

    private static LogSystemProvider provider(String authority) {
        return Robolectric.buildContentProvider(LogSystemProvider.class).create(authority).get();
    }

    /** Stand-in for the log-system app's providers: its tables, filled by the test. */
    public static class LogSystemProvider extends ContentProvider {

        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE aaa (event_id TEXT, event_label TEXT, start_time TEXT, end_time TEXT, duration TEXT,"
                    + " lunchcount TEXT, event_value TEXT, analysisdate TEXT)");
            db.execSQL("CREATE TABLE wdib (dt TEXT, moduleid INTEGER, event_id TEXT)");
            return true;
        }

        void module(String dt, int moduleId, String eventId) {
            ContentValues row = new ContentValues();
            row.put("dt", dt);
            row.put("moduleid", moduleId);
            row.put("event_id", eventId);
            db.insert("wdib", null, row);
        }

        void event(String id, String label, String value) {
            ContentValues row = new ContentValues();
            row.put("event_id", id);
            row.put("event_label", label);
            row.put("start_time", "1735776000000");
            row.put("end_time", "1735779600000");
            row.put("duration", "3600000");
            row.put("lunchcount", "1");
            row.put("event_value", value);
            row.put("analysisdate", "2025-01-02");
            db.insert("aaa", null, row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert(uri.getLastPathSegment(), null, values);
            return uri;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
