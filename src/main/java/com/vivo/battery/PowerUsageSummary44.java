package com.vivo.battery;

import android.content.Context;

/**
 * The reader that callers pick on API 20 (KitKat) and below. Those releases are below this app's
 * minSdkVersion (21), so it reads the same platform statistics as PowerUsageSummary.
 */
public class PowerUsageSummary44 extends PowerUsageSummary {

    public PowerUsageSummary44(Context context) {
        super(context);
    }
}
