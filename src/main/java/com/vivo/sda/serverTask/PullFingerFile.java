/*
 * HTTP handler that copies a fingerprint calibration file from the persist partition to external
 * storage and replies with the copy result and its MD5. It makes sure the target directory exists
 * and copies the file with WriteHexFile. It hashes the copy only when the copy reported success,
 * then sends JSON with "result" and "md5".
 */
package com.vivo.sda.serverTask;

import android.content.Context;
import android.os.Handler;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.common.utils.MD5Util;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.WriteHexFile;

import java.io.File;

import org.json.JSONObject;

/**
 * 系统-拉取指纹文件
 * 
 */
public class PullFingerFile implements HttpServerRequestCallback {

    private static final String TAG = "SDA_PullFingerFile";
    private Context ctx;
    private Handler mHandler;

    public PullFingerFile(Context ctx, Handler handler){
        this.ctx = ctx;
        this.mHandler = handler;
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request,
            AsyncHttpServerResponse response) {
        String sourcePath = "/mnt/vendor/persist/fingerprint/base_cali_spmt1_backup.so";
        String targetPath = "sdcard/sda_finger/base_cali_spmt1_backup.so";
        File file = new File("sdcard/sda_finger/");
        // The directory and any missing parents are created before the copy writes into it.
        if (!file.exists()) {
            file.mkdirs();
        }
        WriteHexFile writeHexFile = new WriteHexFile();
        // The boolean from read is taken as whether the copy succeeded, and it decides whether an
        // MD5 is computed.
        boolean hasCoped = writeHexFile.read(sourcePath, targetPath);
        String mdFive = "";
        JSONObject jsonObject = new JSONObject();
        // md5 stays empty when the copy failed or hashing threw, so a true result with an empty
        // md5 means only the hash step failed.
        if (hasCoped) {
            try{
            mdFive = MD5Util.getFileMD5String(new File(targetPath));
            } catch (Exception e) {
                LogUtils.e(TAG, "get md five exception: " + e.toString());
            }
        }
        try {
            jsonObject.put("result", hasCoped);
            jsonObject.put("md5", mdFive);
        } catch (Exception e) {
            LogUtils.e(TAG, "json exception: " + e.toString());
        }
        // The reply is sent even if filling the JSON threw, in which case it may lack one or both
        // fields.
        response.send(jsonObject);
    }

}
