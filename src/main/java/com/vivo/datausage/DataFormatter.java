/*
 * Turns byte counts into short strings with 1024-based units. format handles sizes and formatSpeed
 * handles per-second rates. formatValue rounds a count to one decimal in its largest unit but
 * returns it in bytes. String output uses the default locale, so the decimal mark can differ
 * between devices.
 */
package com.vivo.datausage;

import com.vivo.sda.utils.LogUtils;

import java.util.Formatter;
import java.util.Locale;

public class DataFormatter {

    private static final int DATA_THRESHOLD = 1024;

    private static final String BYTES = "B";

    private static final String KILOBYTES = "K";

    private static final String MEGABYTES = "M";

    private static final String GIGABYTES = "G";

    private static final String TERABYTES = "T";

    private static final String SPEED_BYTES = "b/s";

    private static final String SPEED_KILOBYTES = "K/s";

    private static final String SPEED_MEGABYTES = "M/s";

    private static final String SPEED_GIGABYTES = "G/s";

    private static final String SPEED_TERABYTES = "T/s";

    private static final long CONSTANT_BYTES = 1024;

    private static final StringBuilder sBuilder = new StringBuilder(50);

    private static final Formatter sFormatter = new Formatter(sBuilder, Locale.getDefault());

    private static final String TAG = "DataFormatter";

    /**
     * Each step divides by 1024 once the value reaches 1024, and the scale stops at T. For
     * example, 1536 becomes 1.5 and gives "1.5K", and 1024 gives "1.0K". Negative values stay in
     * B.
     */
    public static String format(long pBytes) {
        String unit = BYTES;

        float bytes = pBytes;

        float constant = CONSTANT_BYTES;

        if (bytes >= constant) {
            unit = KILOBYTES;
            bytes = bytes / constant;
        }

        if (bytes >= constant) {
            unit = MEGABYTES;
            bytes = bytes / constant;
        }

        if (bytes >= constant) {
            unit = GIGABYTES;
            bytes = bytes / constant;
        }

        if (bytes >= constant) {
            unit = TERABYTES;
            bytes = bytes / constant;
        }

        String format = "%.1f";

        return String.format(format, bytes) + unit;
    }

    /**
     * Negative values skip the special cases and are formatted like any other. Values from 0 to 49
     * give "0K/s" and values from 50 to 101 give "0.1K/s". Other values start in K and move up a
     * unit only when strictly above 1024. For example, 1536 gives "1.5K/s" and 2048 gives "2K/s".
     */
    public static String formatSpeed(long pBytes) {
        if (pBytes < 0) {
            LogUtils.d(TAG, "Abnormal bytes : " + pBytes);
        } else {
            if (pBytes < 50) {
                LogUtils.d(TAG, "Special bytes : " + pBytes);
                return "0K/s";
            } else if (pBytes < 102) {
                LogUtils.d(TAG, "Special bytes : " + pBytes);
                return "0.1K/s";
            }
        }
        LogUtils.d(TAG, "Normal bytes " + pBytes);
        String unit = SPEED_KILOBYTES;

        float bytes = pBytes;

        float constant = CONSTANT_BYTES;
        bytes = bytes / constant;

        if (bytes > DATA_THRESHOLD) {
            unit = SPEED_MEGABYTES;
            bytes = bytes / constant;
        }

        if (bytes > DATA_THRESHOLD) {
            unit = SPEED_GIGABYTES;
            bytes = bytes / constant;
        }

        if (bytes > DATA_THRESHOLD) {
            unit = SPEED_TERABYTES;
            bytes = bytes / constant;
        }

        String format = "%.1f";
        String temp = String.format(format, bytes);
        try {
            // Drop the decimal when it is zero
            if ((long) (Float.parseFloat(String.format(Locale.US, format, bytes)) * 10) % 10 == 0) {
                format = "%.0f";

                temp = String.format(format, bytes);
            }
        } catch (NumberFormatException nfe) {
            LogUtils.e(TAG, "NumberFormatException: " + nfe);
        }

        return temp + unit;
    }

    /*
     * Rounds the byte count to one decimal place in its largest unit
     */
    public static long formatValue(long pBytes) {
        // Because the thresholds are strict, exactly 1024 comes back unchanged. For example, 1600
        // becomes 1.5625 with counter 1, rounds to 1.6, and then 1.6 × 1024 = 1638.4 truncates to
        // 1638.
        float bytes = pBytes;

        int counter = 0;
        if (bytes > DATA_THRESHOLD) {
            bytes = bytes / DATA_THRESHOLD;
            counter++;
        }

        if (bytes > DATA_THRESHOLD) {
            bytes = bytes / DATA_THRESHOLD;
            counter++;
        }

        if (bytes > DATA_THRESHOLD) {
            bytes = bytes / DATA_THRESHOLD;
            counter++;
        }

        if (bytes > DATA_THRESHOLD) {
            bytes = bytes / DATA_THRESHOLD;
            counter++;
        }
        // Rounding
        bytes = Math.round(bytes * 10) / 10.0f;
        // Multiplies back by 1024 once for each division above, so the rounded value is in bytes
        // again.
        while (counter > 0) {
            bytes = bytes * DATA_THRESHOLD;
            counter--;
        }

        return (long) bytes;
    }
}
