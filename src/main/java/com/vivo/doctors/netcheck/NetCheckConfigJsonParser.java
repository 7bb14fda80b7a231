/*
 * Turns configuration JSON text into a map from nine fixed key names to their string values. Each
 * value is read through JsonParserUtils.getRawString and stored under the same name it had in the
 * JSON.
 */
package com.vivo.doctors.netcheck;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class NetCheckConfigJsonParser extends ParserFields {
    private static final String TAG = "AppStore.NetCheckConfigJsonParser";

    @Override
    public Object parseData(String json) {
        // The map is created before the try, so every path returns a HashMap typed as Object,
        // never null; callers must cast it. Null or empty input returns it empty.
        HashMap<String, String> infos = new HashMap<String, String>();
        try {
            if (!TextUtils.isEmpty(json)) {
                // Logs the whole raw JSON at debug level.
                LogUtility.d(TAG, "json " + json);
                JSONObject jsonObj = new JSONObject(json);
                String ip = JsonParserUtils.getRawString("ip", jsonObj);
                String mainUrl = JsonParserUtils.getRawString("url", jsonObj);
                String srcUrl = JsonParserUtils.getRawString("src_url", jsonObj);
                String searchUrl = JsonParserUtils.getRawString("search_url", jsonObj);
                String updateUrl = JsonParserUtils.getRawString("update_url", jsonObj);
                String infoUrl = JsonParserUtils.getRawString("info_url", jsonObj);
                String imgConnectUrl = JsonParserUtils.getRawString("img_connect_check", jsonObj);
                String apkConnectUrl = JsonParserUtils.getRawString("apk_connect_check", jsonObj);
                String apkDownloadUrl = JsonParserUtils.getRawString("apk_download_check", jsonObj);
                infos.put("ip", ip);
                infos.put("url", mainUrl);
                infos.put("src_url", srcUrl);
                infos.put("search_url", searchUrl);
                infos.put("update_url", updateUrl);
                infos.put("info_url", infoUrl);
                infos.put("img_connect_check", imgConnectUrl);
                infos.put("apk_connect_check", apkConnectUrl);
                infos.put("apk_download_check", apkDownloadUrl);
            }
        } catch (Exception e) {
            // Invalid JSON makes the JSONObject constructor throw. All nine reads run before the
            // first put, so an exception from any of them also leaves the map empty, not partly
            // filled.
            e.printStackTrace();
        }
        return infos;
    }

}
