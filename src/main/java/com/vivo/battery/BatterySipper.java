package com.vivo.battery;

import android.os.UidBatteryConsumer;

/**
 * One entry of a power usage list: an app (uidObj set) or a hardware part (uidObj null), with its
 * share of the power drawn from the battery.
 */
public class BatterySipper implements Comparable<BatterySipper> {
    public String name;
    /**
     * The package the app's label comes from; null for hardware and for uids without a package.
     */
    public String defaultPackageName;
    /**
     * Share of all the power drawn from the battery, in percent (0-100).
     */
    public double percent;
    /**
     * The platform's usage record of the app's uid; null for hardware.
     */
    public UidBatteryConsumer uidObj;

    public String getName() {
        return name;
    }

    /**
     * The larger share sorts first.
     */
    @Override
    public int compareTo(BatterySipper other) {
        return Double.compare(other.percent, percent);
    }
}
