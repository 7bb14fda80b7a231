/*
 * Declares a log tag, a NetworkUtils reference, a Context and a preference key name, with no
 * methods.
 */
package com.vivo.sda.utils;

import android.content.Context;

public class ShutDownReceicer {
    private final String LOG_TAG = "antenna";
    private NetworkUtils mNetworkUtils;
    private Context mContext;
    private final String PREFERRED_NETWORK_MODE =
            "preferred_network_mode";

}
