/*
 * Runs an LTE antenna check on the default data SIM: it picks a list of LTE channels from the
 * SIM's ICCID prefix, locks the modem onto each channel in turn, waits for registration, samples
 * RSRP, and reports an average dBm per channel. configExport starts the run, and mHandler then
 * drives it as a message-based state machine. The sequence is set band, then wait for the service
 * state through InServiceListener, then sample the signal, then move to the next channel.
 * mWaitQueue holds the pending channels and mResultQueue the measured ones. showResult and
 * onDestroy both undo the modem settings, and progress goes out as broadcasts on
 * SHARE_STATUS_ACTION_ANTENNA.
 */
package com.vivo.sda.diagnose;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.telephony.FtTelephony;
import android.telephony.FtTelephonyAdapter;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.sda.R;
import com.vivo.sda.detect.MyApplication;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.NetworkUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class AntennaActivity extends Activity {
    private final String LOG_TAG = LogUtils.getTag(AntennaActivity.class);

    /**
     * msg.what codes for mHandler; the delayed sends after a successful lock use the literals 2
     * and 5, which must stay equal to EVENT_REGISTER_TIME_OUT and EVENT_POWER_OFF_DONE.
     */
    private final int EVENT_SET_BAND = 1;
    private final int EVENT_REGISTER_TIME_OUT = 2;
    private final int EVENT_GET_SIGNAL = 3;
    private final int EVENT_GET_CELL_INFO = 4;
    private final int EVENT_POWER_OFF_DONE = 5;
    /**
     * Starting "count" values: a channel lock gets 6 attempts, and a signal measurement takes
     * samples at counts 6 down to 0, which is seven samples.
     */
    private final int SET_BAND_RETRY_COUNT = 6;
    private final int GET_CELL_INFO_RETRY_COUNT = 6;
    private final int N = 24;

    /**
     * Settings key read per SIM slot through TelephonyManager.getIntAtIndex to capture the
     * preferred network type before the test forces LTE only.
     */
    private final String PREFERRED_NETWORK_MODE = "preferred_network_mode";
    /**
     * Modem item paths: a value is written as "path,value" through sendMiscInfo code 16 and read
     * back with code 15 and the bare path; writing "path," with no value is how every lock is
     * cleared.
     */
    private final String EFS_LTE_BAND_LOCK_PATH = "/nv/item_files/modem/lte/rrc/csp/earfcn_lock";
    private final String EFS_GSM_BAND_LOCK_PATH = "/nv/item_files/modem/geran/rr_efs_arfcn_list";
    private final String EFS_LTE_BAND_LOCK_PATH_SUB2 = "/nv/item_files/modem/lte/rrc/csp/earfcn_lock_Subscription01";
    private final String EFS_GSM_SWITCHER_PATH = "/nv/item_files/modem/geran/pscan_results_reuse_time_secs";
    private final String EFS_WCDMA_BAND_LOCK_PATH = "/nv/item_files/wcdma/rrc/wcdma_rrc_freq_lock_item";
    private final String EFS_WCDMA_BAND_LOCK_PATH_SUB2 = "/nv/item_files/wcdma/rrc/wcdma_rrc_freq_lock_item_Subscription01";
    /**
     * Marker stored in mDbm when the cell did not match and mIsTest is true; it lies outside the
     * -140..-44 range that real averages must fall in.
     */
    private final int DEFAULT_SIGNAL = 8888;

    /**
     * Static, so its value outlives an instance; onCreate broadcasts whatever the previous run
     * left (1 if that run produced results, otherwise 0).
     */
    public static int finish = 0;  //finish == 0表示未完成；finish==1表示完成
    private TextView mTxtCurFcn;
    private TextView mTxtCurCellInfo;
    private FtTelephony mFtTel;
    /**
     * Head of the queue is the channel under test: handlers peek it while working and poll it only
     * when that channel is finished or abandoned.
     */
    private Queue<BandSiganl> mWaitQueue = new LinkedList<BandSiganl>();
    /**
     * Channels whose averaged dBm passed the range check, drained in order by showResult.
     */
    private Queue<BandSiganl> mResultQueue = new LinkedList<BandSiganl>();
    /**
     * Raw RSRP magnitudes (positive Integers) for the current channel; cleared at each
     * EVENT_GET_SIGNAL.
     */
    private ArrayList mSignalList = new ArrayList();
    /**
     * Last state seen by InServiceListener; the registration timeout checks it to tell a modem
     * still powered off from one that failed to register.
     */
    private ServiceState mSS;
    private AlertDialog mProDlg;

    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mInServiceListener;
    private SharedPreferences mSp;

    Intent intent = new Intent();
    private Context mContext;
    private NetworkUtils mNetworkUtils;
    /**
     * -1 means the original network type was never captured, and showResult then skips restoring
     * it and resetting the property.
     */
    private int mPreNetworkType = -1;
    /**
     * Cleared in configExport just before the first channel is queued; it picks the progress text
     * and whether a mismatched cell is recorded with DEFAULT_SIGNAL.
     */
    private boolean mIsTest = true;
    /**
     * The slot index is used for cell info queries, ICCID and settings lookups; the subscription
     * id is used only for setPreferredNetworkType.
     */
    private int mDefaultDataSimId = 0;
    private int mDefaultDataSubId = 0;
    /**
     * One-character value written to EFS_PRX_DRX_FILE_PATH when the test starts; onCreate replaces
     * both the value and the path on platforms whose name starts with "SDM".
     */
    private char[] cPrxOpenDrxClose = {6};
    private String strPrxOpenDrxClose = new String(cPrxOpenDrxClose);
    private String EFS_PRX_DRX_FILE_PATH = "/nv/item_files/modem/lte/ML1/rx_tuning_chan";
    private TextView tv_result;
    /**
     * Result text built by showResult and sent as the broadcast "content"; onCreate clears it
     * after its first broadcast.
     */
    public String strRst = "";
    public static String SHARE_STATUS_ACTION_ANTENNA = "com.vivo.uplog.SHARE_ANTENNA";

    /**
     * Created on the activity's main thread, so every state change below and the listener's
     * callbacks touch the queues from that thread in sequence.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_SET_BAND:
                    // "count" is the number of attempts left; only values 1..6 continue, and 0 or
                    // a missing bundle value ends the run as failed.
                    int countBRetry = msg.getData().getInt("count");
                    LogUtils.d(LOG_TAG, "countBRetry is = " + countBRetry);
                    LogUtils.d(LOG_TAG, "EVENT_SET_BAND, try count remains = " + countBRetry);
                    if (countBRetry > 0 && countBRetry < (GET_CELL_INFO_RETRY_COUNT + 1)) {
                        BandSiganl currentBandSignal = mWaitQueue.peek();
                        LogUtils.d("xxx", "currentBnadSignal is " + currentBandSignal);
                        if (currentBandSignal != null) {
                            mTxtCurFcn.setText("rat: " + currentBandSignal.mRat + ", band:" + currentBandSignal.mBand
                                    + ", arfcn:" + currentBandSignal.mfcn);
                            mTxtCurCellInfo.setText("\n" + getString(R.string.dlg_rf_evaluate_pro_setting_fcn));
                            LogUtils.d(LOG_TAG, "try to set band = " + currentBandSignal.mHexFcn);
                            boolean setFcnOk = false;
                            // Both the primary and the second item receive the same hex value, and
                            // the lock counts as applied only if both read back starting with it.
                            mNetworkUtils.sendMiscInfo(0, 16,
                                    EFS_LTE_BAND_LOCK_PATH + "," + currentBandSignal.mHexFcn);
                            mNetworkUtils.sendMiscInfo(0, 16,
                                    EFS_LTE_BAND_LOCK_PATH_SUB2 + "," + currentBandSignal.mHexFcn);
                            String strSetRet3 = mNetworkUtils.sendMiscInfo(0, 15, EFS_LTE_BAND_LOCK_PATH);
                            String strSetRet4 = mNetworkUtils.sendMiscInfo(0, 15, EFS_LTE_BAND_LOCK_PATH_SUB2);
                            if (strSetRet3 != null && strSetRet3.startsWith(currentBandSignal.mHexFcn)
                                    && strSetRet4 != null && strSetRet4.startsWith(currentBandSignal.mHexFcn)) {
                                setFcnOk = true;
                            }
                            LogUtils.d(LOG_TAG, "set band result setFcnOk = " + setFcnOk);
                            if (setFcnOk) {
                                // After the lock is applied, the timers start. At 10 s
                                // EVENT_POWER_OFF_DONE turns on service-state listening. At 20 s,
                                // if registration has not removed it, EVENT_REGISTER_TIME_OUT
                                // gives up on this channel.
                                mNetworkUtils.sendMiscInfo(0, 13, "default");
                                mHandler.sendEmptyMessageDelayed(2, 20000);
                                mHandler.sendEmptyMessageDelayed(5, 10000);
                                mTxtCurCellInfo.setText("\n" + getString(R.string.dlg_rf_evaluate_pro_waiting));
                            } else {
                                // Linear backoff: a failed try with count 6 retries as 5 after
                                // (6-5)*1 s = 1 s, then 2, 3, 4, 5 and 6 s. The message with count
                                // 0 reaches the terminate branch after about 21 s in total.
                                Message msgBRetry = new Message();
                                Bundle bdBRetry = new Bundle();
                                countBRetry--;
                                bdBRetry.putInt("count", countBRetry);
                                msgBRetry.setData(bdBRetry);
                                msgBRetry.what = EVENT_SET_BAND;
                                mHandler.sendMessageDelayed(msgBRetry,
                                        ((GET_CELL_INFO_RETRY_COUNT - countBRetry) * 1 * 1000));
                            }
                        } else {
                            // The wait queue is empty, so every channel has been tried; the
                            // results are shown as a normal end.
                            LogUtils.d(LOG_TAG, "all earfcn evaluated, process done");
                            mProDlg.dismiss();
                            showResult(true);
                        }
                    } else {
                        // Lock retries are used up. Pending timers and the listener are removed
                        // first so that no late event touches the cleared queue or the dismissed
                        // dialog.
                        LogUtils.d(LOG_TAG, "set band failed, process terminated");
                        mProDlg.dismiss();
                        mHandler.removeCallbacksAndMessages(null);
                        mTelephonyManager.listen(mInServiceListener, PhoneStateListener.LISTEN_NONE);
                        while (mWaitQueue.poll() != null);
                        showResult(false);
                    }
                    break;

                case EVENT_REGISTER_TIME_OUT:
                    LogUtils.d(LOG_TAG, "EVENT_REGISTER_TIME_OUT");
                    // Still powered off when the 20 s timeout fires, so the whole run is
                    // abandoned, not just this channel.
                    if (mSS != null && mSS.getState() == ServiceState.STATE_POWER_OFF) {
                        LogUtils.d(LOG_TAG, "power on delayed...-_-||");
                        mProDlg.dismiss();
                        mHandler.removeCallbacksAndMessages(null);
                        mTelephonyManager.listen(mInServiceListener, PhoneStateListener.LISTEN_NONE);
                        while (mWaitQueue.poll() != null);
                        showResult(false);
                        break;
                    }

                    // Cancels every pending message, including any EVENT_GET_SIGNAL, and stops
                    // listening before the channel is dropped, so nothing from the old channel
                    // runs against the next one.
                    mHandler.removeCallbacksAndMessages(null);
                    mTelephonyManager.listen(mInServiceListener, PhoneStateListener.LISTEN_NONE);
                    BandSiganl currentBS = mWaitQueue.poll();
                    if (currentBS == null) {
                        LogUtils.d(LOG_TAG, "EVENT_REGISTER_TIME_OUT, there must be something wrong...");
                        break;
                    }
                    LogUtils.d(LOG_TAG, "can't register to fcn = " + currentBS.mfcn);
                    // This channel is discarded without a result, and the next one starts with a
                    // fresh attempt budget.
                    queueNextFcn();
                    mTxtCurCellInfo.setText("\n" + getString(R.string.dlg_rf_evaluate_pro_fail));
                    break;

                case EVENT_GET_SIGNAL:
                    LogUtils.d(LOG_TAG, "EVENT_GET_SIGNAL");
                    // Starts a new sampling round for the head channel; samples from an earlier
                    // channel must not leak into this average.
                    mSignalList.clear();
                    Message msgSignal = new Message();
                    Bundle bdSignal = new Bundle();
                    bdSignal.putInt("count", GET_CELL_INFO_RETRY_COUNT);
                    msgSignal.setData(bdSignal);
                    msgSignal.what = EVENT_GET_CELL_INFO;
                    mHandler.sendMessage(msgSignal);
                    break;

                case EVENT_GET_CELL_INFO:
                    BandSiganl bandSignal = mWaitQueue.peek();
                    if (bandSignal == null) {
                        LogUtils.d(LOG_TAG, "EVENT_GET_CELL_INFO, there must be something wrong...");
                        break;
                    }
                    String strCellInfo = null;
                    // Cell info text from the default data slot; a null reply aborts the run in
                    // the else branch below.
                    strCellInfo = mNetworkUtils.sendMiscInfo(mDefaultDataSimId, 2, "empty");
                    if (strCellInfo != null) {
                        int i;
                        String strFcn = "";
                        String strSignal = "";
                        char ch;
                        // Only replies containing "EARFCN" are parsed; otherwise strFcn stays ""
                        // and the channel comparison below fails, which counts as "can't
                        // register".
                        if (strCellInfo.contains("EARFCN")) {
                            // skip to the first digit after the label, then collect the number
                            i = strCellInfo.indexOf("EARFCN");
                            // Steps from the label to its first digit, then collects the digits.
                            // For "EARFCN: 1300, RSRP: -95", strFcn becomes "1300", and the minus
                            // sign is skipped, so strSignal becomes "95".
                            for (ch = strCellInfo.charAt(i); ch < '0' || ch > '9';
                                    ch = strCellInfo.charAt(++i));
                            for (; ch >= '0' && ch <= '9'; ch = strCellInfo.charAt(++i)) {
                                strFcn += ch;
                            }
                            LogUtils.d(LOG_TAG, "EVENT_GET_CELL_INFO, LTE EARFCN= " + strFcn);
                            i = strCellInfo.indexOf("RSRP");
                            for (ch = strCellInfo.charAt(i); ch < '0' || ch > '9';
                                    ch = strCellInfo.charAt(++i));
                            // At the end of the string a space stands in for the next character,
                            // so a number at the very end of the reply still ends the loop.
                            for (; ch >= '0' && ch <= '9';
                                    ch = (++i < strCellInfo.length()) ? strCellInfo.charAt(i) : ' ') {
                                strSignal += ch;
                            }
                            LogUtils.d(LOG_TAG, "EVENT_GET_CELL_INFO, LTE rsrp= " + strSignal);
                        }

                        // The camped EARFCN must equal the locked channel's decimal string; the
                        // sample only counts if the modem is really on the channel under test.
                        if (bandSignal.mfcn.equals(strFcn)) {
                            if (strSignal != null) {
                                int iSignal = Integer.parseInt(strSignal);
                                // Keeps only magnitudes strictly between 44 and 140, which are
                                // negated later into dBm.
                                if (iSignal > 44 && iSignal < 140) mSignalList.add(iSignal);
                            }
                            int countCRetry = msg.getData().getInt("count");
                            LogUtils.d(LOG_TAG, "EVENT_GET_CELL_INFO, remain count = " + countCRetry);
                            // Another sample is due in 1 s with count-1; the counts 6 down to 1
                            // reschedule, and count 0 falls through to averaging.
                            if (countCRetry > 0 && countCRetry < (GET_CELL_INFO_RETRY_COUNT + 1)) {
                                Message msgCRetry = new Message();
                                Bundle bdCRetry = new Bundle();
                                countCRetry--;
                                bdCRetry.putInt("count", countCRetry);
                                msgCRetry.setData(bdCRetry);
                                msgCRetry.what = EVENT_GET_CELL_INFO;
                                mHandler.sendMessageDelayed(msgCRetry, 1 * 1000);
                            } else {
                                // Integer average then negation, for example samples 95, 97 and 99
                                // give 291/3 = 97, so -97 dBm. With no samples dbm stays 0, fails
                                // the range check and the channel gets no result.
                                int dbm = 0;
                                for (int j = 0; j < mSignalList.size(); j++) {
                                    dbm += (Integer) mSignalList.get(j);
                                }
                                if (mSignalList.size() > 0) {
                                    dbm = dbm/mSignalList.size();
                                    dbm *= -1;
                                }
                                if (dbm > -140 && dbm < -44) {
                                    bandSignal.mDbm = dbm;
                                    mResultQueue.offer(bandSignal);
                                }
                                LogUtils.d(LOG_TAG, "current earfcn evaluated done, bandSignal = "
                                        + bandSignal.toString());

                                // The finished channel leaves the queue before the next set-band
                                // message, so that message peeks the following channel.
                                mWaitQueue.poll();
                                queueNextFcn();
                                if (mIsTest) {
                                    mTxtCurCellInfo.setText("\n" +
                                            getString(R.string.dlg_rf_evaluate_pro_success_diff) + bandSignal.mDbm);
                                } else {
                                    mTxtCurCellInfo.setText("\n" +
                                            getString(R.string.dlg_rf_evaluate_pro_success) + bandSignal.mDbm);
                                }
                            }
                        } else {
                            // The cell is on a different channel than the one locked. The channel
                            // is dropped, and it is recorded with DEFAULT_SIGNAL only when mIsTest
                            // is true.
                            if (mIsTest) {
                                bandSignal.mDbm = DEFAULT_SIGNAL;
                                mResultQueue.offer(bandSignal);
                            }
                            mWaitQueue.poll();
                            queueNextFcn();
                            LogUtils.d(LOG_TAG, "can't register to fcn = " + bandSignal.mfcn);
                            mTxtCurCellInfo.setText("\n" + getString(R.string.dlg_rf_evaluate_pro_fail));
                        }
                    } else {
                        // No cell info reply, so the run is torn down in the same way as an
                        // exhausted lock retry.
                        mProDlg.dismiss();
                        mHandler.removeCallbacksAndMessages(null);
                        mTelephonyManager.listen(mInServiceListener, PhoneStateListener.LISTEN_NONE);
                        while (mWaitQueue.poll() != null);
                        showResult(false);
                    }
                    break;

                // Fires 10 s after a lock; only from here on can InServiceListener end the wait
                // for this channel.
                case EVENT_POWER_OFF_DONE:
                    LogUtils.d(LOG_TAG, "EVENT_POWER_OFF_DONE");
                    mTelephonyManager.listen(mInServiceListener,
                            PhoneStateListener.LISTEN_SERVICE_STATE);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Starts the set-band sequence for the current head of mWaitQueue with a full retry budget; a
     * callback that finishes a channel must poll that channel before calling this.
     */
    private void queueNextFcn() {
        Message msgB = new Message();
        Bundle bdB = new Bundle();
        bdB.putInt("count", SET_BAND_RETRY_COUNT);
        msgB.setData(bdB);
        msgB.what = EVENT_SET_BAND;
        mHandler.sendMessage(msgB);
    }

    /**
     * Each entry holds the RAT, band, decimal channel (compared with the modem's EARFCN) and the
     * hex string written to the lock items; entries are tested in the order they are offered.
     */
    private void initCmccFcn() {
        LogUtils.d(LOG_TAG, "init CMCC earfcn");
        mWaitQueue.offer(new BandSiganl("TDD-LTE", "B38", "37900", "0C940C94"));
        mWaitQueue.offer(new BandSiganl("TDD-LTE", "B38", "38098", "D294D294"));
        mWaitQueue.offer(new BandSiganl("TDD-LTE", "B39", "38400", "00960096"));
        mWaitQueue.offer(new BandSiganl("TDD-LTE", "B39", "38496", "60966096"));
        mWaitQueue.offer(new BandSiganl("TDD-LTE", "B39", "38544", "90969096"));
        mWaitQueue.offer(new BandSiganl("TDD-LTE", "B39", "38550", "96969696"));
        mWaitQueue.offer(new BandSiganl("TDD-LTE", "B40", "38950", "26982698"));
        mWaitQueue.offer(new BandSiganl("TDD-LTE", "B40", "39148", "EC98EC98"));
        mWaitQueue.offer(new BandSiganl("TDD-LTE", "B41", "40936", "E89FE89F"));
        mWaitQueue.offer(new BandSiganl("FDD-LTE", "B3", "1300", "14051405"));
    }

    private void initUnicomFcn() {
        LogUtils.d(LOG_TAG, "init China Unicom earfcn");
        mWaitQueue.offer(new BandSiganl("FDD-LTE", "B1", "450", "C201C201"));
        mWaitQueue.offer(new BandSiganl("FDD-LTE", "B1", "375", "77017701"));
        mWaitQueue.offer(new BandSiganl("FDD-LTE", "B1", "400", "90019001"));
        mWaitQueue.offer(new BandSiganl("FDD-LTE", "B1", "500", "F401F401"));
        mWaitQueue.offer(new BandSiganl("FDD-LTE", "B3", "1650", "72067206"));
        mWaitQueue.offer(new BandSiganl("TDD-LTE", "B41", "40340", "949D949D"));
    }

    private void initCtccFcn() {
        LogUtils.d(LOG_TAG, "init CTCC earfcn");
        mWaitQueue.offer(new BandSiganl("FDD-LTE", "B1", "75", "4B004B00"));
        mWaitQueue.offer(new BandSiganl("FDD-LTE", "B1", "100", "64006400"));
        mWaitQueue.offer(new BandSiganl("FDD-LTE", "B1", "450", "C201C201"));
        mWaitQueue.offer(new BandSiganl("FDD-LTE", "B3", "1825", "21072107"));
        mWaitQueue.offer(new BandSiganl("FDD-LTE", "B3", "1850", "3A073A07"));
        mWaitQueue.offer(new BandSiganl("FDD-LTE", "B3", "1650", "72067206"));
        mWaitQueue.offer(new BandSiganl("FDD-LTE", "B5", "2425", "79097909"));
        mWaitQueue.offer(new BandSiganl("FDD-LTE", "B5", "2446", "8E098E09"));
        mWaitQueue.offer(new BandSiganl("FDD-LTE", "B5", "2452", "94099409"));
        mWaitQueue.offer(new BandSiganl("TDD-LTE", "B41", "41140", "B4A0B4A0"));
    }

    /**
     * Restores the modem and shows the outcome. It puts back the captured network type and clears
     * all lock items. It builds strRst from mResultQueue, shows a dialog whose dismissal finishes
     * the activity, and broadcasts the status. Every end path of the handler calls this.
     */
    private void showResult(boolean isSaved) {
        if (mPreNetworkType != -1) mFtTel.setPreferredNetworkType(mDefaultDataSubId, mPreNetworkType);
        // Resets the stored type to 999, so the next configExport reads the settings value again
        // and does not reuse this one.
        if (mPreNetworkType != -1) SystemProperties.set("persist.vivo.antenna.primary.rat", "999");
        // Writes an empty value to every lock item, and to the rx item through code 7, whatever
        // this run changed.
        mNetworkUtils.sendMiscInfo(0, 16, EFS_LTE_BAND_LOCK_PATH + ",");
        mNetworkUtils.sendMiscInfo(0, 16, EFS_LTE_BAND_LOCK_PATH_SUB2 + ",");
        mNetworkUtils.sendMiscInfo(0, 16, EFS_WCDMA_BAND_LOCK_PATH + ",");
        mNetworkUtils.sendMiscInfo(0, 16, EFS_WCDMA_BAND_LOCK_PATH_SUB2 + ",");
        mNetworkUtils.sendMiscInfo(0, 7, EFS_PRX_DRX_FILE_PATH + ",");
        mNetworkUtils.sendMessageToEm("dpdt 1");
        mNetworkUtils.sendMiscInfo(0, 13, "default");
        // Drains the result queue; an empty queue means no channel measured and a failure text
        // with finish = 0.
        BandSiganl bandSignal = mResultQueue.poll();
        ArrayList<String> lteList = new ArrayList<String>();
        ArrayList<String> gsmList = new ArrayList<String>();
        LogUtils.d("antenna", "bandSignal is null is " + (bandSignal == null));
        if (bandSignal == null) {
            strRst = getString(R.string.dlg_rf_evaluate_rst_fail);
            finish = 0;
        } else {
            // Each result becomes a display line such as "FDD-LTE B3 1300 dbm:-97", followed by a
            // newline.
            while (bandSignal != null) {
                String strTemp = bandSignal.mRat + " " + bandSignal.mBand + " " +
                        bandSignal.mfcn + " dbm:" + bandSignal.mDbm;
                String strToSave = bandSignal.mRat + "," + bandSignal.mBand + "," +
                        bandSignal.mfcn + "," + bandSignal.mHexFcn + "," + bandSignal.mDbm;
                lteList.add(strToSave);
                strRst += strTemp;
                strRst += "\n";
                bandSignal = mResultQueue.poll();
            }
            finish = 1;
        }

        LogUtils.d(LOG_TAG, "strRst is " + strRst);
        LogUtils.d(LOG_TAG, "finish is " + finish);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        LogUtils.d(LOG_TAG, "strRst is " + strRst);
        builder.setMessage(strRst);
        AlertDialog dlg = builder.create();
        // Closing the result dialog by any means ends the activity, and onDestroy then checks and
        // restores the modem state again.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                LogUtils.d(LOG_TAG, "onBackPressed has be run");
                finish();
            }
        });
        dlg.show();
        Intent intent = new Intent();
        // A successful run sends status 3, 4 and then 5 on one Intent; putExtra replaces the
        // earlier values, so each broadcast carries the latest status and the same content.
        if (finish == 1) {
            tv_result.setText( getString(R.string.antenna_test_end));
            LogUtils.d("antenna", "AntennaActivity finish is " + finish);
            intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
            intent.putExtra("status", 3);
            intent.putExtra("finish", finish);
            intent.putExtra("content", strRst);
            sendBroadcast(intent);

            intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
            intent.putExtra("status", 4);
            intent.putExtra("finish", finish);
            intent.putExtra("content", strRst);
            sendBroadcast(intent);

            intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
            intent.putExtra("status", 5);
            LogUtils.d("antenna", "strRst is !!!!!!!!!!!!!!!!!" + strRst + "finish is !!!!!!!!!!!!!!!!!!!" + finish);
            intent.putExtra("finish", finish);
            intent.putExtra("content", strRst);
            sendBroadcast(intent);
            builder.setTitle(getString(R.string.dlg_rf_evaluate_config_export));
        } else {
            // A run with no results sends only status 5, with finish 0 and the content "no
            // result".
            intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
            intent.putExtra("status", 5);
            intent.putExtra("finish", 0);
            intent.putExtra("content", "no result");
            sendBroadcast(intent);
            builder.setTitle(getString(R.string.dlg_rf_evaluate_config_not_export));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets up the services, the slot and subscription ids, the rx item path and the progress
     * dialog, and then calls configExport, which either starts the run or finishes the activity.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antenna);
        LogUtils.d(LOG_TAG, "AntennaActivity oncreate");
        tv_result = (TextView) findViewById(R.id.tv_result);
        // Sends status 2 through the shared intent field before strRst is cleared, so it carries
        // the static finish value from any earlier instance.
        intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
        intent.putExtra("status", 2);
        intent.putExtra("finish", finish);
        intent.putExtra("content", strRst);
        sendBroadcast(intent);
        strRst = "";

        // The application context is used for services and preferences, while dialogs use this
        // activity as their context because they need a window.
        mContext = MyApplication.getContext();
        LogUtils.d(LOG_TAG, "mContext is " + mContext);
        mNetworkUtils = NetworkUtils.getInstance(mContext);
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(TELEPHONY_SERVICE);
        mFtTel = FtTelephonyAdapter.getFtTelephony(mContext);
        mInServiceListener = new InServiceListener();
        SubscriptionManager tempSM = SubscriptionManager.from(mContext);
        LogUtils.d(LOG_TAG, "tempSM is " + tempSM + "tempSM is null is " + (tempSM == null));
        mDefaultDataSimId = mNetworkUtils.getDefaultDataPhoneId();
        LogUtils.d(LOG_TAG, "mDefaultDataSimId is " + mDefaultDataSimId);
        mDefaultDataSubId = mNetworkUtils.getDefaultDataSubscriptionId();
        LogUtils.d(LOG_TAG, "mDefaultDataSubId is " + mDefaultDataSubId);

        mSp = mContext.getSharedPreferences("RF_RX_CHECK", Context.MODE_PRIVATE);

        mSS = null;
        LogUtils.d(LOG_TAG, "mSS = null");
        
        // The platform property chooses the rx item and its value; the default "def" keeps the ML1
        // rx_tuning_chan path and the original value.
        if (SystemProperties.get("ro.vivo.product.platform", "def").startsWith("SDM")) {
            char[] cClose = {1};
            strPrxOpenDrxClose = new String(cClose);
            EFS_PRX_DRX_FILE_PATH = "/nv/item_files/modem/lte/ML1/rx_select";
        }
        
        LogUtils.d(LOG_TAG, "EFS_PRX_DRX_FILE_PATH!!!!!!!!!!!!!!!!!!!");

        // Not cancelable, so the user cannot dismiss progress while timers and modem settings are
        // active; only the handler's end paths dismiss it.
        AlertDialog.Builder proBuilder = new AlertDialog.Builder(this);
        View proView = View.inflate(mContext, R.layout.dialog_rf_evaluate_pro, null);
        proBuilder.setTitle(getString(R.string.dlg_rf_evaluate_pro_title));
        proBuilder.setView(proView);
        proBuilder.setCancelable(false);
        mProDlg = proBuilder.create();

        mTxtCurFcn = (TextView)proView.findViewById(R.id.txt_current_fcn);
        mTxtCurCellInfo = (TextView)proView.findViewById(R.id.txt_current_cell_info);
        LogUtils.d(LOG_TAG, "mTxtCurCellInfo = " + mTxtCurCellInfo);
        LogUtils.d(LOG_TAG, "registerShutdownReceiver");
        configExport();
    }

    /**
     * Shows a single-button message dialog with the progress title.
     */
    private void showAlertDialog(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dlg_rf_evaluate_pro_title));
        builder.setMessage(str);
        builder.setPositiveButton(getString(R.string.ok), null);
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Checks that the phone reports a network type, then chooses the channel list from the ICCID
     * prefix. It saves the current preferred network type, sends the "dpdt" commands, forces LTE
     * only, writes the rx item and queues the first channel. Every failure path broadcasts status
     * 5 with finish 0 and ends the activity.
     */
    public void configExport() {
        LogUtils.d(LOG_TAG, "configExport");
        if (mTelephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            LogUtils.d(LOG_TAG, "mTelephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN");
            String strIccid = mNetworkUtils.getIccidBySlot(mDefaultDataSimId);
            LogUtils.d(LOG_TAG, "m_btnLteConfigExport iccid = " + strIccid);
            boolean isIccidValid = false;
            // A null ICCID or a prefix outside these lists leaves isIccidValid false and
            // mWaitQueue empty, which leads to the "network not support" branch.
            if (strIccid != null) {
                if (strIccid.startsWith("898600") || strIccid.startsWith("898602")
                        || strIccid.startsWith("898604") || strIccid.startsWith("898607")
                        || strIccid.startsWith("898608") || strIccid.startsWith("898675")) {
                    isIccidValid = true;
                    initCmccFcn();
                } else if (strIccid.startsWith("898601") || strIccid.startsWith("898606")
                        || strIccid.startsWith("898609") || strIccid.startsWith("8985207")) {
                    isIccidValid = true;
                    initUnicomFcn();
                } else if (strIccid.startsWith("898603") || strIccid.startsWith("898611")
                        || strIccid.startsWith("898612") || strIccid.startsWith("8985302")) {
                    isIccidValid = true;
                    initCtccFcn();
                }
            }
            if (isIccidValid) {
                LogUtils.d(LOG_TAG, "isIccidValid is " + isIccidValid);
                try {
                    // 999 means no saved value. If an earlier run left the property set, that
                    // saved value is kept, so the restore targets the type from before the
                    // LTE-only override and not the forced one.
                    mPreNetworkType = SystemProperties.getInt("persist.vivo.antenna.primary.rat", 999);
                    if (mPreNetworkType == 999) {
                        mPreNetworkType = TelephonyManager.getIntAtIndex(mContext.getContentResolver(),
                                PREFERRED_NETWORK_MODE, mDefaultDataSimId);
                        SystemProperties.set("persist.vivo.antenna.primary.rat", "" + mPreNetworkType);
                    }
                    // Both commands must report success before any lock is applied; if either
                    // fails, nothing else is changed and the activity closes.
                    boolean disableOk = mNetworkUtils.sendMessageToEm("dpdt 0");
                    boolean lockOk = mNetworkUtils.sendMessageToEm("dpdt 6");
                    if (disableOk && lockOk) {
                        LogUtils.d(LOG_TAG, "m_btnLteConfigExport prefered network type = " + mPreNetworkType);
                        // 11: LTE only
                        mFtTel.setPreferredNetworkType(mDefaultDataSubId, 11);
                        mNetworkUtils.sendMiscInfo(0, 7, EFS_PRX_DRX_FILE_PATH + "," + strPrxOpenDrxClose);
                        mProDlg.show();
                        // Cleared before queueNextFcn, so every handler event of this run sees
                        // mIsTest false.
                        mIsTest = false;
                        mTxtCurCellInfo.setText("");
                        queueNextFcn();
                        // Marks in the RF_RX_CHECK preferences that a run has started.
                        mSp.edit().putBoolean("need_check", true).commit();
                    } else {
                        intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
                        intent.putExtra("status", 5);
                        intent.putExtra("finish", 0);
                        intent.putExtra("content", "lock antenna failed");
                        sendBroadcast(intent);
                        Toast.makeText(this , "lock antenna failed", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG,"configExport exception " + e);
                    intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
                    intent.putExtra("status", 5);
                    intent.putExtra("finish", 0);
                    intent.putExtra("content", "unknown error:" + e);
                    sendBroadcast(intent);
                    finish();
                }
            } else {
                // The network is registered but the SIM matched no channel list, so status 3, 4
                // and 5 are sent with the network error text and finish 0.
                LogUtils.d(LOG_TAG, "network not support!!!!!!!!!!!!!!");
                intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
                intent.putExtra("status", 3);
                intent.putExtra("finish", 0);
                intent.putExtra("content", getString(R.string.network_error));
                sendBroadcast(intent);

                intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
                intent.putExtra("status", 4);
                intent.putExtra("finish", 0);
                intent.putExtra("content", getString(R.string.network_error));
                sendBroadcast(intent);

                intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
                intent.putExtra("status", 5);
                intent.putExtra("finish", 0);
                intent.putExtra("content", getString(R.string.network_error));
                sendBroadcast(intent);
                finish();
            }
        } else {
            LogUtils.d(LOG_TAG, "network error!");
            intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
            intent.putExtra("status", 3);
            intent.putExtra("finish", 0);
            intent.putExtra("content", getString(R.string.network_error));
            sendBroadcast(intent);
            LogUtils.d(LOG_TAG, "sendBroadcasted");

            intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
            intent.putExtra("status", 4);
            intent.putExtra("finish", 0);
            intent.putExtra("content", getString(R.string.network_error));
            sendBroadcast(intent);
            LogUtils.d(LOG_TAG, "sendBroadcasted !");

            intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
            intent.putExtra("status", 5);
            intent.putExtra("finish", 0);
            intent.putExtra("content", getString(R.string.network_error));
            sendBroadcast(intent);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(LOG_TAG, "activity destroy");
        mHandler.removeCallbacksAndMessages(null);
        mTelephonyManager.listen(mInServiceListener, PhoneStateListener.LISTEN_NONE);
        boolean needRestartModem = false;
        String str;
        str = mNetworkUtils.sendMiscInfo(0, 15, EFS_LTE_BAND_LOCK_PATH);
        if (str == null || str.startsWith("00000000") == false) {
            LogUtils.d(LOG_TAG, "earfcn_lock is not original, try to set back, str = " + str);
            mNetworkUtils.sendMiscInfo(0, 16, EFS_LTE_BAND_LOCK_PATH + ",");
            needRestartModem = true;
        }
        str = mNetworkUtils.sendMiscInfo(0, 15, EFS_LTE_BAND_LOCK_PATH_SUB2);
        if (str == null || str.startsWith("00000000") == false) {
            LogUtils.d(LOG_TAG, "earfcn_lock_sub2 is not original, try to set back, str = " + str);
            mNetworkUtils.sendMiscInfo(0, 16, EFS_LTE_BAND_LOCK_PATH_SUB2 + ",");
            needRestartModem = true;
        }
        str = mNetworkUtils.sendMiscInfo(0, 15, EFS_WCDMA_BAND_LOCK_PATH);
        if (str == null || str.startsWith("00000000") == false) {
            LogUtils.d(LOG_TAG, "wcdma_rrc_freq_lock_item is not original, try to set back, str = " + str);
            mNetworkUtils.sendMiscInfo(0, 16, EFS_WCDMA_BAND_LOCK_PATH + ",");
            needRestartModem = true;
        }
        str = mNetworkUtils.sendMiscInfo(0, 15, EFS_WCDMA_BAND_LOCK_PATH_SUB2);
        if (str == null || str.startsWith("00000000") == false) {
            LogUtils.d(LOG_TAG, "wcdma_rrc_freq_lock_item_sub2 is not original, try to set back, str = " + str);
            mNetworkUtils.sendMiscInfo(0, 16, EFS_WCDMA_BAND_LOCK_PATH_SUB2 + ",");
            needRestartModem = true;
        }
        str = mNetworkUtils.sendMiscInfo(0, 15, EFS_PRX_DRX_FILE_PATH);
        if (str == null || str.startsWith("00000000") == false) {
            LogUtils.d(LOG_TAG, "prx_drx is not original, try to set back, str = " + str);
            mNetworkUtils.sendMiscInfo(0, 16, EFS_PRX_DRX_FILE_PATH + ",");
            needRestartModem = true;
        }
        // The reply is expected as "ok" plus one separator and a number. For "ok 5", substring(3)
        // is "5", and 5 & 0x03 = 1 is accepted; -1 is accepted too. Anything else sends "dpdt 1".
        String def = mNetworkUtils.sendMessageToEmRtStr("dpdt 8");
        boolean antAuto = false;
        if (def != null && def.startsWith("ok")) {
            int val = Integer.parseInt(def.substring(3));
            if ((val & 0x03) == 1 || val == -1) {
                antAuto = true;
            }
        }
        if (!antAuto) {
            LogUtils.d(LOG_TAG, "antenna is not auto, try to set back, def = " + def);
            mNetworkUtils.sendMessageToEm("dpdt 1");
            needRestartModem = true;
        }
        // The setting is compared only when an original type was captured; a failed lookup is
        // logged and skipped.
        try {
            int networkType = TelephonyManager.getIntAtIndex(mContext.getContentResolver(),
                    PREFERRED_NETWORK_MODE, mDefaultDataSimId);
            if (mPreNetworkType != -1 && networkType != mPreNetworkType) {
                LogUtils.d(LOG_TAG, "prefered network type is not original, try to set back, "
                        + "networkType = " + networkType);
                mFtTel.setPreferredNetworkType(mDefaultDataSubId, mPreNetworkType);
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG,"vivo.antenna.primary.rat exception " + e);
        }
        if (needRestartModem) {
            mNetworkUtils.sendMiscInfo(0, 13, "default");
        }

        // Ends the whole process once the modem restore commands have been sent.
        System.exit(0);
        LogUtils.d(LOG_TAG, "System.exit");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Waits for registration on the locked channel. Data registration state is read by reflection,
     * and when the method is missing or fails, or the state is null, the default STATE_IN_SERVICE
     * is used. In service cancels the 20 s timeout, stops listening and schedules signal sampling
     * after 1 s.
     */
    public class InServiceListener extends PhoneStateListener {
        @Override
        public void onServiceStateChanged(ServiceState state) {
            LogUtils.d(LOG_TAG, "InServiceListener state: " + state);
            mSS = state;
            int dataRegState = ServiceState.STATE_IN_SERVICE;
            BandSiganl siganl = mWaitQueue.peek();
            if (mSS != null) {
                Class SS = mSS.getClass();
                try {
                    Method getDataRegState = SS.getDeclaredMethod("getDataRegState");
                    dataRegState = (int) getDataRegState.invoke(mSS);
                    LogUtils.d(LOG_TAG, "dataRegState is " + dataRegState);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            if (dataRegState == ServiceState.STATE_IN_SERVICE) {
                mHandler.removeMessages(EVENT_REGISTER_TIME_OUT);
                // Unregistering here means a second in-service callback cannot schedule a
                // duplicate EVENT_GET_SIGNAL for the same channel.
                mTelephonyManager.listen(mInServiceListener, PhoneStateListener.LISTEN_NONE);
                mHandler.sendEmptyMessageDelayed(EVENT_GET_SIGNAL, 1000);
                mTxtCurCellInfo.setText("\n" + getString(R.string.dlg_rf_evaluate_pro_sig));
            }
        }
    }

    /**
     * One test channel: the RAT and band are labels for the report, mfcn is the decimal channel
     * compared with the modem's reply, and mHexFcn is the value written to the lock items.
     */
    private class BandSiganl {
        public String mRat = null; //LTE/TD-LTE/WCDMA/GSM...
        public String mBand = null; //B1/B3/B7.../GSM900/GSM1800...
        public String mfcn = null;
        public String mHexFcn = null;
        /**
         * 0 until measured; then either a negative average inside -140..-44 or DEFAULT_SIGNAL.
         */
        public int mDbm = 0;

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

        /**
         * Used in the per-channel log line once a measurement round ends.
         */
        public String toString() {
            return "BandSiganl: " + mRat + " " + mBand + " " + mfcn + " " + mHexFcn + " " + mDbm;
        }
    }

}
