/*
 * Maps short language keys to Locales and applies the chosen Locale to an app's resources.
 * changeAppLanguage rewrites the configuration of the given context's Resources. attachBaseContext
 * instead returns a new configuration context on Android N and later. Both resolve the key through
 * getLocaleByLanguage, which falls back to the JVM default locale for any key missing from the
 * table.
 */
package com.vivo.sda.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;

public class LanguageUtil {
    private static final String TAG = LogUtils.getTag(LanguageUtil.class);

    /**
     * Only these keys are accepted language values. The "default" entry holds the default locale
     * as it was when the class loaded, so a later change of the default does not show under that
     * key; the fallback path in getLocaleByLanguage reads the default afresh.
     */
    private static HashMap<String, Locale> mAllLanguages = new HashMap<String, Locale>(7) {
        {
            put("en", Locale.ENGLISH);
            put("zh_simple", Locale.SIMPLIFIED_CHINESE);
            put("zh_rHK", new Locale("zh", "HK"));

            put("hi", new Locale("hi", "IN"));

            put("in", new Locale("in"));

            put("th", new Locale("th", "TH"));

            put("my", new Locale("my", "MM"));

            put("vi", new Locale("vi"));
            put("km", new Locale("km", "KH"));

            put("bn", new Locale("bn", "BD"));
            put("ru", new Locale("ru"));
            put("ar", new Locale("ar", "EG"));

            put("my_rZG", new Locale("my", "ZG"));

            // default
            put("default", Locale.getDefault());
        }
    };

    /**
     * Takes effect on this Resources object only. On API 17 and later setLocale is used; below
     * that the public locale field is assigned directly.
     */
    public static void changeAppLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getLocaleByLanguage(language);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }

        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(configuration, dm);
    }

    private static boolean isSupportLanguage(String language) {
        if (mAllLanguages.containsKey(language)) {
            return true;
        }
        return false;
    }

    /**
     * Unknown keys map to "en", and so does null, which HashMap.containsKey accepts and reports as
     * absent. For example "fr" gives "en", while "th" stays "th".
     */
    public static String getSupportLanguage(String language) {
        return isSupportLanguage(language) ? language : "en";
    }

    public static Locale getLocaleByLanguage(String language) {
        Locale locale;
        // For a key not in the table, every path returns Locale.getDefault(), whether or not some
        // table locale shares the default's language.
        if (!isSupportLanguage(language)) {
            locale = Locale.getDefault();
            for (String name : mAllLanguages.keySet()) {
                try {
                    if (mAllLanguages.get(name).getLanguage().equals(locale.getLanguage())) {
                        return locale;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "getLocaleByLanguage exp is " + e.toString());
                }
            }
            locale = Locale.getDefault();
        } else {
            locale = mAllLanguages.get(language);
        }
        return locale;
    }

    public static Context attachBaseContext(Context context, String language) {
        // Below API 24 the context comes back unchanged and no locale is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, language);
        }
        return context;
    }

    private static Context updateResources(Context context, String language) {
        Resources resources = context.getResources();
        Locale locale = getLocaleByLanguage(language);


        Configuration configuration = resources.getConfiguration();

        configuration.setLocale(locale);
        // Setting a one-entry LocaleList after setLocale makes the chosen locale the only entry of
        // the locale list.
        configuration.setLocales(new LocaleList(locale));

        context = context.createConfigurationContext(configuration);
        return context;
    }
}
