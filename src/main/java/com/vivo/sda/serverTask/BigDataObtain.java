/*
 * HTTP handler that returns log rows for one event id as JSON. onRequest reads the id query
 * parameter, and getBigData queries a content provider for rows whose event_id equals it. Each row
 * becomes a JSON object with eight fields. A missing or empty id, or a null result, produces the
 * reply "no data".
 */
package com.vivo.sda.serverTask;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.sda.utils.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统－大数据上传－id检测
 *
 */
public class BigDataObtain implements HttpServerRequestCallback {
    private static final String TAG = "SDA_BigDataObtain";

    /**
     * Provider queried by getBigData, with rows filtered by event_id.
     */
    private static final Uri URI_AAA = Uri.parse("content://com.evmerel.iqoo.logsystem/aaa");

    private Context mContext;
    private Handler mHandler;

    public BigDataObtain(Context ctx, Handler handler) {
        this.mContext = ctx;
        this.mHandler = handler;
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request,
            AsyncHttpServerResponse response) {
        Multimap  mMultimap = request.getQuery();
        String checkIdStr = getValue(mMultimap, "id", null);
        // isEmpty covers both a missing parameter, which gives the null default, and "id=" with no
        // value.
        if (!TextUtils.isEmpty(checkIdStr)) {
            JSONArray bidData = getBigData(checkIdStr);
            // An empty array is not null, so an id with no matching rows gets the reply "[]"
            // rather than "no data".
            if (bidData != null) {
                LogUtils.d(TAG, "bidData: " + bidData.toString());
                response.send(bidData.toString());
            } else {
                response.send("no data");
            }
        } else {
            response.send("no data");
        }
    }

    private String getValue(Multimap map, String key, String defaultStr) {
        List<String> list = map.get(key);
        return (list == null || list.isEmpty()) ? defaultStr : list.get(0);
    }

    /**
     * Returns one JSON object per matching row, or an empty array when no row matches. It returns
     * null when the provider gives no cursor or when any step throws.
     */
    public JSONArray getBigData(String eventId) {
        // The same names serve as the query projection and as the JSON keys, so the output objects
        // use exactly these names.
        String[] raw = new String[]{"event_id", "event_label", "start_time",
                "end_time", "duration", "lunchcount", "event_value", "analysisdate"};

        JSONArray result = new JSONArray();
        Cursor cursorCapacity = null;
        try {
            ContentResolver mResolver = mContext.getContentResolver();
            // The id is bound to the "?" placeholder as a selection argument rather than being
            // joined into the selection text.
            cursorCapacity = mResolver.query(URI_AAA, raw, "event_id=?", new String[]{eventId}, null);
            LogUtils.d(TAG, "cursorCapacity = null is " + (cursorCapacity == null));
            if (cursorCapacity == null) {
                result = null;
            } else {
                // moveToFirst both positions the cursor and confirms that a row exists. The loop
                // then advances with moveToNext until it is past the last row, so 3 rows give 3
                // objects.
                if (cursorCapacity.getCount() > 0 && cursorCapacity.moveToFirst()) {
                    cursorCapacity.moveToFirst();
                    while (!cursorCapacity.isAfterLast()) {
                        JSONObject jsonObject = new JSONObject();
                        // Every value is read with getString, so numeric columns come out as JSON
                        // strings. A null column value leaves the key out, because org.json
                        // removes a key that is put with null.
                        jsonObject.put(raw[0], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[0])));
                        jsonObject.put(raw[1], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[1])));
                        jsonObject.put(raw[2], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[2])));
                        jsonObject.put(raw[3], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[3])));
                        jsonObject.put(raw[4], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[4])));
                        jsonObject.put(raw[5], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[5])));
                        jsonObject.put(raw[6], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[6])));
                        jsonObject.put(raw[7], cursorCapacity.getString(cursorCapacity.getColumnIndex(raw[7])));
                        result.put(jsonObject);
                        cursorCapacity.moveToNext();
                    }
                    LogUtils.d(TAG, "cursorCount > 0 && cursor.moveToFirst()");
                }
            }
        } catch (Exception e) {
            // Any failure discards rows already collected and makes the method return null.
            LogUtils.e(TAG, "Exception is " + e.toString());
            result = null;
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursorCapacity != null) {
                cursorCapacity.close();
            }
        }
        return result;
    }
}
