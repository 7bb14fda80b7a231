/*
 * Handles an HTTP request that launches one PC diagnosis check, chosen by the query parameter id,
 * and replies at once with a JSON check value that is a CheckStatus ordinal. A missing id or one
 * above 10000 gets ID_NOT_SUPPORT. Any other id except 100 is announced as a SHOW_STEP broadcast,
 * and a MyThread is started that waits one second and hands the request to PcDiagnosis.start. The
 * reply does not wait for the diagnosis, whose outcome MyCheckResult later reads from PcDiagnosis.
 */
package com.vivo.uplog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.SystemClock;

import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCheck implements HttpServerRequestCallback {
  private static final String TAG = LogUtils.getTag("MyCheck");
  private final Context ctx;
  private Handler mHandler;
  Resources res;

  /**
   * An instance field that each request overwrites.
   */
  int checkId;

  /*
   * checkid:PC check id.
   * 100:PC connect check.
   */
  public MyCheck(Context ctx, Handler callback) {
    this.ctx = ctx;
    this.mHandler = callback;
  }

  @Override
  public void onRequest(
          AsyncHttpServerRequest asyncHttpServerRequest, AsyncHttpServerResponse asyncHttpServerResponse) {
    res = ctx.getResources();

    JSONObject json = new JSONObject();
    Multimap mMultimap = asyncHttpServerRequest.getQuery();
    String checkIdStr = getValue(mMultimap, "id", null);

    LogUtils.d(TAG, "sda checkIdStr : " + checkIdStr);
    LogUtils.d("sda", "sda checkIdStr : " + checkIdStr);

    // With no id the reply is {"check":2}, the ID_NOT_SUPPORT ordinal, and handling stops.
    if (checkIdStr == null){
      try {
        json.put("check", CheckStatus.ID_NOT_SUPPORT.ordinal());
        asyncHttpServerResponse.send(json);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    }

    checkId = Integer.parseInt(checkIdStr);
    // Only the upper bound is checked: id=205 passes and id=10001 gets ID_NOT_SUPPORT, while zero
    // and negative values pass.
    if (checkId > 10000) {
      try {
        json.put("check", CheckStatus.ID_NOT_SUPPORT.ordinal());
        asyncHttpServerResponse.send(json);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    }

    // Id 100 is the PC connect check and gets no SHOW_STEP broadcast; every other accepted id is
    // broadcast with its number as the checkid extra.
    if (checkId != 100) {
      Intent intent = new Intent();
      intent.setAction("com.vivo.uplog.SHOW_STEP");
      intent.putExtra("checkid", checkId);
      LogUtils.d("sda", "checkIdStr : " + checkIdStr);
      ctx.sendBroadcast(intent);
    }

    try {
      // The thread is started before the success reply is sent, so {"check":0} means only that the
      // check was launched.
      MyThread thread = new MyThread(asyncHttpServerRequest);
      thread.start();
      json.put("check", CheckStatus.ID_SUCCESS.ordinal());
      asyncHttpServerResponse.send(json);
    } catch (Exception e) {
      LogUtils.d("MyCheck", "flag = false");
      boolean flag = false;
      e.printStackTrace();
      if (!flag) {
        try {
          // On failure the reply carries ID_FAIL (1), and the handler gets DIAGNOSE_ERROR.
          json.put("check", CheckStatus.ID_FAIL.ordinal());
          mHandler.sendEmptyMessage(Constant.DIAGNOSE_ERROR);
          asyncHttpServerResponse.send(json);
        } catch (JSONException e1) {
          e1.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns the first value of a query parameter, or def when the parameter is absent or has no
   * values.
   */
  private String getValue(Multimap mmap, String name, String def) {
    List<String> value = mmap.get(name);
    return value == null || value.isEmpty() ? def : value.get(0);
  }

  public class MyThread extends Thread {
    private AsyncHttpServerRequest request;

    public MyThread(AsyncHttpServerRequest r) {
      this.request = r;
    }

    @Override
    public void run() {
      // Delays the diagnosis by one second after the request was accepted.
      SystemClock.sleep(1000);
      LogUtils.d(TAG, "MyThread run request is " + request);
      PcDiagnosis.getInstance().start(ctx, mHandler, request);
    }
  }

  /**
   * The ordinal is what goes over the wire (0, 1, 2), so reordering these constants changes the
   * replies.
   */
  public enum CheckStatus {
    ID_SUCCESS,
    ID_FAIL,
    ID_NOT_SUPPORT
  }
}
