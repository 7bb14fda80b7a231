package com.vivo.sda.utils;

import android.content.Context;

import com.vivo.uplog.MyPhone;

public class ImeiUtil {

    /**
     * Slot 0's IMEI as the platform reports it, or "" when it cannot be read. It is not
     * normalised: callers handle "", "0" and 14-character (MEID) values themselves.
     */
    public static String getImei(Context context) {
        return MyPhone.getPhoneImei(context);
    }
}
