/*
 * Stand-in for the maker's app-store network library (com.vivo.libs.net), which no registry
 * serves; in the maker's build that library's own class is linked instead.
 */
package com.vivo.libs.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    public static final int CONNECTION_TYPE_NONE = 0;
    public static final int CONNECTION_TYPE_MOBILE = 1;
    public static final int CONNECTION_TYPE_WIFI = 2;

    /**
     * The type of the active network: CONNECTION_TYPE_NONE when nothing is connected,
     * CONNECTION_TYPE_WIFI for Wi-Fi, and CONNECTION_TYPE_MOBILE for any other connected network.
     */
    public static int getConnectionType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return CONNECTION_TYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? CONNECTION_TYPE_WIFI : CONNECTION_TYPE_MOBILE;
    }
}
