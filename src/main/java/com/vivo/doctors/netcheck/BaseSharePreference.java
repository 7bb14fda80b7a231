package com.vivo.doctors.netcheck;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A preferences file that subclasses bind once with init and then write through.
 */
public class BaseSharePreference {

    private SharedPreferences mSharedPreferences;

    public void init(Context context, String prefsFileName) {
        mSharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }
}
