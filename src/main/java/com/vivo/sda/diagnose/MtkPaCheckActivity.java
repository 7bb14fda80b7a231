/*
 * Runs MediaTek power-amplifier transmit checks on an mt6750 board, chosen by the "checkid" extra.
 * 808 runs one LTE check and two WCDMA checks, with the band set picked by the overseas property,
 * and 809 runs one GSM check. Each sequence runs on its own worker thread, which drives
 * MtkPACheck, posts toasts, countdown dialogs and result labels to mHandler on the main thread,
 * and then waits. Results arrive as TX_POWER broadcasts to mTxPowerReceiver, which appends a pass
 * or fail to sb and sets mCheckFinished to end the wait early. Progress goes out as SHARE_STATUS
 * broadcasts with status 2 to 5, and then the activity finishes.
 */
package com.vivo.sda.diagnose;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.widget.Toast;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.vivo.mtkpa.MtkPACheck;
import com.vivo.sda.R;
import com.vivo.sda.detect.MyApplication;
import com.vivo.sda.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;

public class MtkPaCheckActivity extends Activity {

    public static final String TAG = "MtkPaCheckActivity";

    /**
     * What-codes for mHandler: the worker thread posts them and the main thread handles them, so
     * toasts, dialogs and label appends to sb happen on the UI thread.
     */
    public static final int MSG_SHOW_CHECK_RESULT = 25;
    public static final int MSG_SHOW_DIALOG_WAIT_RESULT = 26;
    public static final int MSG_SHOW_ERROR_RESULT_TIMEOUT = 27;
    public static final int MSG_SHOW_DIALOG = 23;
    public static final int MSG_TOAST = 11;
    public static final int MSG_CREAT_CHECK_ITEM = 24;
    public static final int MSG_SET_BUTTON_DISABLE = 22;
    public static final int MSG_SET_BUTTON_ENABLE = 21;
    public static final int MSG_SHOW_DIALOG_GSM = 28;
    public static final int MSG_SHOW_DIALOG_GSM_FLASH = 30;
    public static final int MSG_DEDAY_REBOOT_MODEM = 29;

    /**
     * Index into the two GSM band resource arrays, used by gsmInRunnable.
     */
    public static final int GSM_BAND_P_GSM_900 = 0;

    /**
     * Display names and matching values for GSM bands. Both arrays are read at the same index, so
     * their entries must stay in the same order and have the same length.
     */
    private String[] mBandArray;
    private String[] mBandValuesArray;

    // Collected check items and results, shared in the final status broadcast
    private StringBuilder sb = new StringBuilder();
    final int mSDKVersion = Build.VERSION.SDK_INT;

    /**
     * Written on the main thread when a verdict arrives and polled by the worker thread in
     * sleepUtilFinish, which is why it is volatile. Each LTE or WCDMA check resets it to false
     * before starting.
     */
    volatile boolean mCheckFinished = false;
    /**
     * The dialog and timer most recently shown by showTimerDialog, kept so the next call and
     * onDestroy can cancel them.
     */
    AlertDialog mAlertDialog = null;
    CountDownTimer mCountDownTimer = null;
    public Handler hd = null;
    private MyApplication app = null;
    private Context mContext = null;
    /**
     * Accepted transmit power window in dBm, both ends inclusive. MAX_TXPOWER_VALUE is also passed
     * to MtkPACheck as the requested power, "23".
     */
    private static final int DEFAULT_TXPOWER_VALUE = 23;
    private static final int MIN_TXPOWER_VALUE = 16;
    private static final int MAX_TXPOWER_VALUE = 23;
    /**
     * Longest wait in ms for a TX_POWER verdict after each band check; sleepUtilFinish turns it
     * into 20 one-second polls.
     */
    public static final int SLEEP_TIME_FOR_RESULT = 20000;
    /**
     * What-code of the reply message handed to the radio request in sendAtCommand. mHandler has no
     * case for it, so the reply falls into default.
     */
    public static final int AT_COMMAND = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mtk_pa_check);

        mContext = MyApplication.getContext();
        mBandArray = getResources().getStringArray(R.array.rf_desense_tx_test_gsm_band);
        mBandValuesArray = getResources().getStringArray(R.array.rf_desense_tx_test_gsm_band_values);

        // Without the extra the id defaults to 604, which matches neither accepted id, so the
        // activity stays open and no check starts.
        int checkId = getIntent().getIntExtra("checkid", 604);
        if (checkId != 808 && checkId != 809) {
            return;
        }
        // Checks run only when ro.board.platform is exactly mt6750; any other value, or "unknown"
        // when the property is missing, starts nothing.
        if (!"mt6750".equals(SystemProperties.get("ro.board.platform", "unknown"))) return;
        LogUtils.d(TAG, "startPaChekcIn");
        if (checkId == 808) {
            // A value of exactly "yes" selects the LTE band 40 set; any other value, including an
            // absent property, selects the band 41 set.
            if ("yes".equals(SystemProperties.get("ro.vivo.product.overseas"))) {
                startPaCheckOut();
            } else {
                startPaCheckIn();
            }
        }
        if (checkId == 809) {
            // This dialog is not stored in mAlertDialog, so showTimerDialog never replaces it and
            // onDestroy never dismisses it. It closes itself when its 60 s timer ends.
            showTimerDialogFlashInfo(60000);
            startGsmIn();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means TX_POWER verdicts are received
        // only while the activity is started. A verdict that arrives while it is stopped is not
        // recorded, and the worker waits out the full 20 s.
        registerTxPowerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override  
    protected void onStop() {  
        super.onStop();
        unregisterTxPowerReceiver();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before the dialog is dismissed, so a pending onTick or onFinish
        // does not touch the dialog after destruction.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        if (mAlertDialog != null) mAlertDialog.dismiss();
    }

    /**
     * Runs on the main thread and is where sb gains labels and verdicts. The worker thread only
     * clears sb at the end of a sequence.
     */
    Handler mHandler = new Handler() {
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            switch(msg.what)
            {
                case MSG_SHOW_DIALOG:
                    showTimerDialog(msg.arg1);
                    break;
                case MSG_TOAST:
                    String text = (String) msg.obj;
                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                    break;
                // Appends the band label, such as "LTE_TDD_BAND41:", which the next verdict
                // completes.
                case MSG_CREAT_CHECK_ITEM:
                    sb.append((String) msg.obj);
                    break;
                // Completes the label with the verdict, so after a full 808 run sb reads like
                // "LTE_TDD_BAND41:true;   WCDMA_BAND1:true;   WCDMA_BAND8:false;   ". Setting
                // mCheckFinished lets sleepUtilFinish return early, and the pending 20 s timeout
                // message is dropped.
                case MSG_SHOW_CHECK_RESULT:
                    boolean checkResult = (Boolean) msg.obj;
                    sb.append(checkResult ? "true;   " : "false;   ");
                    mCheckFinished = true;
                    removeMessages(MSG_SHOW_ERROR_RESULT_TIMEOUT);
                    break;
                case MSG_SHOW_DIALOG_GSM:
                    showTimerDialog(msg.arg1);
                    break;
                case MSG_SHOW_DIALOG_GSM_FLASH:
                    showTimerDialogFlashInfo(msg.arg1);
                    break;
                case MSG_SHOW_ERROR_RESULT_TIMEOUT:
                    if(! mCheckFinished){

                    }
                    break;
                default:
                    break;
            }  
           
        } 
    };
    
    /**
     * Replaces any previous tracked dialog and timer, then shows a non-cancelable dialog that
     * counts down in whole seconds and cancels itself at the end. Integer division means 12500 ms
     * left shows 12.
     */
    private void showTimerDialog(int time) {
        final int count_time = time;
        // mAlertDialog and mCountDownTimer are set together below, so a non-null dialog means
        // there is a timer to cancel as well.
        if (mAlertDialog != null) {
            mCountDownTimer.cancel();
            mAlertDialog.dismiss();
        }
        final AlertDialog dialog = new AlertDialog.Builder(MtkPaCheckActivity.this)
        .setTitle("PA Check").setMessage("Wait").setCancelable(false).show();
        mAlertDialog = dialog;
        mCountDownTimer = new CountDownTimer(count_time, 1000) {
            public void onTick(long millisUntilFinished) {
                dialog.setMessage("Wait for checking: " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                dialog.cancel();
            }
        }.start();
    }

    /**
     * Same countdown as showTimerDialog but with the pa_test_2g_info text. Neither the dialog nor
     * the timer is stored, so no other method can cancel them.
     */
    private void showTimerDialogFlashInfo(int time) {
        final int count_time = time;
        final AlertDialog dialog = new AlertDialog.Builder(MtkPaCheckActivity.this)
                .setTitle("PA Check").setMessage("Wait").setCancelable(false).show();
        new CountDownTimer(count_time, 1000) {
            public void onTick(long millisUntilFinished) {
                dialog.setMessage(mContext.getResources().getString(R.string.pa_test_2g_info) + " " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                dialog.cancel();
            }
        }.start();
    }

    private BroadcastReceiver mTxPowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.TX_POWER".equals(intent.getAction())) {
                int tx_power = intent.getIntExtra("tx_power", 0);
                // tx_power is reported in units of 1/8 dBm; accepted range is 16~23 dBm
                double tx_power_dbm = tx_power / 8.0;
                boolean checkResult = false;
                // The check is inclusive. A raw value of 128 gives 16.0 dBm and passes, 184 gives
                // 23.0 and passes, and 190 gives 23.75 and fails. A missing extra defaults to 0,
                // which fails.
                if (tx_power_dbm >= MIN_TXPOWER_VALUE && tx_power_dbm <= MAX_TXPOWER_VALUE)
                    checkResult = true;

                LogUtils.d("MTK_PA", "TX_POWER:" + tx_power + "(" + tx_power_dbm + "dBm)");
                Toast.makeText(context,
                        "tx_power is: " + tx_power + " ("
                                + new DecimalFormat("##.##").format(tx_power_dbm) + "dBm)", Toast.LENGTH_LONG)
                        .show();

                // dispatchMessage calls handleMessage directly instead of queueing. Receivers
                // registered without a handler run on the main thread, so the verdict is recorded
                // there before onReceive returns.
                mHandler.dispatchMessage(mHandler.obtainMessage(MSG_SHOW_CHECK_RESULT,
                        checkResult));
            }
        }
    };

    /**
     * Domestic 808 sequence, run off the main thread because every step blocks. It sends status 2,
     * runs three band checks that each wait up to 20 s for a verdict, resets the radio, and sends
     * status 3 carrying sb. Status 4 and 5 follow one second apart, then sb is cleared and the
     * activity finishes.
     */
    private Runnable paCheckInRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.d(TAG, "start pa check(in)");
            Intent paBroadcastIntent = new Intent();
            paBroadcastIntent.setAction("com.vivo.uplog.SHARE_STATUS");
            paBroadcastIntent.putExtra("status", 2);
            sendBroadcast(paBroadcastIntent);
            startMtkLTEPaCheck("41", true, "25500");
            startMtkWCDMAPaCheck("1", "9612");
            startMtkWCDMAPaCheck("8", "2712");
            closePACheckMode();
            // The same Intent is reused, so each putExtra overwrites "status", while the "content"
            // extra set here is still present in the status 4 and 5 broadcasts.
            paBroadcastIntent.setAction("com.vivo.uplog.SHARE_STATUS");
            paBroadcastIntent.putExtra("status", 3);
            paBroadcastIntent.putExtra("content", sb.toString());
            sendBroadcast(paBroadcastIntent);
            SystemClock.sleep(1000);
            paBroadcastIntent.setAction("com.vivo.uplog.SHARE_STATUS");
            paBroadcastIntent.putExtra("status", 4);
            sendBroadcast(paBroadcastIntent);
            SystemClock.sleep(1000);
            paBroadcastIntent.setAction("com.vivo.uplog.SHARE_STATUS");
            paBroadcastIntent.putExtra("status", 5);
            sendBroadcast(paBroadcastIntent);
            // sb.toString() has already copied the text into the Intent extra, so clearing sb here
            // does not change what was broadcast.
            sb.setLength(0);
            finish();
        }
    };

    /**
     * Overseas 808 sequence. It matches paCheckInRunnable except that it uses LTE band 40 at 23500
     * and WCDMA channels 9750 and 2788.
     */
    private Runnable paCheckOutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "start pa check(in)");
            Intent paBroadcastIntent = new Intent();
            paBroadcastIntent.setAction("com.vivo.uplog.SHARE_STATUS");
            paBroadcastIntent.putExtra("status", 2);
            sendBroadcast(paBroadcastIntent);
            startMtkLTEPaCheck("40", true, "23500");
            startMtkWCDMAPaCheck("1", "9750");
            startMtkWCDMAPaCheck("8", "2788");
            LogUtils.d(TAG, "finish pa check(in)");
            closePACheckMode();
            paBroadcastIntent.setAction("com.vivo.uplog.SHARE_STATUS");
            paBroadcastIntent.putExtra("status", 3);
            paBroadcastIntent.putExtra("content", sb.toString());
            sendBroadcast(paBroadcastIntent);
            SystemClock.sleep(1000);
            paBroadcastIntent.setAction("com.vivo.uplog.SHARE_STATUS");
            paBroadcastIntent.putExtra("status", 4);
            sendBroadcast(paBroadcastIntent);
            SystemClock.sleep(1000);
            paBroadcastIntent.setAction("com.vivo.uplog.SHARE_STATUS");
            paBroadcastIntent.putExtra("status", 5);
            sendBroadcast(paBroadcastIntent);
            sb.setLength(0);
            finish();
        }
    };

    /**
     * 809 sequence: one GSM check on the first band array entry, channel "60", then the same radio
     * reset and status 2 to 5 broadcasts. No "content" extra is added, and sb is not cleared.
     */
    private Runnable gsmInRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "start gsm pa check");
            Intent paBroadcastIntent = new Intent();
            paBroadcastIntent.setAction("com.vivo.uplog.SHARE_STATUS");
            paBroadcastIntent.putExtra("status", 2);
            sendBroadcast(paBroadcastIntent);
            startMtkPaCheckWithBand(GSM_BAND_P_GSM_900,"60");
            closePACheckMode();
            paBroadcastIntent.setAction("com.vivo.uplog.SHARE_STATUS");
            paBroadcastIntent.putExtra("status", 3);
            sendBroadcast(paBroadcastIntent);
            SystemClock.sleep(1000);
            paBroadcastIntent.setAction("com.vivo.uplog.SHARE_STATUS");
            paBroadcastIntent.putExtra("status", 4);
            sendBroadcast(paBroadcastIntent);
            SystemClock.sleep(1000);
            paBroadcastIntent.setAction("com.vivo.uplog.SHARE_STATUS");
            paBroadcastIntent.putExtra("status", 5);
            sendBroadcast(paBroadcastIntent);
            finish();
        }
    };

    /**
     * Each start method only spawns a thread. The catch covers failure to start that thread, not
     * exceptions thrown inside its run.
     */
    void startPaCheckIn () {
        try {
            new Thread(paCheckInRunnable).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void startPaCheckOut () {
        try {
            new Thread(paCheckOutRunnable).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after the band checks, on the worker thread. It waits 1 s with a toast, sets
     * persist.radio.ct.ir.engmode to "0", and then sends AT+CFUN=1,1 through sendAtCommand.
     */
    private void closePACheckMode() {
        threadSleep(1000);
        SystemProperties.set("persist.radio.ct.ir.engmode", "0");
        sendAtCommand("AT+CFUN=1,1", AT_COMMAND);
    }

    private void startGsmIn() {
        try {
            new Thread(gsmInRunnable).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the command in a two-element array whose second entry is empty, then calls the phone's
     * invokeOemRilRequestStrings, which is looked up by reflection at run time. A missing method
     * or a failed call is only logged.
     */
    private void sendAtCommand(String command, int what) {
        String[] cmd = new String[2];
        cmd[0] = command;
        cmd[1] = "";
        LogUtils.d(TAG, "send: " + cmd[0]);
        Phone mPhone = null;
        // The property is one-based. The default 1 gives phoneId 0 and the default phone, while 2
        // gives phoneId 1 and PhoneFactory.getPhone(1).
        int phoneId = SystemProperties.getInt("persist.radio.simswitch", 1) - 1;
        LogUtils.d(TAG, "phoneId is " + phoneId);
        if (phoneId != 0) {
            LogUtils.d(TAG, "phoneId != PhoneConstants.SIM_ID_1");
            mPhone = PhoneFactory.getPhone(phoneId);
        } else {
            LogUtils.d(TAG, "mPhone = PhoneFactory.getDefaultPhone()");
            mPhone = PhoneFactory.getDefaultPhone();
        }
        try {
            mPhone.getClass().getMethod("invokeOemRilRequestStrings", String[].class, Message.class)
                    .invoke(mPhone, cmd, mHandler.obtainMessage(what));
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            LogUtils.d(TAG, "invokeOemRilRequestStrings reflect error");
        }
    }

    /**
     * Blocks the calling thread, so it must only run on a worker thread. The toast is posted
     * before sleeping so it shows during the wait.
     */
    private void threadSleep(long time) {
        Message msg = mHandler.obtainMessage(MSG_TOAST, "Please wait for more " + time + "ms.");
        mHandler.sendMessage(msg);
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one LTE check and then blocks for up to 20 s waiting for the verdict. The label, toast
     * and dialog messages are queued before MtkPACheck is called.
     */
    private void startMtkLTEPaCheck(String band, boolean isTdd, String freq) {
        LogUtils.d(TAG, "start lte pa check with band:" + band);
        mCheckFinished = false;
        String item = "LTE_"+ (isTdd ? "TDD" : "FDD") +  "_BAND" + band + ":";
        mHandler.sendMessage(mHandler.obtainMessage(MSG_CREAT_CHECK_ITEM, item));
        String start_with_band = String.format(getString(R.string.pa_check_start_with_band), "LTE", band);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, start_with_band));
        final int count_time = 36000;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_DIALOG, count_time, 0));
        MtkPACheck p = new MtkPACheck(mContext);
        // TDD passes "0", "1", "4" for these three arguments and FDD passes "1", "0", "0". The
        // other fixed arguments and "23" from MAX_TXPOWER_VALUE are passed unchanged.
        String tddOrFdd =  isTdd ? "0" : "1" ;
        String tddConfig =  isTdd ? "1" : "0" ;
        String tmod = isTdd ? "4" : "0";
        p.paLTECheck(band, freq, tddOrFdd, tddConfig, tmod, "0", "25", "0", String.valueOf(MAX_TXPOWER_VALUE));
        String end_text = String.format(getString(R.string.pa_check_end_with_band), "LTE", band);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, end_text));
        // Arms the timeout message, which a verdict removes. sleepUtilFinish then waits the same
        // 20 s but returns as soon as mCheckFinished is set.
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_ERROR_RESULT_TIMEOUT, SLEEP_TIME_FOR_RESULT);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_DIALOG_WAIT_RESULT, SLEEP_TIME_FOR_RESULT, 0));
        sleepUtilFinish(SLEEP_TIME_FOR_RESULT);
    }

    /**
     * Same flow as startMtkLTEPaCheck but for WCDMA: the label is "WCDMA_BAND<band>:", and only
     * band, channel and "23" are passed to MtkPACheck.
     */
    private void startMtkWCDMAPaCheck(String band, String channel) {
        LogUtils.d(TAG, "start wcdma pa check with band:" + band);
        mCheckFinished = false;
        String item = "WCDMA_BAND" + band + ":";
        mHandler.sendMessage(mHandler.obtainMessage(MSG_CREAT_CHECK_ITEM, item));
        String start_with_band = String.format(getString(R.string.pa_check_start_with_band), "WCDMA", band);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, start_with_band));
        final int count_time = 36000;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_DIALOG, count_time, 0));
        MtkPACheck p = new MtkPACheck(mContext);
        p.paWCDMACheck(band, channel, String.valueOf(MAX_TXPOWER_VALUE));
        String end_text = String.format(getString(R.string.pa_check_end_with_band), "WCDMA", band);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, end_text));
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_ERROR_RESULT_TIMEOUT, SLEEP_TIME_FOR_RESULT);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_DIALOG_WAIT_RESULT, SLEEP_TIME_FOR_RESULT, 0));
        sleepUtilFinish(SLEEP_TIME_FOR_RESULT);
    }

    /**
     * Uses bandIndex for both the displayed name and the value sent to MtkPACheck. Unlike the LTE
     * and WCDMA checks, it neither resets mCheckFinished nor adds a label to sb. After the call it
     * shows a 60 s dialog and sleeps the worker for the full 60 s instead of polling.
     */
    private void startMtkPaCheckWithBand(int bandIndex, String channel) {
        LogUtils.d(TAG, "start gsm pa check with band:" + mBandArray[bandIndex]);
        String start_with_band = String.format(getString(R.string.pa_check_start_with_band), "GSM", mBandArray[bandIndex]);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, start_with_band));
        int count_time = 25000;
        // The pa_check_init format receives the band name and count_time as an int, 25000, so it
        // must take a string followed by an integer.
        String init_text = String.format(getString(R.string.pa_check_init), mBandArray[bandIndex], count_time);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, init_text));
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_DIALOG_GSM, count_time, 0));
        MtkPACheck p = new MtkPACheck(mContext);
        p.paGSMCheck(channel, "4100", mBandValuesArray[bandIndex], "0", "5", "0");
        int flashTime = 60000;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_DIALOG_GSM_FLASH, flashTime, 0));
        SystemClock.sleep(flashTime);
        String end_text = String.format(getString(R.string.pa_check_end_with_band), "GSM", mBandArray[bandIndex]);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, end_text));
    }

    /**
     * Polls once per second for at most SLEEP_TIME_FOR_RESULT/1000 rounds, so 20000 gives 20
     * rounds. The flag is checked only between sleeps, so the wait can end up to 1 s after the
     * verdict. A value below 1000 gives 0 rounds and returns at once.
     */
    void sleepUtilFinish(int SLEEP_TIME_FOR_RESULT) {
        int count = SLEEP_TIME_FOR_RESULT / 1000;
        int SLEEP_TIME = 1000;
        while (!mCheckFinished && count > 0) {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            count--;
        }
    }

    private void registerTxPowerReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.intent.action.TX_POWER");
        registerReceiver(mTxPowerReceiver, mFilter);
    }

    private void unregisterTxPowerReceiver() {
        unregisterReceiver(mTxPowerReceiver);
    }

}
