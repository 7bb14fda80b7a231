/*
 * Reads diagnostic records from a log content provider and returns them as JSON, and encrypts
 * strings through hidden KeyStore methods reached by reflection. getInstance builds the single
 * instance and stores the application context in a static field. Every query method, including the
 * static getWdiData, reads that field, so getInstance must run first; otherwise the query fails
 * inside its try block. Each query opens a cursor, turns every row into a JSONObject and closes
 * the cursor in finally. Both encrypt methods return Base64 text, or a fixed placeholder string
 * when anything fails.
 */
package com.vivo.clounddiagnosis;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.vivo.sda.utils.LogUtils;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VivoCloudData {
    private static final String TAG = "SDA_CloudData";
    private static final String MODULE_ID = "moduleid";
    private static final String EVENT_ID = "event_id";
    /**
     * Static and shared by all callers, starting true; it only gates the error logging in
     * getWdiData and the two encrypt methods, while the other methods log whatever its value.
     */
    private static boolean isDebug = true;

    /**
     * Fallback result of both encrypt methods, seven "-1" fields joined by "&&", returned whenever
     * encryption cannot run or yields null, so callers can only detect failure by comparing
     * against it.
     */
    private final String mOriginalLocation = "-1&&-1&&-1&&-1&&-1&&-1&&-1";
    /**
     * Static so the static getWdiData can reach it; it is written only in the constructor, so it
     * stays null until getInstance has run once, and it holds the application context so a
     * passed-in Activity is not kept alive.
     */
    private static Context mContext;
    private final int mVersion = 1;

    private VivoCloudData(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from building two instances. The context
     * argument matters only on the first call; later calls ignore it and return the existing
     * instance.
     */
    public static VivoCloudData getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VivoCloudData.class) {
                if (sInstance == null) {
                    sInstance = new VivoCloudData(context);
                }
            }
        }
        return sInstance;
    }

    public int getVersion() {
        return mVersion;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean status) {
        isDebug = status;
    }

    private static final Uri URI_WDIB = Uri.parse("content://com.evmerel.iqoo.logsystem.info/wdib");
    private static final Uri URI_AAA = Uri.parse("content://com.evmerel.iqoo.logsystemes/aaa");
    private final Uri URI_MTMP = Uri.parse("content://com.evmerel.iqoo.logsystem.info/mtmp");

    private static VivoCloudData sInstance;

    /**
     * Returns one JSON string per wdib row, or null when the provider gives no cursor or any row
     * fails. An empty table gives an empty array, not null.
     */
    public static String[] getWdiData() {
        LogUtils.d(TAG, "getWdiData");
        Cursor cur = null;
        String[] wdiData = null;
        // The projection asks for moduleid and event_id next to dt so they can be merged into the
        // dt JSON when it lacks them.
        String[] result = new String[]{"dt", MODULE_ID, EVENT_ID};
        try {
            ContentResolver mResolver = mContext.getContentResolver();
            cur = mResolver.query(URI_WDIB, result, null, null, null);
            if (cur == null) {
                LogUtils.w(TAG, "cur is null");
                return null;
            }
            LogUtils.d(TAG, "total data number = " + cur.getCount());

            // The array is sized from getCount and each loop pass fills one slot, so index never
            // passes the end.
            wdiData = new String[cur.getCount()];
            int index = 0;
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String dt = cur.getString(cur.getColumnIndex("dt"));
                JSONObject dtJson = new JSONObject(dt);
                // Both keys are overwritten unless both are already present. For example, dt
                // {"a":1} with moduleid 3 and event_id "x" becomes
                // {"a":1,"moduleid":3,"event_id":"x"}, while a dt that already has both keys is
                // kept unchanged.
                if (!(dtJson.has(MODULE_ID) && dtJson.has(EVENT_ID))) {
                    int moduleId = cur.getInt(cur.getColumnIndex(MODULE_ID));
                    String event_id = cur.getString(cur.getColumnIndex(EVENT_ID));
                    dtJson.put(MODULE_ID, moduleId);
                    dtJson.put(EVENT_ID, event_id);
                }
                wdiData[index] = dtJson.toString();
                index++;
                cur.moveToNext();
            }
            LogUtils.d(TAG, "res is null is " + wdiData.length);
        } catch (Exception e) {
            if (isDebug) {
                LogUtils.e(TAG, "Get wdi failed.", e);
            }
            return null;
        } finally {
            // Runs on every exit path, including the early returns, so the cursor is released.
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return wdiData;
    }


    /**
     * Joins two filtered queries into one array: first the rows with event_id 805 and label 8060,
     * then the rows with event_id 1052 and label 10521. Each row becomes an object holding all
     * eight projected columns as strings. Each query has its own try block, so a failure in the
     * first still lets the second append its rows. A null first cursor returns null without
     * running the second query.
     */
    public JSONArray getAAAData() {
        String[] raw = new String[]{"event_id", "event_label", "start_time", "end_time", "duration"
                , "lunchcount", "event_value", "analysisdate"};
        Cursor cursor = null;
        JSONArray jsonArray = new JSONArray();
        try {
            ContentResolver mResolver = mContext.getContentResolver();
            cursor = mResolver.query(URI_AAA, raw, "event_id='805' AND event_label='8060'", null, null);
            LogUtils.d(TAG, "cursor = null is " + (cursor == null));
            if (cursor == null) {
                return null;
            }

            int cursorCount = cursor.getCount();
            ArrayList<String> eventValueList = new ArrayList<String>();
            // moveToFirst returns false on an empty cursor, so with no rows the loop is skipped
            // and the array stays empty rather than null.
            if ((cursorCount > 0) && (cursor.moveToFirst())) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    JSONObject jsonObject = new JSONObject();
                    // getColumnIndex returns -1 for a column the provider lacks, and getString
                    // then throws. The catch below keeps the rows already appended, so the array
                    // can be partial.
                    jsonObject.put(raw[0], cursor.getString(cursor.getColumnIndex(raw[0])));
                    jsonObject.put(raw[1], cursor.getString(cursor.getColumnIndex(raw[1])));
                    jsonObject.put(raw[2], cursor.getString(cursor.getColumnIndex(raw[2])));
                    jsonObject.put(raw[3], cursor.getString(cursor.getColumnIndex(raw[3])));
                    jsonObject.put(raw[4], cursor.getString(cursor.getColumnIndex(raw[4])));
                    jsonObject.put(raw[5], cursor.getString(cursor.getColumnIndex(raw[5])));
                    jsonObject.put(raw[6], cursor.getString(cursor.getColumnIndex(raw[6])));
                    jsonObject.put(raw[7], cursor.getString(cursor.getColumnIndex(raw[7])));
                    jsonArray.put(jsonObject);
                    cursor.moveToNext();
                }
                LogUtils.d(TAG, "cursorCount > 0 && cursor.moveToFirst()");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception is " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Cursor cursorCapacity = null;
        try {
            ContentResolver mResolver = mContext.getContentResolver();
            // These rows are appended after the first query's rows, so the 805 entries always come
            // before the 1052 entries in the result.
            cursorCapacity = mResolver.query(URI_AAA, raw, "event_id='1052' AND event_label='10521'", null, null);
            LogUtils.d(TAG, "cursor = null is " + (cursor == null));
            if (cursor == null) {
                return null;
            }

            int cursorCount = cursorCapacity.getCount();
            ArrayList<String> eventValueList = new ArrayList<String>();
            if ((cursorCount > 0) && (cursorCapacity.moveToFirst())) {
                cursorCapacity.moveToFirst();
                while (!cursorCapacity.isAfterLast()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(raw[0], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[0])));
                    jsonObject.put(raw[1], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[1])));
                    jsonObject.put(raw[2], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[2])));
                    jsonObject.put(raw[3], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[3])));
                    jsonObject.put(raw[4], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[4])));
                    jsonObject.put(raw[5], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[5])));
                    jsonObject.put(raw[6], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[6])));
                    jsonObject.put(raw[7], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[7])));
                    jsonArray.put(jsonObject);
                    cursorCapacity.moveToNext();
                }
                LogUtils.d(TAG, "cursorCount > 0 && cursor.moveToFirst()");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception is " + e.toString());
        } finally {
            if (cursorCapacity != null) {
                cursorCapacity.close();
            }
        }


        LogUtils.d(TAG, "jsonArray is " + jsonArray);

        return jsonArray;
    }

    /**
     * Returns every row with event_id 1052, whatever its label, as newline-terminated JSON lines;
     * two rows give "{...}\n{...}\n". No rows gives an empty string, and null comes only from a
     * null cursor. If a row throws, the lines built before it are still returned.
     */
    public String get1052Data() {
        String[] raw = new String[]{"event_id", "event_label", "start_time", "end_time", "duration"
                , "lunchcount", "event_value", "analysisdate"};
        StringBuilder sb = new StringBuilder();
        Cursor cursorCapacity = null;
        try {
            ContentResolver mResolver = mContext.getContentResolver();
            // Unlike getAAAData, this query has no label filter, so all labels under this event id
            // are included.
            cursorCapacity = mResolver.query(URI_AAA, raw, "event_id='1052'", null, null);
            LogUtils.d(TAG, "cursorCapacity = null is " + (cursorCapacity == null));
            if (cursorCapacity == null) {
                return null;
            }

            int cursorCount = cursorCapacity.getCount();
            ArrayList<String> eventValueList = new ArrayList<String>();
            if ((cursorCount > 0) && (cursorCapacity.moveToFirst())) {
                cursorCapacity.moveToFirst();
                while (!cursorCapacity.isAfterLast()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(raw[0], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[0])));
                    jsonObject.put(raw[1], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[1])));
                    jsonObject.put(raw[2], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[2])));
                    jsonObject.put(raw[3], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[3])));
                    jsonObject.put(raw[4], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[4])));
                    jsonObject.put(raw[5], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[5])));
                    jsonObject.put(raw[6], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[6])));
                    jsonObject.put(raw[7], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[7])));

                    sb.append(jsonObject.toString() + "\n");
                    cursorCapacity.moveToNext();
                }
                LogUtils.d(TAG, "cursorCount > 0 && cursor.moveToFirst()");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception is " + e.toString());
        } finally {
            if (cursorCapacity != null) {
                cursorCapacity.close();
            }
        }
        return sb.toString();
    }

    /**
     * Same as get1052Data but for event_id 805 with any label: newline-terminated JSON lines, an
     * empty string for no rows, and null only when the provider gives no cursor.
     */
    public String get805Data() {
        String[] raw = new String[]{"event_id", "event_label", "start_time", "end_time", "duration"
                , "lunchcount", "event_value", "analysisdate"};
        StringBuilder sb = new StringBuilder();
        Cursor cursorCapacity = null;
        try {
            ContentResolver mResolver = mContext.getContentResolver();
            cursorCapacity = mResolver.query(URI_AAA, raw, "event_id='805'", null, null);
            LogUtils.d(TAG, "cursorCapacity = null is " + (cursorCapacity == null));
            if (cursorCapacity == null) {
                return null;
            }

            int cursorCount = cursorCapacity.getCount();
            ArrayList<String> eventValueList = new ArrayList<String>();
            if ((cursorCount > 0) && (cursorCapacity.moveToFirst())) {
                cursorCapacity.moveToFirst();
                while (!cursorCapacity.isAfterLast()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(raw[0], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[0])));
                    jsonObject.put(raw[1], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[1])));
                    jsonObject.put(raw[2], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[2])));
                    jsonObject.put(raw[3], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[3])));
                    jsonObject.put(raw[4], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[4])));
                    jsonObject.put(raw[5], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[5])));
                    jsonObject.put(raw[6], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[6])));
                    jsonObject.put(raw[7], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[7])));

                    sb.append(jsonObject.toString() + "\n");
                    cursorCapacity.moveToNext();
                }
                LogUtils.d(TAG, "cursorCount > 0 && cursor.moveToFirst()");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception is " + e.toString());
        } finally {
            if (cursorCapacity != null) {
                cursorCapacity.close();
            }
        }

        return sb.toString();
    }

    /**
     * Returns only event_value for rows matching both id and label, each wrapped as
     * {"event_value": ...}. No match gives an empty array; a null cursor gives null.
     */
    public JSONArray getCapabilityData(String eventId, String eventLabel) {
        String[] raw = new String[]{"event_value"};
        Cursor cursor = null;
        JSONArray jsonArray = new JSONArray();
        try {
            ContentResolver mResolver = mContext.getContentResolver();
            // The values are bound as selection arguments, so quotes inside them are matched as
            // text rather than spliced into the SQL. String.valueOf on a null String yields
            // "null", so a null id matches the literal text "null".
            cursor = mResolver.query(URI_AAA, raw
                    , "event_id=? AND event_label=?"
                    , new String[]{String.valueOf(eventId), String.valueOf(eventLabel)}, null);
            LogUtils.d(TAG, "cursor = null is " + (cursor == null));
            if (cursor == null) {
                return null;
            }

            int cursorCount = cursor.getCount();
            ArrayList<String> eventValueList = new ArrayList<String>();
            if ((cursorCount > 0) && (cursor.moveToFirst())) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(raw[0], cursor.getString(cursor.getColumnIndex(raw[0])));
                    jsonArray.put(jsonObject);
                    cursor.moveToNext();
                }
                LogUtils.d(TAG, "cursorCount > 0 && cursor.moveToFirst()");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception is " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.d(TAG, "jsonArray is " + jsonArray);
        return jsonArray;
    }

    /**
     * Encodes source as UTF-8, passes the bytes to vivoRSAEncrypt on the KeyStore singleton and
     * returns the result as single-line Base64. A null source, a missing class or method
     * (reflection throws), or a null result all end in mOriginalLocation.
     */
    public String doRsaEncrypt(String source) {
        try {
            byte[] plain = source.getBytes(Charset.forName("UTF-8"));
            // The vendor encryption methods are hidden, so they are reached via reflection
            Class<?> keyStoreClass = Class.forName("android.security.KeyStore");
            // getInstance is static, which is why it is invoked below with a null receiver.
            Method getInstance = keyStoreClass.getMethod("getInstance");
            if (getInstance == null) {
                return mOriginalLocation;
            }

            Object mKeyStore = getInstance.invoke(null);
            if (mKeyStore == null) {
                return mOriginalLocation;
            }

            Method vivoRSAEncrypt = keyStoreClass.getMethod("vivoRSAEncrypt", new Class[] {byte[].class});
            if (vivoRSAEncrypt == null) {
                return mOriginalLocation;
            }

            byte[] encrypted = (byte[])vivoRSAEncrypt.invoke(mKeyStore, new Object[] {plain});
            if (encrypted != null) {
                // Base64.DEFAULT wraps output every 76 characters and ends it with a newline. For
                // example, a 256-byte result gives 344 characters over five lines, and removing
                // "\n" leaves one 344-character line.
                return new String(Base64.encode(encrypted, Base64.DEFAULT)).replace("\n", "");
            }
        } catch (Exception e) {
            if (isDebug) {
                LogUtils.e(TAG, "Encrypt failed.", e);
            }
        }
        return mOriginalLocation;
    }


    /**
     * Follows the same path as doRsaEncrypt but calls vivoAESEncrypt. It returns the same fallback
     * string on failure, so a caller cannot tell which method failed from the result alone.
     */
    public String doAesEncrypt(String source) {
        try {
            byte[] plain = source.getBytes(Charset.forName("UTF-8"));
            Class<?> keyStoreClass = Class.forName("android.security.KeyStore");
            Method getInstance = keyStoreClass.getMethod("getInstance");
            if (getInstance == null) {
                return mOriginalLocation;
            }

            Object mKeyStore = getInstance.invoke(null);
            if (mKeyStore == null) {
                return mOriginalLocation;
            }

            // Looked up with a byte[] parameter type; a hidden method with a different signature
            // makes getMethod throw, and the catch returns the fallback.
            Method vivoAESEncrypt = keyStoreClass.getMethod("vivoAESEncrypt", new Class[] {byte[].class});
            if (vivoAESEncrypt == null) {
                return mOriginalLocation;
            }

            byte[] encrypted = (byte[]) vivoAESEncrypt.invoke(mKeyStore, new Object[] {plain});
            if (encrypted != null) {
                return new String(Base64.encode(encrypted, Base64.DEFAULT)).replace("\n", "");
            }
        } catch (Exception e) {
            if (isDebug) {
                LogUtils.e(TAG, "Encrypt failed.", e);
            }
        }
        return mOriginalLocation;
    }
}
