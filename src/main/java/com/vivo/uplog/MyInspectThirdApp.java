/*
 * Answers an HTTP request with a JSON list of the installed non-system apps, leaving out packages
 * whose names contain certain strings. onRequest first stores the PackageManager in the static
 * mPm, then getResultInfo calls getAllThirdApps, which fills the static appList with package name,
 * label and version name. getResultInfo converts that list to JSON with Gson, empties appList and
 * wraps the result under thirdappinfo.
 */
package com.vivo.uplog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.google.gson.Gson;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.sda.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInspectThirdApp implements HttpServerRequestCallback {

  /**
   * Static and set by onRequest; getAllThirdApps dereferences it, so it must be set before
   * getResultInfo runs, or the call fails with NullPointerException.
   */
  public static PackageManager mPm = null;
  /**
   * getAllThirdApps appends to this list and returns the same list; getResultInfo empties it after
   * serializing, so each call starts from an empty list.
   */
  static public ArrayList<ThirdAppInfo> appList = new ArrayList<>();
  private final Context ctx;
  private Handler mHandler;

  public MyInspectThirdApp(Context ctx, Handler callback) {
    this.ctx = ctx;
    this.mHandler = callback;
  }

  @Override
  public void onRequest(AsyncHttpServerRequest asyncHttpServerRequest, AsyncHttpServerResponse asyncHttpServerResponse) {
    mPm = ctx.getPackageManager();
    JSONObject json = getResultInfo(ctx);
    asyncHttpServerResponse.send(json);
  }

  public static JSONObject getResultInfo(Context ctx) {
    Gson gson = new Gson();
    ThirdAppInfo app = new ThirdAppInfo();
    List<ThirdAppInfo> thirdappinfo = getAllThirdApps();
    String jsonAppInfo = gson.toJson(thirdappinfo);
    LogUtils.d("third", "jsonAppInfo is " + jsonAppInfo);
    // This clears the static appList, because that is the list getAllThirdApps returned.
    thirdappinfo.clear();
    JSONArray jArray = null;

    try {
      // If parsing fails, jArray stays null, and put with a null value removes the key, which
      // leaves {}.
      jArray = new JSONArray(jsonAppInfo);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    JSONObject json = new JSONObject();
    try {
      json.put("thirdappinfo", jArray);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  public static List<ThirdAppInfo> getAllThirdApps() {
    List<ApplicationInfo> installedPkg = mPm.getInstalledApplications(0);
    for (ApplicationInfo app : installedPkg) {
      // Only apps without FLAG_SYSTEM pass this check.
      if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
        ThirdAppInfo item = new ThirdAppInfo();
        String pkgName = app.packageName;
        item.bid = pkgName;
        // Package names containing vivo, iqoo or bbk are skipped; for example, com.vivo.sda is
        // left out.
        if (item.bid != null && !item.bid.contains("vivo") && !item.bid.contains("iqoo") && !item.bid.contains("bbk")) {
          try {
            PackageInfo pkgInfo = mPm.getPackageInfo(pkgName, 0);
            // If applicationInfo is null, the item is still added with only bid set; Gson leaves
            // null fields out by default.
            if(pkgInfo.applicationInfo != null) {
                item.ne = pkgInfo.applicationInfo.loadLabel(mPm).toString();
                // A missing versionName is reported as "N/A".
                item.ver = pkgInfo.versionName == null ? "N/A" : pkgInfo.versionName;
            }
            appList.add(item);
          } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
          }
        }
      }
    }
    return appList;
  }

  /**
   * Gson uses the field names bid, ne and ver as JSON keys, so renaming them changes the output.
   */
  public static class ThirdAppInfo {
    public String bid;
    public String ne;
    public String ver;
  }
}
