/*
 * Runs a receive test on a fixed set of LTE channels. It picks the channel list from the ICCID
 * prefix of the default data SIM, locks the modem to each channel in turn with AT commands, waits
 * for registration, samples signal strength, and then shows and broadcasts the averaged results.
 * Control runs through one Handler state machine. A lock starts a 10 s wait before service-state
 * listening and a 20 s registration timeout. A matching service state leads to six one-second
 * samples, and each outcome moves on to the next channel. The head of mWaitQueue is always the
 * channel under test and leaves the queue only when it is finished or timed out; finished entries
 * go to mResultQueue for showResult.
 */
package com.vivo.sda.diagnose;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telephony.VivoTelephonyApiParams;
import com.vivo.sda.R;
import com.vivo.sda.detect.MyApplication;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class MTKAtenna extends Activity {
    private final String LOG_TAG = "antenna";
    /**
     * Static, so it is shared by all instances and outlives the activity; it is sent as the
     * "finish" extra of the status broadcasts.
     */
    public static int finish = 0;
    public static String SHARE_STATUS_ACTION_ANTENNA = "com.vivo.uplog.SHARE_ANTENNA";
    /**
     * Collects result text across showResult calls on this instance and is sent as the "content"
     * extra.
     */
    public String resultForResponse = "";
    /**
     * Reused by exportConfig for its three broadcasts; each putExtra replaces the earlier value
     * for the same key, so each send carries only the latest status.
     */
    Intent intent = new Intent();;

    /**
     * Message codes for mHandler. For each channel, START_CHANNEL_LOCK posts POWER_OFF_DONE (10 s)
     * and REGISTER_TIME_OUT (20 s); a matching service state instead leads to GET_SIGNAL and then
     * the GET_CELL_INFO countdown.
     */
    private final int MSG_START_CHANNEL_LOCK = 1;
    private final int MSG_POWER_OFF_DONE = 2;
    private final int MSG_REGISTER_TIME_OUT = 3;
    private final int MSG_GET_SIGNAL = 4;
    private final int MSG_GET_CELL_INFO = 5;

    /**
     * Number of signal samples taken per channel, one per second, by the MSG_GET_CELL_INFO
     * countdown.
     */
    private final int GET_CELL_INFO_RETRY_COUNT = 6;
    /**
     * Network type value accepted as LTE, alongside NETWORK_TYPE_LTE, when checking that a
     * registration matches an LTE channel.
     */
    private final int NETWORK_TYPE_LTE_CA = 19;

    private final String RF_STANDARD_FOLDER_PATH = Environment.getExternalStorageDirectory().getPath() + "/BBK_RF_RX";
    private final String LTE_RF_STANDARD_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/BBK_RF_RX/rf_standard_config_lte";
    private final String LTE_RF_TEST_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/BBK_RF_RX/rf_rx_test_result_lte.txt";
    private final String WCDMA_RF_STANDARD_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/BBK_RF_RX/rf_standard_config_wcdma";
    private final String WCDMA_RF_TEST_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/BBK_RF_RX/rf_rx_test_result_wcdma.txt";

    /**
     * Marker stored in mDbm when a channel never registers in test mode; showResult prints it as
     * not registered instead of as a level.
     */
    private final int DEFAULT_SIGNAL = 8888;

    /**
     * mWaitQueue holds the channels still to test. mResultQueue holds finished channels with mDbm
     * filled in, and showResult drains it.
     */
    private Queue<ArfcnSiganl> mWaitQueue = new LinkedList<ArfcnSiganl>();
    private Queue<ArfcnSiganl> mResultQueue = new LinkedList<ArfcnSiganl>();
    /**
     * Raw list of Integer samples for the current channel; it is cleared on MSG_GET_SIGNAL, then
     * summed and averaged when the countdown ends.
     */
    private ArrayList mSignalList = new ArrayList();

    private NetworkUtils mNetworkUtils;
    private TelephonyManager mTelephonyManager;

    private SharedPreferences mSp;
    private AlertDialog mProDlg;
    private TextView mTxtCurFcn;
    private TextView mTxtDetail;
    private Context mContext;

    private PhoneStateListener mServiceSignalListener;

    /**
     * exportConfig sets this false before a run. When true, mDbm holds a difference rather than a
     * level, and results are labelled good, bad or not registered.
     */
    private boolean mIsTest;
    /**
     * Phone id from NetworkUtils.getDefaultDataPhoneId; every AT command and the ICCID lookup
     * target it.
     */
    private int mDefaultDataSimId;

    /**
     * First undoes the test settings on the modem (channel lock, receive path, antenna, then a
     * CFUN=1,1 restart), so the phone returns to normal whether the run completed or ended by
     * error.
     */
    private void showResult(boolean isSaved) {
        mNetworkUtils.sendAtCommand(mDefaultDataSimId, new String[]{"AT+EMMCHLCK=0", "+EMMCHLCK"});

        mNetworkUtils.sendAtCommand(mDefaultDataSimId, new String[]{"AT+ERXPATH=0", "+ERXPATH"});
        mNetworkUtils.sendAtCommand(mDefaultDataSimId, new String[]{"AT+ETXANT=0,3", "+ETXANT"});
        mNetworkUtils.sendAtCommand(mDefaultDataSimId, new String[]{"AT+CFUN=1,1", "+CFUN"});

        // Drains mResultQueue in order, one text line per entry. An empty queue means no channel
        // gave a reading, so the run is reported as failed and not exported whatever isSaved was.
        ArfcnSiganl arfcnSignal = mResultQueue.poll();
        String strRst = "";
        ArrayList<String> lteList = new ArrayList<String>();
        ArrayList<String> wcdmaList = new ArrayList<String>();

        if (arfcnSignal == null) {
            strRst = getString(R.string.dlg_rf_evaluate_rst_fail);
            isSaved = false;
            finish = 0;
        } else {
            while (arfcnSignal != null) {
                String strTemp = null;
                String strToSave = null;
                if (mIsTest) {
                    // Test-mode labels: 8888 means the channel never registered, a positive
                    // difference is good, and zero or negative is bad and printed without its
                    // sign; for example -3 shows the bad label followed by 3dbm.
                    if (arfcnSignal.mDbm == DEFAULT_SIGNAL) {
                        strTemp = arfcnSignal.mRat + " " + arfcnSignal.mBand + " " + arfcnSignal.mfcn + " " + getString(R.string.not_register);
                    } else if (arfcnSignal.mDbm > 0) {
                        strTemp = arfcnSignal.mRat + " " + arfcnSignal.mBand + " " + arfcnSignal.mfcn + " " + getString(R.string.good) + arfcnSignal.mDbm + "dbm";
                    } else {
                        strTemp = arfcnSignal.mRat + " " + arfcnSignal.mBand + " " + arfcnSignal.mfcn + " " + getString(R.string.bad) + (arfcnSignal.mDbm * -1) + "dbm";
                    }
                    strToSave = strTemp;
                } else {
                    // Normal mode shows, for example, "TDD-LTE B38 37900 dbm:-95" in the dialog
                    // and keeps "TDD-LTE,B38,37900,-95" as the comma-separated form.
                    strTemp = arfcnSignal.mRat + " " + arfcnSignal.mBand + " " + arfcnSignal.mfcn + " dbm:" + arfcnSignal.mDbm;
                    strToSave = arfcnSignal.mRat + "," + arfcnSignal.mBand + "," + arfcnSignal.mfcn + "," + arfcnSignal.mDbm;
                }

                // Any rat other than exactly "WCDMA", including both LTE labels, goes to lteList.
                if (arfcnSignal.mRat.equals("WCDMA")) {
                    wcdmaList.add(strToSave);
                } else {
                    lteList.add(strToSave);
                }

                strRst += strTemp;
                strRst += "\n";

                arfcnSignal = mResultQueue.poll();
            }
            // finish is static, so it outlives this activity; it goes back to 0 only when no
            // channel yields a result.
            finish = 1;
        }
        Intent intent = new Intent();
        // Appends to text kept from earlier calls on this activity instance rather than replacing
        // it.
        resultForResponse += strRst;
        LogUtils.d(LOG_TAG, "resultForResponse is " + resultForResponse);
        // The same Intent is sent three times with status 3, 4 and then 5. Each putExtra replaces
        // the previous status, and every send carries the whole accumulated text.
        if(finish==1){
            LogUtils.d(LOG_TAG, "AntennaActivity finish is " + finish);
            intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
            intent.putExtra("status", 3);
            intent.putExtra("finish", finish);
            intent.putExtra("content", resultForResponse);
            sendBroadcast(intent);

            intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
            intent.putExtra("status", 4);
            intent.putExtra("finish", finish);
            intent.putExtra("content", resultForResponse);
            sendBroadcast(intent);

            intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
            intent.putExtra("status", 5);
            LogUtils.d(LOG_TAG, "strRst is !!!!!!!!!!!!!!!!!" + strRst+ "finish is !!!!!!!!!!!!!!!!!!!" + finish);
            intent.putExtra("finish", finish);
            intent.putExtra("content", resultForResponse);
            sendBroadcast(intent);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // isSaved is true only when the handler ran out of channels. After errorAndQuit with some
        // results, the title says not exported, but statuses 3 to 5 were already sent above with
        // finish 1.
        if (isSaved) {
            builder.setTitle(getString(R.string.dlg_rf_evaluate_config_export));
            finish=1;
        } else {
            builder.setTitle(getString(R.string.dlg_rf_evaluate_config_not_export));
            // Sent only when the statuses above were not. Status 5 then goes out with finish 0
            // and the not-exported text.
            if (finish != 1) {
                intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
                intent.putExtra("status", 5);
                LogUtils.d(LOG_TAG, "strRst is !!!!!!!!!!!!!!!!!" + strRst+ "finish is !!!!!!!!!!!!!!!!!!!" + finish);
                intent.putExtra("finish", 0);
                intent.putExtra("content", getString(R.string.dlg_rf_evaluate_config_not_export));
                sendBroadcast(intent);
            }
        }

        // Not cancelable, so the only way out is OK, which calls onBackPressed and ends the
        // activity; that triggers the modem checks in onDestroy.
        builder.setCancelable(false);
        builder.setMessage(strRst);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss();
                onBackPressed();
            }
        });

        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Appends nine TDD-LTE channels and then one FDD-LTE channel to mWaitQueue; the order of the
     * offers is the test order.
     */
    private void initCmccArFcn() {
        LogUtils.d(LOG_TAG, "initialize CMCC Arfcn");
        //TDD Band
        mWaitQueue.offer(new ArfcnSiganl("TDD-LTE", "B38", "37900"));
        mWaitQueue.offer(new ArfcnSiganl("TDD-LTE", "B38", "38098"));
        mWaitQueue.offer(new ArfcnSiganl("TDD-LTE", "B39", "38400"));
        mWaitQueue.offer(new ArfcnSiganl("TDD-LTE", "B39", "38496"));
        mWaitQueue.offer(new ArfcnSiganl("TDD-LTE", "B39", "38544"));
        mWaitQueue.offer(new ArfcnSiganl("TDD-LTE", "B39", "38550"));
        mWaitQueue.offer(new ArfcnSiganl("TDD-LTE", "B40", "38950"));
        mWaitQueue.offer(new ArfcnSiganl("TDD-LTE", "B40", "39148"));
        mWaitQueue.offer(new ArfcnSiganl("TDD-LTE", "B41", "40936"));

        //FDD Band
        mWaitQueue.offer(new ArfcnSiganl("FDD-LTE", "B3", "1300"));
    }

    /**
     * Appends five FDD-LTE channels and then one TDD-LTE channel, in test order.
     */
    private void initUnicomArFcn() {
        LogUtils.d(LOG_TAG, "initialize China Unicom Arfcn");
        mWaitQueue.offer(new ArfcnSiganl("FDD-LTE", "B1", "450"));
        mWaitQueue.offer(new ArfcnSiganl("FDD-LTE", "B1", "375"));
        mWaitQueue.offer(new ArfcnSiganl("FDD-LTE", "B1", "400"));
        mWaitQueue.offer(new ArfcnSiganl("FDD-LTE", "B1", "500"));
        mWaitQueue.offer(new ArfcnSiganl("FDD-LTE", "B3", "1650"));
        mWaitQueue.offer(new ArfcnSiganl("TDD-LTE", "B41", "40340"));
    }

    /**
     * Appends nine FDD-LTE channels and then one TDD-LTE channel, in test order.
     */
    private void initCtccArFcn() {
        LogUtils.d(LOG_TAG, "initialize CTCC Arfcn");
        mWaitQueue.offer(new ArfcnSiganl("FDD-LTE", "B1", "75"));
        mWaitQueue.offer(new ArfcnSiganl("FDD-LTE", "B1", "100"));
        mWaitQueue.offer(new ArfcnSiganl("FDD-LTE", "B1", "450"));
        mWaitQueue.offer(new ArfcnSiganl("FDD-LTE", "B3", "1650"));
        mWaitQueue.offer(new ArfcnSiganl("FDD-LTE", "B3", "1825"));
        mWaitQueue.offer(new ArfcnSiganl("FDD-LTE", "B3", "1850"));
        mWaitQueue.offer(new ArfcnSiganl("FDD-LTE", "B5", "2425"));
        mWaitQueue.offer(new ArfcnSiganl("FDD-LTE", "B5", "2446"));
        mWaitQueue.offer(new ArfcnSiganl("FDD-LTE", "B5", "2452"));

        mWaitQueue.offer(new ArfcnSiganl("TDD-LTE", "B41", "41140"));
    }

    /**
     * Called when a lock or restart command returns null. It stops the progress dialog, every
     * pending handler step and the service listener, then empties the wait queue so no current
     * channel remains. Results already gathered are still shown, with isSaved false.
     */
    private void errorAndQuit() {
        mProDlg.dismiss();
        mHandler.removeCallbacksAndMessages(null);
        mTelephonyManager.listen(mServiceSignalListener, PhoneStateListener.LISTEN_NONE);

        while(mWaitQueue.poll() != null);

        showResult(false);
    }

    /**
     * One channel to test: a rat label, a band label, the channel number as text (inserted into
     * the lock command), and mDbm. mDbm starts at 0 and is later set to the averaged level, a
     * difference, or DEFAULT_SIGNAL.
     */
    private class ArfcnSiganl {
        public String mRat = null;
        public String mBand = null;
        public String mfcn = null;
        public int mDbm = 0;

        public ArfcnSiganl(String rat, String band, String arFcn) {
            mRat = rat;
            mBand = band;
            mfcn = arFcn;
        }

        public ArfcnSiganl(String rat, String band, String arFcn, int dbm) {
            mRat = rat;
            mBand = band;
            mfcn = arFcn;
            mDbm = dbm;
        }

        @Override
        public String toString() {
           return "ArfcnSiganl: " + mRat + " " + mBand + " " + mfcn + " " + mDbm;
        }
    }

    /**
     * Every step of the per-channel state machine runs here, one message at a time on the looper
     * this Handler was bound to when the activity was constructed.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Message msgRetry;
            Bundle bundle = null;

            switch (msg.what) {
                case MSG_START_CHANNEL_LOCK:
                    // peek rather than poll: the channel stays at the head through lock, wait and
                    // sampling, and is removed only at timeout or after averaging.
                    ArfcnSiganl currentArfcnSiganl = mWaitQueue.peek();

                    LogUtils.d(LOG_TAG, "MSG_START_CHANNEL_LOCK, currentArfcnSiganl=" + currentArfcnSiganl);

                    if (currentArfcnSiganl != null) {
                        mTxtCurFcn.setText("rat: " + currentArfcnSiganl.mRat + ", band:" + currentArfcnSiganl.mBand + ", arfcn:" + currentArfcnSiganl.mfcn);
                        mTxtDetail.setText("\n" + getString(R.string.dlg_rf_evaluate_pro_setting_fcn));

                        //AT command
                        String strEMMCHLCKcommand = "AT+EMMCHLCK=";
                        strEMMCHLCKcommand += "1,";
                        if (currentArfcnSiganl.mRat.equals("WCDMA")) {
                            strEMMCHLCKcommand += "2,0,";
                        } else {
                            strEMMCHLCKcommand += "7,0,";
                        }
                        strEMMCHLCKcommand += currentArfcnSiganl.mfcn;

                        VivoTelephonyApiParams retParams = mNetworkUtils.sendAtCommand
                                (mDefaultDataSimId, new String[]{strEMMCHLCKcommand, "+EMMCHLCK"});

                        // A null reply from either command ends the whole run through
                        // errorAndQuit; the break then leaves the switch without posting any
                        // timers.
                        if (retParams == null) {
                            errorAndQuit();
                            break;
                        }

                        // The modem is restarted after the lock so that it registers again under
                        // the new lock.
                        if ((mNetworkUtils.sendAtCommand
                                (mDefaultDataSimId, new String[]{"AT+CFUN=1,1", "+CFUN"})) == null) {
                            errorAndQuit();
                            break;
                        }

                        // Both timers start now. Listening begins at 10 s, so the phone must be
                        // seen registering in the next 10 s or the 20 s timeout wins.
                        mHandler.sendEmptyMessageDelayed(MSG_REGISTER_TIME_OUT, 20 * 1000);
                        mHandler.sendEmptyMessageDelayed(MSG_POWER_OFF_DONE, 10 * 1000);
                        mTxtDetail.setText("\n" + getString(R.string.dlg_rf_evaluate_pro_waiting));
                    } else {
                        // An empty queue at this point is the normal end of a run, reported with
                        // isSaved true.
                        LogUtils.d(LOG_TAG, "all Arfcn evaluated, process done");

                        mProDlg.dismiss();

                        showResult(true);
                    }
                    break;
                case MSG_POWER_OFF_DONE:
                    LogUtils.d(LOG_TAG, "MSG_POWER_OFF_DONE");

                    // Listening starts only after the 10 s wait, so service-state changes in the
                    // first 10 s after the restart are not observed.
                    mTelephonyManager.listen(mServiceSignalListener, PhoneStateListener.LISTEN_SERVICE_STATE);
                    break;
                case MSG_REGISTER_TIME_OUT:
                    LogUtils.d(LOG_TAG, "MSG_REGISTER_TIME_OUT");

                    // Clears every pending handler message and stops the listener, so a late
                    // registration cannot start sampling for a channel that is being dropped.
                    mHandler.removeCallbacksAndMessages(null);
                    mTelephonyManager.listen(mServiceSignalListener, PhoneStateListener.LISTEN_NONE);

                    ArfcnSiganl arfcnSiganl = mWaitQueue.poll();
                    if (arfcnSiganl != null) {
                        LogUtils.d(LOG_TAG, "can't register to fcn = " + arfcnSiganl.mfcn);

                        // Only test mode records a channel that failed to register; in normal mode
                        // it is dropped and gets no result line.
                        if (mIsTest) {
                            arfcnSiganl.mDbm = DEFAULT_SIGNAL;//not connect
                            mResultQueue.offer(arfcnSiganl);
                        }

                        queueNextFcn(2);
                        mTxtDetail.setText("\n" + getString(R.string.dlg_rf_evaluate_pro_fail));
                    } else {
                        LogUtils.d(LOG_TAG, "there must be something wrong...");
                    }
                    break;
                case MSG_GET_SIGNAL:
                    LogUtils.d(LOG_TAG, "MSG_GET_SIGNAL");

                    // Starts a fresh sampling round. Samples from the previous channel are
                    // cleared, then MSG_GET_CELL_INFO runs at once with count 6.
                    mSignalList.clear();
                    msgRetry = new Message();
                    bundle = new Bundle();
                    bundle.putInt("count",GET_CELL_INFO_RETRY_COUNT);
                    msgRetry.setData(bundle);
                    msgRetry.what = MSG_GET_CELL_INFO;
                    mHandler.sendMessage(msgRetry);
                    break;
                case MSG_GET_CELL_INFO:
                    LogUtils.d(LOG_TAG, "MSG_GET_CELL_INFO");

                    ArfcnSiganl arSig = mWaitQueue.peek();

                    // With no current channel there is nothing to measure, so the countdown stops
                    // here without posting another step.
                    if (arSig == null) {
                        LogUtils.d(LOG_TAG, "MSG_GET_CELL_INFO, there must be something wrong...");
                        break;
                    }

                    // count runs 6, 5, ..., 1, taking one sample per step with one second between
                    // steps. At 0 this block is skipped and the samples are averaged, about 6 s
                    // after MSG_GET_SIGNAL.
                    int countCRetry = msg.getData().getInt("count");
                    LogUtils.d(LOG_TAG, "EVENT_GET_CELL_INFO, remain count = " + countCRetry);
                    if (countCRetry > 0 && countCRetry < GET_CELL_INFO_RETRY_COUNT + 1) {
                        VivoTelephonyApiParams ret = mNetworkUtils.sendAtCommand
                                (mDefaultDataSimId, new String[]{"AT+ECSQ", "+ECSQ"});
                        int rscp = 0;
                        int rsrp = 0;
                        if (ret != null) {
                            String[] result = null;
                            if (ret.getAsObject("response") instanceof String[]) {
                                result = (String[])ret.getAsObject("response");
                            }

                            if (result != null) {
                                if (result.length > 0 && result[0] != null) {
                                    LogUtils.d(LOG_TAG, "AT+ECSQ result: " + result[0]);
                                    String[] arrayval;
                                    // Strips the "+ECSQ:" prefix and splits on commas. At least
                                    // seven fields are needed: field 3 feeds WCDMA channels and
                                    // field 6 the others. A shorter reply leaves both values at 0.
                                    String str = result[0].substring("+ECSQ:".length()).trim();

                                    arrayval = str.split(",");
                                    if (arrayval != null && arrayval.length >= 7) {
                                        rscp = Integer.parseInt(arrayval[3]);
                                        rsrp = Integer.parseInt(arrayval[6]);
                                    }
                                }
                            }
                        }

                        // A zero reading is treated as missing and not added, so it does not pull
                        // the average toward 0. Kept values are divided by 4; for example -380
                        // becomes -95.
                        if ("WCDMA".equals(arSig.mRat)) {
                            if (rscp != 0) {
                                mSignalList.add(rscp / 4);
                                LogUtils.d(LOG_TAG, "EVENT_GET_CELL_INFO, rscp= " + rscp/4);
                            }
                        } else {
                            if (rsrp != 0) {
                                mSignalList.add(rsrp / 4);
                                LogUtils.d(LOG_TAG, "EVENT_GET_CELL_INFO, rsrp= " + rsrp/4);
                            }
                        }

                        // Posts the next step with the count one lower, one second later.
                        msgRetry = new Message();
                        bundle = new Bundle();
                        bundle.putInt("count",--countCRetry);
                        msgRetry.setData(bundle);
                        msgRetry.what = MSG_GET_CELL_INFO;
                        mHandler.sendMessageDelayed(msgRetry, 1000L);
                        break;
                    }

                    // Integer average: samples -95, -96 and -98 sum to -289, and -289 / 3
                    // truncates to -96. With no samples dbm stays 0.
                    int dbm = 0;
                    for (int i = 0; i < mSignalList.size(); i++) {
                        dbm += (Integer)mSignalList.get(i);
                    }
                    if (mSignalList.size() > 0) {
                        dbm /= mSignalList.size();
                    }

                    // Only averages strictly between -140 and -44 are stored. A 0 from an empty
                    // sample list fails this test, so that channel is removed and passed over with
                    // no result entry.
                    if (dbm > -140 && dbm < -44) {
                        if (mIsTest) {
                            // In test mode the stored value is the measured average minus whatever
                            // mDbm already held.
                            int diff = dbm - arSig.mDbm;
                            LogUtils.d(LOG_TAG, "The difference value is " + diff);
                            arSig.mDbm = diff;
                        } else {
                            arSig.mDbm = dbm;
                        }

                        mResultQueue.offer(arSig);
                    }

                    LogUtils.d(LOG_TAG, "current Arfcn evaluated done, ArfcnSiganl = " + arSig.toString());

                    // The channel leaves the wait queue only now, after its result is settled, and
                    // then the next lock is queued.
                    mWaitQueue.poll();
                    queueNextFcn(2);

                    if (mIsTest) {
                        mTxtDetail.setText("\n" + getString(R.string.dlg_rf_evaluate_pro_success_diff) + arSig.mDbm);
                    } else {
                        mTxtDetail.setText("\n" + getString(R.string.dlg_rf_evaluate_pro_success) + arSig.mDbm);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Posts MSG_START_CHANNEL_LOCK rather than handling it directly, so the current handler step
     * finishes first. That message then locks the new head of the queue or, if the queue is empty,
     * ends the run.
     */
    private void queueNextFcn(int delay) {
        Message msg = new Message();
        msg.what = MSG_START_CHANNEL_LOCK;

        mHandler.sendMessage(msg);
    }

    /**
     * Receives service-state changes only between MSG_POWER_OFF_DONE and either a match or the
     * timeout. A change counts as registration when the network type is known and, for an
     * LTE-labelled channel, is LTE or type 19; for a WCDMA channel any known type is accepted.
     */
    private class ServiceSignalListener extends PhoneStateListener {
        @Override
        public void onServiceStateChanged(ServiceState state) {
            LogUtils.d(LOG_TAG, "ServiceState: " + state);

            if (mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                return;
            }

            ArfcnSiganl currentArfcnSiganl = mWaitQueue.peek();
            if (currentArfcnSiganl == null) {
                LogUtils.d(LOG_TAG, "there must be something wrong...");
            } else {
                if (currentArfcnSiganl.mRat.contains("LTE") &&
                        mTelephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_LTE &&
                        mTelephonyManager.getNetworkType() != NETWORK_TYPE_LTE_CA){
                    LogUtils.d(LOG_TAG, "rat not match, return");
                    return;
                }

                // On a match it cancels the timeout and stops listening, so that later changes
                // cannot post a second sampling round. Sampling then starts after 1 s.
                mHandler.removeMessages(MSG_REGISTER_TIME_OUT);
                mTelephonyManager.listen(mServiceSignalListener, PhoneStateListener.LISTEN_NONE);
                mHandler.sendEmptyMessageDelayed(MSG_GET_SIGNAL, 1 * 1000);
                mTxtDetail.setText("\n" + getString(R.string.dlg_rf_evaluate_pro_sig));
            }
        }
    }

    /**
     * Builds the progress dialog but does not show it. exportConfig, called at the end, shows the
     * dialog and starts the run at once, so opening the activity begins the test.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sig_arfcn_test);

        setTitle(getString(R.string.btn_rf_performance_evaluate));

        LogUtils.d(LOG_TAG, "MTKAntenna onCreate");

        mContext = MyApplication.getContext();

        mNetworkUtils = NetworkUtils.getInstance(mContext);
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);


        final AlertDialog.Builder proBuilder = new AlertDialog.Builder(this);
        View proView = View.inflate(mContext, R.layout.dialog_rf_evaluate_pro, null);
        proBuilder.setTitle(getString(R.string.dlg_rf_evaluate_pro_title));
        proBuilder.setView(proView);
        proBuilder.setCancelable(false);
        mProDlg = proBuilder.create();

        // These two views live inside the progress dialog; the handler steps update them with the
        // current channel and phase.
        mTxtCurFcn = (TextView) proView.findViewById(R.id.txt_current_fcn);
        mTxtDetail = (TextView) proView.findViewById(R.id.txt_detail);
        SubscriptionManager subManager = SubscriptionManager.from(mContext);
        mServiceSignalListener = new ServiceSignalListener();
        mDefaultDataSimId = NetworkUtils.getDefaultDataPhoneId();
        // exportConfig writes need_check=true to these preferences when a run starts.
        mSp = mContext.getSharedPreferences("RF_RX_CHECK", 0);
        exportConfig();
    }

    /**
     * Decides whether a run can start. If the network type is unknown, or the ICCID matches none
     * of the prefix lists, it sends statuses 3, 4 and 5 with finish 0 and the network_error text,
     * then shows a dialog whose dismissal leaves the activity.
     */
    public void exportConfig() {
        if (mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            LogUtils.d(LOG_TAG,"network not support 222");
            intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
            intent.putExtra("status",3);
            intent.putExtra("finish",0);
            intent.putExtra("content", getString(R.string.network_error));
            sendBroadcast(intent);

            intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
            intent.putExtra("status",4);
            intent.putExtra("finish",0);
            intent.putExtra("content", getString(R.string.network_error));
            sendBroadcast(intent);

            intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
            LogUtils.d(LOG_TAG, "Constant.RESULT_COMPLETE NETWORK not support");
            intent.putExtra("status",5);
            intent.putExtra("finish",0);
            intent.putExtra("content", getString(R.string.network_error));
            sendBroadcast(intent);
            showAlertDialog(getString(R.string.dlg_rf_evaluate_hint_msg));

        } else {
            String strIccid = mNetworkUtils.getIccidBySlot(mDefaultDataSimId);
            LogUtils.d(LOG_TAG, "mBtnConfigExport iccid = " + strIccid);
            boolean isIccidValid = false;

            if (strIccid != null) {
                LogUtils.d(LOG_TAG, "strIccid != null");
                // Each prefix group loads one fixed channel list and the first match wins; a null
                // or unmatched ICCID leaves isIccidValid false. For example, an ICCID starting
                // 898601 loads the six channels of initUnicomArFcn.
                if (strIccid.startsWith("898600") || strIccid.startsWith("898602") || strIccid.startsWith("898604")
                        || strIccid.startsWith("898607") || strIccid.startsWith("898608") || strIccid.startsWith("898675")) {

                    isIccidValid = true;
                    initCmccArFcn();
                } else if (strIccid.startsWith("898601") || strIccid.startsWith("898606")
                        || strIccid.startsWith("898609") || strIccid.startsWith("8985207")) {

                    isIccidValid = true;
                    initUnicomArFcn();
                } else if (strIccid.startsWith("898603") || strIccid.startsWith("898611")
                        || strIccid.startsWith("898612") || strIccid.startsWith("8985302")) {

                    isIccidValid = true;
                    initCtccArFcn();
                }
            }

            if (isIccidValid) {
                LogUtils.d(LOG_TAG, "isIccidValid is true");
                mProDlg.show();
                mIsTest = false;
                mTxtDetail.setText("");

                // The antenna command depends on the Android release: a version string starting
                // with "7" (or a missing property, which defaults to "7.0") gets a last argument
                // of 0, and any other version gets 1.
                if (SystemProperties.get("ro.build.version.release","7.0").startsWith("7")) {
                    mNetworkUtils.sendAtCommand(mDefaultDataSimId,
                            new String[]{"AT+ETXANT=1,3,0", "+ETXANT"});
                } else {
                    mNetworkUtils.sendAtCommand(mDefaultDataSimId,
                            new String[]{"AT+ETXANT=1,3,1", "+ETXANT"});
                }

                mNetworkUtils.sendAtCommand(mDefaultDataSimId,
                        new String[]{"AT+ERXPATH=1", "+ERXPATH"});

                // Antenna and receive path are set before the first lock; showResult and onDestroy
                // both restore them.
                queueNextFcn(0);
                // commit writes the flag synchronously before the method returns.
                mSp.edit().putBoolean("need_check", true).commit();
            } else {
                LogUtils.d(LOG_TAG, "network not support 111");
                intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
                intent.putExtra("status",3);
                intent.putExtra("finish",0);
                intent.putExtra("content", getString(R.string.network_error));
                sendBroadcast(intent);

                intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
                intent.putExtra("status",4);
                intent.putExtra("finish",0);
                intent.putExtra("content", getString(R.string.network_error));
                sendBroadcast(intent);

                intent.setAction(SHARE_STATUS_ACTION_ANTENNA);
                intent.putExtra("status",5);
                intent.putExtra("finish",0);
                intent.putExtra("content", getString(R.string.network_error));
                sendBroadcast(intent);
                showAlertDialog(getString(R.string.dlg_rf_evaluate_iccid_not_found));
            }
        }
    }

    /**
     * OK has no listener of its own and only dismisses, but the dismiss listener then leaves the
     * activity, so any way of closing this dialog ends the screen.
     */
    private void showAlertDialog(String strShow) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dlg_title));
        builder.setMessage(strShow);
        builder.setPositiveButton(getString(R.string.ok), null);

        AlertDialog dlg = builder.create();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onBackPressed();
            }
        });
        dlg.show();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(LOG_TAG, "MTKAntenna onDestroy");
        // Handler steps and the listener are stopped first, so nothing locks the modem again while
        // its settings are being restored.
        mHandler.removeCallbacksAndMessages(null);
        mTelephonyManager.listen(mServiceSignalListener, PhoneStateListener.LISTEN_NONE);

        // Any exception from the queries or their parsing is only logged, so super.onDestroy below
        // still runs.
        try {
            boolean needResetModem = false;

            //rx path status query
            VivoTelephonyApiParams retPath = mNetworkUtils.sendAtCommand(mDefaultDataSimId,
                    new String[]{"AT+ERXPATH?", "+ERXPATH"});
            if (retPath != null) {
                String[] resultPath = null;
                if (retPath.getAsObject("response") instanceof String[]) {
                    resultPath = (String[])retPath.getAsObject("response");
                }

                if (resultPath != null) {
                    if (resultPath.length > 0 && resultPath[0] != null) {
                        LogUtils.d(LOG_TAG, "Antenna primary diversity state query result : " + resultPath[0]);
                        // Any answer other than "0" after the prefix is taken as the test path
                        // still being set, so path 0 is restored and a modem reset is flagged.
                        String strPath = resultPath[0].substring("+ERXPATH:".length()).trim();

                        if (!"0".equals(strPath)) {
                            LogUtils.d(LOG_TAG, "Antenna primary diversity doRecovery");
                            mNetworkUtils.sendAtCommand(mDefaultDataSimId,
                                    new String[]{"AT+ERXPATH=0", "+ERXPATH"});
                            needResetModem = true;
                        }
                    }
                }
            }

            //antenna lock status query
            VivoTelephonyApiParams retAnt = mNetworkUtils.sendAtCommand(mDefaultDataSimId,
                    new String[]{"AT+ETXANT=2,3", "+ETXANT:"});
            if (retAnt != null) {
                String[] resultAnt = null;
                if (retAnt.getAsObject("response") instanceof String[]) {
                    resultAnt = (String[])retAnt.getAsObject("response");
                }

                if (resultAnt != null) {
                    if (resultAnt.length > 0 && resultAnt[0] != null) {
                        LogUtils.d(LOG_TAG, "Antenna lock state query result : " + resultAnt[0]);
                        String[] arrayvalAnt;
                        String strAnt = resultAnt[0].substring("+ETXANT:".length()).trim();

                        arrayvalAnt = strAnt.split(",");
                        // Only a second field equal to "255" is accepted as the normal state; a
                        // missing field or any other value restores antenna setting 0,3 and flags
                        // a reset.
                        if (arrayvalAnt == null || arrayvalAnt.length < 2 ||
                                    arrayvalAnt[1] == null || !arrayvalAnt[1].equals("255")) {
                            LogUtils.d(LOG_TAG, "Antenna lock doRecovery");
                            mNetworkUtils.sendAtCommand(mDefaultDataSimId,
                                    new String[]{"AT+ETXANT=0,3", "+ETXANT"});

                            needResetModem = true;
                        }
                    }
                }
            }

            //channel lock status query
            VivoTelephonyApiParams ret = mNetworkUtils.sendAtCommand(mDefaultDataSimId,
                    new String[]{"AT+EMMCHLCK?", "+EMMCHLCK:"});

            if (ret != null) {
                String[] result = null;
                if (ret.getAsObject("response") instanceof String[]) {
                    result = (String[])ret.getAsObject("response");
                }

                if (result != null) {
                    if (result.length > 0 && result[0] != null) {
                        LogUtils.d(LOG_TAG, "channel lock state query result : " + result[0]);
                        String[] arrayval;
                        String str = result[0].substring("+EMMCHLCK:".length()).trim();

                        arrayval = str.split(",");
                        // A first field other than "0" means a channel lock is still set, so the
                        // lock is cleared and a reset is flagged.
                        if (arrayval == null || arrayval.length < 1 ||
                                arrayval[0] == null || !arrayval[0].equals("0")) {
                            mNetworkUtils.sendAtCommand(mDefaultDataSimId,
                                    new String[]{"AT+EMMCHLCK=0", "+EMMCHLCK"});

                            needResetModem = true;
                        }
                    }
                }
            }

            // A single CFUN=1,1 restart covers all three restores, and it is sent only when at
            // least one was needed.
            if (needResetModem) {
                mNetworkUtils.sendAtCommand(mDefaultDataSimId, new String[]{"AT+CFUN=1,1", "+CFUN"});
            }
        } catch (Exception e) {
            LogUtils.d(LOG_TAG, "catch exception = " + e);
        }

        super.onDestroy();
    }
}
