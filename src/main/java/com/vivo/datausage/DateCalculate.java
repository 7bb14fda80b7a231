package com.vivo.datausage;

import android.text.format.Time;

import com.vivo.sda.utils.LogUtils;

public class DateCalculate {
    private static String TAG = "DateCalculate";

    private static final long dayInMills = 24 * 60 * 60 * 1000;

    /**
     * Returns the start of the current monthly cycle in milliseconds.
     */
    public static long computeMonthBeginTime(long currentTime) {

        // Time keeps whole seconds, so the sub-second part of currentTime is dropped before
        // comparing.
        Time time = new Time();
        time.set(currentTime);
        log("computeMonthBeginTime time:" + time + " currentTime", currentTime);
        Time cycle = new Time(time);
        cycle.second = 0;
        cycle.minute = 0;
        cycle.hour = 0;
        snapToCycleDay(cycle, 1);
        // Within the first second of the 1st, midnight of day 1 is not before now. In that case
        // the previous month's 1st is used, so the window is never empty.
        if (Time.compare(cycle, time) >= 0) {
            // still early for this month; use last month
            Time lastMonth = new Time(time);
            lastMonth.second = 0;
            lastMonth.minute = 0;
            lastMonth.hour = 0;
            lastMonth.monthDay = 1;
            // In January the month becomes -1, and normalize rolls it back to December of the
            // previous year.
            lastMonth.month -= 1;
            lastMonth.normalize(true);

            cycle.set(lastMonth);
            snapToCycleDay(cycle, 1);
        }

        long endTime = cycle.toMillis(true);
        log("computeMonthBeginTime cycle:" + cycle + " endTime:" + endTime);

        return endTime;
    }

    /**
     * Cycle can be configured to start on days after the 28th, but those days
     * don't occur in every month. This method clips the monthDay field to
     * ensure its valid.
     */
    public static void snapToCycleDay(Time time, int cycleDay) {
        // A cycleDay of 1, as passed from computeMonthBeginTime, always takes the else branch.
        if (cycleDay > time.getActualMaximum(Time.MONTH_DAY)) {
            // rolling past end of month: snap to the last second of this month
            time.month += 1;
            time.monthDay = 1;
            time.second = -1;
        } else {
            time.monthDay = cycleDay;
        }
        time.normalize(true);
    }

    private static void log(String msg) {
        LogUtils.d(TAG, msg);

    }

    private static void log(String msg, long value) {
        Time time = new Time();
        time.set(value);
        LogUtils.d(TAG, msg + " time:" + time + " value:" + value);
    }
}
