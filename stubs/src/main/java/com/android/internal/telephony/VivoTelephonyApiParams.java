/*
 * Stand-in for the vendor framework's com.android.internal.telephony.VivoTelephonyApiParams, the
 * tagged key/value parcel that the vendor's ITelephony.vivoTelephonyApi takes and returns. On the
 * vendor's phone the platform's own class is used.
 */
package com.android.internal.telephony;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class VivoTelephonyApiParams implements Parcelable {

    private final String mApiTag;
    private final HashMap<String, Object> mValues = new HashMap<>();

    public VivoTelephonyApiParams(String apiTag) {
        mApiTag = apiTag;
    }

    public void put(String key, Object value) {
        mValues.put(key, value);
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        mValues.put(key, value);
    }

    public Object getAsObject(String key) {
        return mValues.get(key);
    }

    /** The value's string form, or null when the key has no value. */
    public String getAsString(String key) {
        Object value = mValues.get(key);
        return value == null ? null : value.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mApiTag);
        dest.writeMap(mValues);
    }

    public static final Creator<VivoTelephonyApiParams> CREATOR = new Creator<VivoTelephonyApiParams>() {
        @Override
        public VivoTelephonyApiParams createFromParcel(Parcel in) {
            VivoTelephonyApiParams params = new VivoTelephonyApiParams(in.readString());
            in.readMap(params.mValues, VivoTelephonyApiParams.class.getClassLoader());
            return params;
        }

        @Override
        public VivoTelephonyApiParams[] newArray(int size) {
            return new VivoTelephonyApiParams[size];
        }
    };
}
