/*
 * Holds only a log tag and two system-update broadcast action strings; the class declares no
 * methods.
 */
package com.vivo.sda.receiver;

import com.vivo.sda.utils.LogUtils;

public class UpdateReceiver {
    private static final String TAG = LogUtils.getTag(UpdateReceiver.class);
    static private final String UPDATE_ACTION = "bbk.receiver.action.SYSTEM_UPDATE";
    static private final String UPDATE_PROXY_ACTION = "bbk.receiver.action.SYSTEM_UPDATE.sda.proxy";
}
