/*
 * Answers an HTTP request with a JSON object whose inspectresult key holds an empty string.
 * getResultInfo builds that object and is static, so it can also be called outside a request.
 */
package com.vivo.uplog;

import android.content.Context;
import android.os.Handler;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInspectResult implements HttpServerRequestCallback {
  private final Context ctx;
  private Handler mHandler;
  public static long timeFromInspect;
  public static long currentTime;
  public static long currentTimeStandard;

  public MyInspectResult(Context ctx, Handler callback) {
    this.ctx = ctx;
    this.mHandler = callback;
  }

  @Override
  public void onRequest(AsyncHttpServerRequest asyncHttpServerRequest, AsyncHttpServerResponse asyncHttpServerResponse) {
    JSONObject json = getResultInfo(ctx);
    asyncHttpServerResponse.send(json);
  }

  /**
   * Returns {"inspectresult":""} for any context; a JSONException from put is only printed, and
   * the object is returned as it stands.
   */
  public static JSONObject getResultInfo(Context mContext) {
    String json_inspect = "";
    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("inspectresult", json_inspect);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }
}
