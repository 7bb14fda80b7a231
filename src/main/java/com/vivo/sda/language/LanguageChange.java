/*
 * Handles an HTTP request that picks the app's display language by a numeric code in the query
 * string, and replies with the code it applied. onRequest takes the text after the last "=" in the
 * request target and maps "0" through "12" to a language key. It passes that key to resetLanguage,
 * which calls LanguageUtil.changeAppLanguage when Constant.sdkVersion is 27 or more, and otherwise
 * rewrites the locale of the application Resources through setLanguage. A missing or unknown code
 * resets to the default locale, and the reply is then 100.
 */
package com.vivo.sda.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerRequestImpl;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LanguageUtil;
import com.vivo.sda.utils.LogUtils;

import java.util.Locale;

public class LanguageChange implements HttpServerRequestCallback {
    private static final String TAG = LogUtils.getTag(LanguageChange.class);
    private final Context ctx;
    private Handler mHandler;

    public LanguageChange(Context ctx, Handler callback) {
        this.ctx = ctx;
        this.mHandler = callback;
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        LogUtils.d(TAG, "go to language change");
        AsyncHttpServerRequestImpl requestImpl = (AsyncHttpServerRequestImpl) request;
        String statusline = requestImpl.getStatusLine();
        // The status line is method, request target and protocol separated by spaces, so array[1]
        // is the target including its query; the line must split into at least two parts.
        String[] array = statusline.split(" ");
        // 100 is the reply for any code outside 0 to 12; each case below overwrites it with its
        // own number.
        int type = 100;

        String query = array[1];
        String queryinfo = null;
        if(query != null && query.contains("?")){
            // Trace: for "GET /lang?type=3 HTTP/1.1", the target "/lang?type=3" becomes "type=3"
            // here and "3" below, which selects "hi" and replies "3". With several parameters,
            // such as "a=1&b=2", only the value after the last "=" counts, here "2".
            queryinfo = query.substring(query.lastIndexOf("?")+1);
            if(queryinfo != null && queryinfo.contains("=")){
                queryinfo = queryinfo.substring(queryinfo.lastIndexOf("=")+1);
            }else{
                // A query without "=" counts as no choice and ends in the default branch.
                queryinfo = null;
            }
        }

        // null becomes "" because switching on a null String throws NullPointerException; ""
        // matches no case.
        switch (queryinfo == null ? "" : queryinfo){
            case "0":
                LogUtils.d(TAG, "zh_simple");
                resetLanguage(ctx, "zh_simple");
                type = 0;
                break;
            case "1":
                LogUtils.d(TAG, "en");
                resetLanguage(ctx, "en");
                type = 1;
                break;
            case "2":
                //zh_rHK
                resetLanguage(ctx, "zh_rHK");
                type = 2;
                break;
            case "3":
                //hi
                resetLanguage(ctx, "hi");
                type = 3;
                break;
            case "4":
                //in
                resetLanguage(ctx, "in");
                type = 4;
                break;
            case "5":
                //th
                resetLanguage(ctx, "th");
                type = 5;
                break;
            case "6":
                //my
                resetLanguage(ctx, "my");
                type = 6;
                break;
            case "7":
                //vi
                resetLanguage(ctx, "vi");
                type = 7;
                break;
            case "8":
                //km
                resetLanguage(ctx, "km");
                type = 8;
                break;
            case "9":
                //bn
                resetLanguage(ctx, "bn");
                type = 9;
                break;
            case "10":
                //ru
                resetLanguage(ctx, "ru");
                type = 10;
                break;
            case "11":
                //ar
                resetLanguage(ctx, "ar");
                type = 11;
                break;
            case "12":
                //my_rZG
                resetLanguage(ctx, "my_rZG");
                type = 12;
                break;
            // "default" matches none of setLanguage's keys, so on that path it falls back to
            // Locale.getDefault(); type stays 100.
            default:
                resetLanguage(ctx, "default");
                break;
        }
        // The body is the applied code as plain text, for example "3", or "100" for the default.
        response.send("" + type);
    }

    /**
     * Chooses the language path by platform level. mContext is used only on the LanguageUtil path,
     * while setLanguage always works on the field ctx.
     */
    public void resetLanguage(Context mContext, String language) {

        if(Constant.sdkVersion >= 27){
            changeLanguage(mContext, language);
        }else{
            setLanguage(language);
        }
    }

    /**
     * Exceptions are logged and swallowed, so onRequest still sends its reply even when the change
     * fails.
     */
    public void changeLanguage(Context mContext, String language){
        try{
            LanguageUtil.changeAppLanguage(mContext, language);
        }catch (Exception e){
            LogUtils.e(TAG, "change language exp: "+e.toString());
        }
    }

    /**
     * Maps each language key to a Locale by string equality. Any key not listed, including
     * "default", falls back to Locale.getDefault().
     */
    public void setLanguage(String language) {
        // The application context's Resources are used, so the change is not limited to one
        // activity's resources.
        Resources res = ctx.getApplicationContext().getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        if (language.equals("zh_simple")) {
            LogUtils.d(TAG, "zh");
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("en")) {
            LogUtils.d(TAG, "en");
            config.locale = Locale.ENGLISH;
        } else if (language.equals("zh_rHK"))
        {
            config.locale = new Locale("zh", "HK");

        }else if (language.equals("hi"))
        {
            config.locale = new Locale("hi", "IN");

        }else if (language.equals("in"))
        {
            config.locale = new Locale("in");

        }else if (language.equals("th"))
        {
            config.locale = new Locale("th", "TH");

        }else if (language.equals("my"))
        {
            config.locale = new Locale("my", "MM");

        }else if (language.equals("vi"))
        {
            config.locale = new Locale("vi");

        }else if (language.equals("km"))
        {
            config.locale = new Locale("km", "KH");

        }
        else if (language.equals("bn"))
        {
            config.locale = new Locale("bn", "BD");

        }else if (language.equals("ru"))
        {
            config.locale = new Locale("ru");

        }else if (language.equals("ar"))
        {
            config.locale = new Locale("ar", "EG");

        }else if (language.equals("my_rZG"))
        {
            config.locale = new Locale("my", "ZG");

        }
        else {
            LogUtils.d(TAG, "default");
            config.locale = Locale.getDefault();
        }
        // The locale set above takes effect only through this call; resources loaded afterwards
        // use it.
        res.updateConfiguration(config, dm);
    }
}
