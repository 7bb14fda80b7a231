/*
 * Stand-in for the vendor framework's android.telephony.FtTelephonyAdapter, the factory of
 * FtTelephony. On the vendor's phone the platform's own class is used.
 */
package android.telephony;

import android.content.Context;

public class FtTelephonyAdapter {

    private FtTelephonyAdapter() {
    }

    public static FtTelephony getFtTelephony(Context context) {
        return new FtTelephony(context);
    }
}
