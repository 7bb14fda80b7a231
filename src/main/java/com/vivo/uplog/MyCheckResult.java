/*
 * Answers an HTTP request for a diagnosis result by matching the id in the request line against
 * the CheckInfo that PcDiagnosis currently holds. On a match it returns that check's id, state,
 * content and suggest, and signals RESULT_COMPLETE and then DIAGNOSE_READY to the handler.
 * Otherwise it returns the held id with state "false" and signals DIAGNOSE_ERROR. RESULT_PREPARE
 * is sent first in both cases.
 */
package com.vivo.uplog;

import android.content.Context;
import android.os.Handler;

import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerRequestImpl;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCheckResult implements HttpServerRequestCallback {
  private static final String TAG = LogUtils.getTag(MyCheckResult.class);
  private final Context ctx;
  private Handler mHandler;

  public MyCheckResult(Context ctx, Handler callback) {
    this.ctx = ctx;
    this.mHandler = callback;
  }

  @Override
  public void onRequest(AsyncHttpServerRequest asyncHttpServerRequest, AsyncHttpServerResponse asyncHttpServerResponse) {
    String checkIdStr = null;

    // Parses the raw request line instead of the query map, which requires the request to be an
    // AsyncHttpServerRequestImpl; "GET /path?id=7 HTTP/1.1" splits on spaces to "/path?id=7".
    String url = ((AsyncHttpServerRequestImpl) asyncHttpServerRequest).getStatusLine();
    String[] params = url.split(" ");
    url =params[1];

    if (url != null && url.contains("?")) {
      // Takes the text after the last ? and then after the last =, so "?id=7" gives "7" but
      // "?id=7&x=2" gives "2"; with no ? or = in the line, checkIdStr stays null.
      url = url.substring(url.lastIndexOf("?")+1);
      if (url != null && url.contains("=")){
        checkIdStr = url.substring(url.lastIndexOf("=")+1);
        LogUtils.d(TAG, "checkIdStr is " + checkIdStr);
      }
    }

    PcDiagnosis.CheckInfo c = PcDiagnosis.getInstance().getCheckInfo();
    try {
      mHandler.sendEmptyMessage(Constant.RESULT_PREPARE);

      JSONObject json = new JSONObject();
      // A null id or one that differs from the held check, such as one from an earlier check,
      // takes the else branch.
      if (checkIdStr != null && checkIdStr.equals(c.checkid)) {
        json.put("id", c.checkid);
        json.put("state", c.state);
        json.put("content", c.content);
        json.put("suggest", c.suggest);
        LogUtils.d("sendBroadcast", "MyCheckResult id is " + c.checkid + " state is " + c.state + " content is " + c.content + " suggest is " + c.suggest);
        // RESULT_COMPLETE goes out before the response, and DIAGNOSE_READY goes out after it.
        mHandler.sendEmptyMessage(Constant.RESULT_COMPLETE);
        LogUtils.d(TAG, "sendEmptyMessage(Constant.RESULT_COMPLETE)");
        asyncHttpServerResponse.send(json);
        LogUtils.d(TAG, "sendEmptyMessage(Constant.DIAGNOSE_READY)");
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_READY);
      } else {
        json.put("id", c.checkid);
        // Here state is the fixed string "false", regardless of what c.state holds.
        json.put("state", "false");
        json.put("content", "");
        json.put("suggest", "");
        LogUtils.d("sendBroadcast", "MyCheckResult id is null" + c.checkid + " state is " + c.state + " content is " + c. content + " suggest is " + c.suggest);
        asyncHttpServerResponse.send(json);
        mHandler.sendEmptyMessage(Constant.DIAGNOSE_ERROR);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the first value for name, or def when it is absent or empty.
   */
  private String getValue(Multimap mmap, String name, String def) {
    List<String> value = mmap.get(name);
    return value == null || value.isEmpty() ? def : value.get(0);
  }
}
