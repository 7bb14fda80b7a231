/*
 * Serves an HTTP request with a JSON count of crash dump entries found in a platform-specific
 * directory. onRequest calls getKeCount, which picks the directory from the PropUtil platform
 * flags and the SDK level, lists its entries and counts them by name. Under the QCOM and SAMSUNG
 * flags it matches name prefixes; otherwise it matches dot-separated keywords against
 * fileNameList. Entries ending in .JE or .NE are counted separately as swtCount on every platform.
 */
package com.vivo.uplog;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.PropUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KECount implements HttpServerRequestCallback {

  private static final String TAG = LogUtils.getTag(KECount.class);
  private ArrayList<String> fileNameList;
  private String mtkKePath = "data/aee_exp/";
  public static final String AEE_SRC_ANDROID_Q = "/data/vendor/aee_exp/";
  public static final String AEE_SRC_ANDROID_P = "/data/vendor/mtklog/aee_exp/";
  /**
   * Chosen once at class load: SDK 29 and above gets AEE_SRC_ANDROID_Q, and SDK 28 and below gets
   * AEE_SRC_ANDROID_P.
   */
  public static final String mtkKePathOrea =
      ((Build.VERSION.SDK_INT > Build.VERSION_CODES.P) ? AEE_SRC_ANDROID_Q : AEE_SRC_ANDROID_P);

  private String QCOM_KE_PATH = "data/bbkpanic/";

  private String SAMSUNG_KE_PATH = "/data/bbkpanic/";
  private Context ctx;
  private Handler mHandler;

  public KECount(Context ctx, Handler mHandler) {
    this.ctx = ctx;
    this.mHandler = mHandler;
    addFileNameList();
  }

  /**
   * These are the keywords compared against each lowercased, dot-separated segment of an entry
   * name on the MTK path.
   */
  private void addFileNameList() {
    fileNameList = new ArrayList<>();
    fileNameList.add("ke");
    fileNameList.add("hw_reboot");
    fileNameList.add("hwt");
    fileNameList.add("hang");
    fileNameList.add("rebootexception");
    fileNameList.add("ocp_reboot");
    fileNameList.add("power_loss");
    fileNameList.add("pmic_shutdown");
  }


  @Override
  public void onRequest(AsyncHttpServerRequest asyncHttpServerRequest, AsyncHttpServerResponse asyncHttpServerResponse) {
    JSONObject result = getKeCount();
    LogUtils.d(TAG, "get ke Count " + result.toString());
    asyncHttpServerResponse.send(result);
  }

  public JSONObject getKeCount() {
    LogUtils.d(TAG, "getKeCount");
    JSONObject jsonObject = new JSONObject();
    JSONArray array = new JSONArray();
    int keCount = 0;
    int swtCount = 0;

    File aeeFile = null;
    // If none of the three platform flags is set, aeeFile stays null and the result reports 0 for
    // both counts.
    if(PropUtil.isMTK){
      // SDK 27 and above uses mtkKePathOrea, whose own SDK check then separates 27–28 from 29 and
      // later; below 27 the relative mtkKePath is used.
      if (Constant.sdkVersion >= 27) {
        aeeFile = new File(mtkKePathOrea);
      } else {
        aeeFile = new File(mtkKePath);
      }
    }else if(PropUtil.isQCOM){
      aeeFile = new File(QCOM_KE_PATH);
    }else if(PropUtil.isSAMSUNG){
      aeeFile = new File(SAMSUNG_KE_PATH);
      LogUtils.d(TAG, " samsung KE count");
    }

    try {
      if (aeeFile != null) {
      LogUtils.d(TAG, "mtklog can read " + aeeFile.canRead() + " exist " + aeeFile.exists());
      LogUtils.d(TAG, "aeeFile name " + aeeFile.getAbsolutePath());
      // listFiles returns null when the path is missing, is not a directory or cannot be read, so
      // those cases also give zero counts.
      if (aeeFile.listFiles() != null && aeeFile.listFiles().length > 0) {
        for (File child : aeeFile.listFiles()) {
          LogUtils.d(TAG, "child name " + child.getName() + " last time " + child.lastModified());
          if(PropUtil.isQCOM || PropUtil.isSAMSUNG){
            if(child.getName().startsWith("q_qd") || child.getName().startsWith("s_qd")){
              keCount += 1;
            }
          }else {
            String chidName = child.getName().toLowerCase();
            String[] split = chidName.split("\\.");
            // Each keyword adds at most one per entry, but several keywords can match the same
            // entry: "db.ke.hang" splits into db, ke and hang and adds 2.
            for (int i = 0; i < fileNameList.size(); i++) {
              for (int j = 0; j < split.length; j++) {
                if (split[j].equals(fileNameList.get(i))) {
                  keCount += 1;
                  break;
                }
              }
            }
          }

          // This check uses the original name, not the lowercased one, so only upper-case .JE and
          // .NE suffixes count.
          if (child.getName().endsWith(".JE") || child.getName().endsWith(".NE")) {
            swtCount += 1;
          }
        }
      }
      }
      // The puts are inside the try, so an exception while listing returns an object with neither
      // key.
      jsonObject.put("keCount", keCount);
      jsonObject.put("swtCount", swtCount);
    } catch (Exception e) {
      LogUtils.e(TAG, "get KEcount " + e.toString());
    }

    LogUtils.d(TAG, "keCount is " + keCount);
    return jsonObject;
  }


}
