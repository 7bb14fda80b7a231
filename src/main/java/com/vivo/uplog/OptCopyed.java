/*
 * Takes the cp query parameter from an HTTP request, stores it in the static isOptCopyed and
 * rebroadcasts it as the cp extra of OPT_ACTION. It always replies with the text "0".
 */
package com.vivo.uplog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.sda.utils.LogUtils;

import java.util.List;

public class OptCopyed implements HttpServerRequestCallback{
  private static final String TAG = LogUtils.getTag(OptCopyed.class);
  private Context ctx;
  private Handler mHandler;
  /**
   * Starts as "0"; each request overwrites it, with null when cp is absent.
   */
  public static String isOptCopyed = "0";
  private static String OPT_ACTION = "com.vivo.uplog.OptCopyed.OPT_ACTION";

  public OptCopyed(Context ctx, Handler callback) {
    this.ctx = ctx;
    this.mHandler = callback;
  }

  @Override
  public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
      Multimap mMultimap = request.getQuery();
      isOptCopyed = getValue(mMultimap, "cp", null);
      LogUtils.d(TAG, "isOptCopyed is " + isOptCopyed);
      Intent optIntent = new Intent();
      optIntent.setAction(OPT_ACTION);
      // A missing cp puts a null String extra into the broadcast.
      optIntent.putExtra("cp",isOptCopyed);
      ctx.sendBroadcast(optIntent);
      // The reply is "0" whatever cp held.
      response.send("0");
  }

  /**
   * Returns the first value of name, or def when it is absent or empty.
   */
  private String getValue(Multimap mmap, String name, String def) {
    List<String> value = mmap.get(name);
    return value == null || value.isEmpty() ? def : value.get(0);
  }
}
