/*
 * Runs transmit test sequences on the modem by sending AT commands through a reflective call to
 * the phone's invokeOemRilRequestStrings, with blocking sleeps between steps so the modem can
 * restart and change mode. Each check method sends a fixed sequence built from its string
 * arguments. sendAtCommand picks the phone and tags each reply with a message code. The
 * main-looper handler built in the constructor turns those replies into toasts. The check methods
 * sleep for 25 to 36 seconds in total, so they need to run off the main thread; otherwise the
 * queued toasts wait until the method returns.
 */
package com.vivo.mtkpa;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.widget.Toast;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.vivo.sda.R;
import com.vivo.sda.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MtkPACheck {

    // 定义类型
    private final String TAG = "PACheck";
    
    public static final int START = 1;
    public static final int PAUSE = 2;
    public static final int REBOOT = 3;
    public static final int UPDATE_BUTTON = 4;
    public static final int WAIT_REBOOT = 5;
    public static final int SHOW_TX_POWER = 6;
    public static final int AT_COMMAND = 7;
    public static final int TOAST = 11;

    /**
     * Pauses in milliseconds after a command: 20 s for the modem restart, 5 s after AT+CFUN=4, 3 s
     * after the ERFTX command and 8 s after AT+ECSRA.
     */
    public final static int SLEEP_TIME_REBOOT_MODEM = 20000;
    public final static int SLEEP_TIME_SWITCH_AIRPLANE_MODE = 5000;
    public final static int SLEEP_TIME_SEND_ERFTX = 3000;
    public final static int SLEEP_TIME_SET_ECSRA = 8000;

    // 定义结果存储的变量
    public String paResult = "unknown";
    public String paTest = "unknown";
    public String paWcdmaTest = "unknown";
    public String paStateTest = "unknown";

    /**
     * Holds the last toast from showToast, so the next call can cancel it and messages replace
     * each other instead of queuing.
     */
    private Toast mToast = null;

    final int mSDKVersion = Build.VERSION.SDK_INT;

    Context mContext;
    private Phone mPhone;
    
    private Handler mHandler; 
    public MtkPACheck(Context context) {
        mContext = context;
        // Bound to the main looper, so replies arriving on any thread and posts from the check
        // methods run on the UI thread, where toasts may be shown.
        mHandler = new Handler(mContext.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PAUSE:
                        // The reply's obj is an AsyncResult whose exception is null on success;
                        // sendAtCommand also fills it when the reflective call fails, so the
                        // failed branch covers both cases.
                        if ( ((AsyncResult) msg.obj).exception == null) {
                            showToast("PAUSE Command succeeded.");
                        } else {
                            showToast("PAUSE Command failed.");
                        }
                        break;
                    case START:
                        if ( ((AsyncResult) msg.obj).exception == null) {
                            showToast("START Command succeeded.");
                        } else {
                            showToast("START Command failed.");
                        }
                        break;
                    case REBOOT:
                        if ( ((AsyncResult) msg.obj).exception == null) {
                            showToast("REBOOT Command succeeded.");
                        } else {
                            showToast("REBOOT Command failed.");
                        }
                        break;
                    case SHOW_TX_POWER:
                        showToast("tx_power is " + msg.arg1);
                        int tx_power = msg.arg1;
                        // arg1 counts eighths of a dBm: 150 gives 18.75 dBm, inside the 16 to 23
                        // range, so the toast ends with PASS; 200 gives 25 dBm and FAIL.
                        double dbm_power = tx_power / 8.0;
                        boolean result = (dbm_power >= 16 && dbm_power <= 23);
                        String mResult = "tx_power is: " + (tx_power) + " (" + 
                                new DecimalFormat("##.##").format(dbm_power) + "dBm)" +
                                " Result:" + (result?"PASS" : "FAIL");
                        Toast.makeText(mContext, mResult, Toast.LENGTH_LONG).show();
                        break;
                    case AT_COMMAND:
                        break;
                    case TOAST:
                        String info = (String) msg.obj;
                        Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Restarts the modem, switches to airplane mode and LTE RAT, then sends
     * AT+ERFTX=6,0,2,band,2,channel,ulDl,subFrmEn,specialSubframe,rbStart,rbLen,modulation,txDbm
     * followed by AT+ERFTX=6,1.
     */
    public void paLTECheck(String band, String channel, String ulDl,String subFrmEn, String specialSubframe,
            String rbStart, String rbLen, String modulation,String txDbm){
        SystemProperties.set("persist.radio.ct.ir.engmode","2");
        // AT+CFUN=1,1 restarts the modem with full functionality. The method never reads replies,
        // so these sleeps are the only pacing between steps.
        sendAtCommand("AT+CFUN=1,1",AT_COMMAND);
        threadSleep(SLEEP_TIME_REBOOT_MODEM);

        sendAtCommand("AT",AT_COMMAND);
        // AT+CFUN=4 turns off the radio's transmit and receive paths, and the 5 s wait comes
        // before the mode is changed with AT+ERAT.
        sendAtCommand("AT+CFUN=4",AT_COMMAND);
        threadSleep(SLEEP_TIME_SWITCH_AIRPLANE_MODE);
        sendAtCommand("AT+ERAT=6,4",AT_COMMAND);
        // Arguments are joined verbatim with no checking, so an empty or malformed value goes to
        // the modem as is; band "3" and channel "100" give AT+ERFTX=6,0,2,3,2,100,... in that
        // order.
        String ERFTXCommand = "AT+ERFTX=6,0,2," + band + ",2," + channel + "," +  ulDl +"," + subFrmEn + "," + specialSubframe + ","
                + rbStart + "," + rbLen+ ","  + modulation + "," + txDbm;
        // Only this command is sent with START, so only its reply produces the success or failure
        // toast; AT+ERFTX=6,1 follows after 3 s.
        sendAtCommand(ERFTXCommand, START);
        threadSleep(SLEEP_TIME_SEND_ERFTX);
        sendAtCommand("AT+ERFTX=6,1", AT_COMMAND);
    }

    /*Command:
    AT+EWMPOLICY=0
    AT+ECSRA=2,1,0,1,1,0, 8000ms
    AT+CFUN=4, 5000ms
    AT+ERAT=1
    AT+ERFTX=0,0,BAND,CHANNEL,Power
    AT+ERFTX=0,3
    */
    public void paWCDMACheck(String band, String channel, String power) {
        SystemProperties.set("persist.radio.ct.ir.engmode","2");
        sendAtCommand("AT+CFUN=1,1",AT_COMMAND);
        threadSleep(SLEEP_TIME_REBOOT_MODEM);

        sendAtCommand("AT",AT_COMMAND);
        // Same restart and radio-off pattern as paLTECheck, with AT+EWMPOLICY=0 and AT+ECSRA sent
        // first and an 8 s wait after them.
        sendAtCommand("AT+EWMPOLICY=0",AT_COMMAND);
        sendAtCommand("AT+ECSRA=2,1,0,1,1,0",AT_COMMAND);
        threadSleep(SLEEP_TIME_SET_ECSRA);
        sendAtCommand("AT",AT_COMMAND);
        sendAtCommand("AT+CFUN=4",AT_COMMAND);
        threadSleep(SLEEP_TIME_SWITCH_AIRPLANE_MODE);
        sendAtCommand("AT+ERAT=1",AT_COMMAND);
        String ERFTXCommand = "AT+ERFTX=0,0," + band + "," + channel + "," + power;
        sendAtCommand(ERFTXCommand, START);
        threadSleep(SLEEP_TIME_SEND_ERFTX);
        sendAtCommand("AT+ERFTX=0,3", AT_COMMAND);
    }

    public void paGSMCheck(String channelBl, String type, String band, String channelVal,String pcl,String timeslot) {
        // Logging the start and end timestamps shows each band's run time, which is at least 25 s
        // from the two sleeps.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LogUtils.d(TAG, "paGSMCheck band(" + band + ") start: " + sdf.format(new Date()));
        SystemProperties.set("persist.radio.ct.ir.engmode","2");
        sendAtCommand("AT+CFUN=1,1",AT_COMMAND);
        threadSleep(SLEEP_TIME_REBOOT_MODEM);

        // Unlike the other checks, AT+ERAT is sent before AT+CFUN=4, and a TOAST message announces
        // the send before AT+ERFTX goes out.
        sendAtCommand("AT+ERAT=0", AT_COMMAND);
        sendAtCommand("AT+CFUN=4",AT_COMMAND);
        threadSleep(SLEEP_TIME_SWITCH_AIRPLANE_MODE);
        String info = mContext.getResources().getString(R.string.pa_send);
        mHandler.sendMessage(mHandler.obtainMessage(TOAST, info));
        String ERFTXCommand = "AT+ERFTX=2,1,"+ channelBl + "," + type + "," + band + "," + channelVal + "," + pcl + "," + timeslot ;
        sendAtCommand(ERFTXCommand, START);
        LogUtils.d(TAG, "paGSMCheck band(" + band + ") end: " + sdf.format(new Date()));
    }
    

    /**
     * Blocks the calling thread; an InterruptedException only ends the current wait early, and the
     * caller's sequence carries on with the next command.
     */
    private void threadSleep(long time) {
        LogUtils.d("MTK_PA", "after send AT command, sleep:" + time);
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void sendAtCommand(String Command, int messageType) {
        String[] commands = {Command,""};
        LogUtils.d(TAG, "send: " + commands[0]);
        mPhone = PhoneFactory.getDefaultPhone();
        // The phone comes from persist.radio.simswitch minus one, and the default of 1 gives phone
        // 0; a value of 2 gives phoneId 1 and PhoneFactory.getPhone(1).
        int phoneId = SystemProperties.getInt("persist.radio.simswitch",1) - 1;
        LogUtils.d(TAG, "phoneId is " + phoneId);
        if (phoneId != 0) {
            LogUtils.d(TAG, "phoneId != PhoneConstants.SIM_ID_1");
            mPhone = PhoneFactory.getPhone(phoneId);
        }
        // The reply reaches mHandler with what set to messageType, which is how START replies
        // reach the toast branch.
        Message response = mHandler.obtainMessage(messageType);
        try {
            mPhone.getClass().getMethod("invokeOemRilRequestStrings", String[].class, Message.class)
                    .invoke(mPhone, commands, response);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            LogUtils.d(TAG, "invokeOemRilRequestStrings reflect error");
            // Wrapping the exception in an AsyncResult gives the handler the same shape as a real
            // reply, so a failed START request shows the failure toast.
            AsyncResult.forMessage(response, null, e);
            response.sendToTarget();
        }
    }

    private void showToast(String msg) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        mToast.show();
    }

    }
