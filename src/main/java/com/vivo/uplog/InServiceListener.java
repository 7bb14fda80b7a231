/*
 * Listens for telephony service-state changes, logs each new state and keeps it in pss, then reads
 * the data registration state by reflection into a local status. The nested BandSiganl holds four
 * strings and a dBm level set through its constructors, and prints them on one line.
 */
package com.vivo.uplog;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.vivo.sda.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InServiceListener extends PhoneStateListener {
    private String LOG_TAG = "InServiceListener";
    private ServiceState pss;

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        LogUtils.d(LOG_TAG, "InServiceListener state: " + serviceState);
        pss = serviceState;
        // Starts as STATE_OUT_OF_SERVICE, so a null state or a failed reflective call leaves that
        // value in place.
        int mLastStatus = ServiceState.STATE_OUT_OF_SERVICE;
        if (pss != null) {
            Class cl = pss.getClass();
            Method mDataRegState = null;
            try {
                // getDeclaredMethod finds only methods declared on the runtime class itself, not
                // inherited ones, so a ServiceState subclass without its own getDataRegState
                // throws NoSuchMethodException, which is only printed.
                mDataRegState = cl.getDeclaredMethod("getDataRegState");
                mLastStatus = (Integer) mDataRegState.invoke(pss);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

    }

    private class BandSiganl {
        /**
         * The four-argument constructor leaves mDbm at its default of 0.
         */
        public BandSiganl(String rat, String band, String fcn, String hexFcn) {
            mRat = rat;
            mBand = band;
            mfcn = fcn;
            mHexFcn = hexFcn;
        }
        public BandSiganl(String rat, String band, String fcn, String hexFcn, int dbm) {
            mRat = rat;
            mBand = band;
            mfcn = fcn;
            mHexFcn = hexFcn;
            mDbm = dbm;
        }
        public String mRat = null;
        public String mBand = null;
        public String mfcn = null;
        public String mHexFcn = null;
        public int mDbm = 0;
        @Override
        public String toString() {
            return "BandSiganl: " + mRat + " " + mBand + " " + mfcn + " " + mHexFcn + " " + mDbm;
        }
    }
}
