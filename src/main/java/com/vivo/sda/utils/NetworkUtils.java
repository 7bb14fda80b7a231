/*
 * Bundles modem and telephony helpers around one shared instance. Vendor telephony requests (misc
 * info, AT commands, IMEI) go through vivoTelephonyApi, which invokes a method on ITelephony by
 * reflection and returns a parameter bundle. The two sendMessageToEm variants instead raise a
 * system-property handshake and then exchange one line over a local socket. Subscription and phone
 * ids come from the isub service, and the file helpers build paths under external storage. The
 * inner Handler cancels the shared timer and clears updating_flag when one of three event codes
 * arrives.
 */
package com.vivo.sda.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.telephony.FtSubInfo;
import android.telephony.FtTelephony;
import android.telephony.FtTelephonyAdapter;

import com.android.internal.telephony.ISub;
import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.VivoTelephonyApiParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkUtils {
    private static final boolean DBG = false;
    private static final boolean VDBG = false;
    private static NetworkUtils mInstance = null;
    private static Timer mTimer1 = null;
    private static final int MAXRETYRCOUNT = 10;
    private Context mContext = null;

    private ContentResolver mResolver = null;

    private final int EVENT_HTTP_OK_REQUEST = 1001;
    private final int EVENT_HTTP_FAIL_REQUEST = 1002;
    private final int EVENT_HTTP_TIMEOUT_REQUEST = 1003;
    public static int wait_net_connect = 0;
    public static int test_num = 0;
    private static String TAG = "antenna";
    private int m_return_value = -1;

    private TimerTask mTask1 = null;
    private int httpDelayTime = 0;
    private int httpDelayTime1 = 0;
    private String url = null;
    public Thread thread;
    public int updating_flag = 0;
    private int write_flag = 0;
    /**
     * FileUtils re-reads this before each file helper runs, so a storage root that changes after
     * construction is picked up.
     */
    public String SDPATH = Environment.getExternalStorageDirectory() + "/";
    public static final int INVALID_SUBSCRIPTION_ID = -1;

    public static final int INVALID_PHONE_INDEX = -1;
    private MessageSender mSender;
    private static final String SERVER_NAME = "vivoEmSvr-service";
    /**
     * Number of 100 ms polls made for the handshake property, giving at most about one second of
     * waiting.
     */
    private static final int MaxTestSetProp = 10;
    /**
     * Command codes passed as commandId to sendMiscInfo; the numbering is not contiguous.
     */
    public static final int MISC_INFO_SCREEN_ON_REQUEST = 1;
    public static final int MISC_INFO_CELL_INFO_REQUEST = 2;
    public static final int MISC_INFO_CA_INFO_REQUEST = 3;
    public static final int MISC_INFO_VOLTE_INFO_REQUEST = 4;
    public static final int MISC_INFO_CDRX_INFO_REQUEST = 5;
    public static final int MISC_INFO_READ_EFS_REQUEST = 6;
    public static final int MISC_INFO_WRITE_EFS_REQUEST = 7;
    public static final int MISC_INFO_READ_NV_FTM_REQUEST = 8;
    public static final int MISC_INFO_WRITE_NV_FTM_REQUEST = 9;
    public static final int MISC_INFO_MBN_CDMA_LOCK_RESTART_MODEM_REQUEST = 13;
    public static final int MISC_INFO_READ_EFS_NEW_REQUEST = 15;
    public static final int MISC_INFO_WRITE_EFS_NEW_REQUEST = 16;
    public static final String MISC_INFO_DEFAULT_SEND_BUFFER = "empty";

    /**
     * Every socket exchange overwrites these fields, so the two socket methods share them rather
     * than holding a socket per call.
     */
    private LocalSocket client;
    private LocalSocketAddress localAddr;

    public NetworkUtils(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
    }

    /**
     * Double-checked creation: only the first caller's Context is kept, and later arguments are
     * ignored.
     */
    public static NetworkUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NetworkUtils.class) {
                if (mInstance == null) {
                    mInstance = new NetworkUtils(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Looks the service up on each call. If it is not registered, the result is null and the
     * reflective call then fails, which the callers catch.
     */
    private ITelephony getITelephony() {
        return ITelephony.Stub
                .asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
    }

    /**
     * ITelephony.vivoTelephonyApi, which the vendor's platform adds; reached by reflection, so that
     * a platform without it throws NoSuchMethodException to the caller.
     */
    public static VivoTelephonyApiParams vivoTelephonyApi(ITelephony telephony, VivoTelephonyApiParams param)
            throws ReflectiveOperationException {
        // The method is resolved on every call. An exception thrown inside it reaches the caller
        // wrapped in InvocationTargetException.
        return (VivoTelephonyApiParams) ITelephony.class
                .getMethod("vivoTelephonyApi", VivoTelephonyApiParams.class).invoke(telephony, param);
    }

    /**
     * Returns the reply's "response" entry. It returns null when the reply is null, lacks that
     * entry, or any step throws, including a missing method or service.
     */
    public String sendMiscInfo(int phoneId, int commandId, String buffer) {
        String result = null;
        VivoTelephonyApiParams param = null;

        try {
            param = new VivoTelephonyApiParams("API_TAG_sendMiscInfo");

            param.put("phoneId", phoneId);
            param.put("commandId", commandId);
            param.put("buffer", buffer);
            LogUtils.d(TAG, "NetworkUtils VivoTelephonyApiParams param is " + param);
            LogUtils.d(TAG, "getITelephony() is " + getITelephony());
            VivoTelephonyApiParams ret = null;
            ret = vivoTelephonyApi(getITelephony(), param);

            LogUtils.d(TAG, "ret is " + ret);
            if (ret != null) {
                result = (String) ret.getAsObject("response");
            }
            LogUtils.d(TAG, "result is " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only atcmd[0] and atcmd[1] are sent, and any further elements are ignored. An array shorter
     * than two throws inside the try, so the method returns null. The full reply bundle is
     * returned rather than a single entry.
     */
    public VivoTelephonyApiParams sendAtCommand(int phoneId, String[] atcmd) {
        VivoTelephonyApiParams ret = null;
        VivoTelephonyApiParams param = null;

        try {
            param = new VivoTelephonyApiParams("API_TAG_sendAtCommand");
            ArrayList<String> atStrAry = new ArrayList<String>();

            atStrAry.add(atcmd[0]);
            atStrAry.add(atcmd[1]);

            param.put("phoneId", phoneId);
            param.putStringArrayList("atStrAry", atStrAry);

            ret = vivoTelephonyApi(getITelephony(), param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean sendMessageToEm(String message) {
        int tryTime = 0;
        boolean result = false;
        OutputStream os = null;
        BufferedReader in = null;

        LogUtils.d(TAG, "sendMessageToEm message:" + message);
        // Handshake: when sys.emsvr.opt is not yet "1", it is set and the companion .bak property
        // is polled every 100 ms. If ten polls pass without .bak reading "1", the message is not
        // sent. The check uses the count alone, so a .bak that turns "1" during the tenth sleep
        // still fails. When opt already reads "1", no polling happens.
        if (!SystemProperties.get("sys.emsvr.opt", "0").equals("1")) {
            SystemProperties.set("sys.emsvr.opt", "1");
            while (tryTime < MaxTestSetProp
                    && !SystemProperties.get("sys.emsvr.opt.bak", "0").equals("1")) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, "interupted");
                }
                tryTime++;
            }
            if (tryTime == MaxTestSetProp) {
                LogUtils.e(TAG, "retry failed");
                return false;
            }
        }

        try {
            client = new LocalSocket();
            // Connects to SERVER_NAME in the reserved Android socket namespace. On failure the
            // half-made socket is closed and false is returned.
            localAddr = new LocalSocketAddress(SERVER_NAME, LocalSocketAddress.Namespace.RESERVED);
            client.connect(localAddr);
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                if (client != null) {
                    client.close();
                }
            } catch (IOException e) {
            }
            return false;
        }
        if (client == null) {
            LogUtils.d(TAG, "the client is null");
            return result;
        }
        try {
            os = client.getOutputStream();
            // The message goes out in the platform default charset with no terminator added. Only
            // the first line of the reply is read, ending at a newline or at end of stream.
            os.write(message.getBytes());

            in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            String response = in.readLine();
            LogUtils.d(TAG, "response:" + response);
            // Only an exact "ok" counts as success. Any other line, or a null from readLine at end
            // of stream, gives false.
            if ("ok".equals(response)) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing runs whether or not the exchange failed. A close error is ignored, so the
            // result already computed is still returned.
            try {
                if (os != null)
                    os.close();
                if (in != null)
                    in.close();
                if (client != null)
                    client.close();
            } catch (IOException e) {
            }
        }

        return result;
    }

    /**
     * Same handshake and exchange as sendMessageToEm, but it returns the raw first reply line.
     * Null means a handshake failure, a connection failure, an I/O error or no line at all.
     */
    public String sendMessageToEmRtStr(String message) {
        int tryTime = 0;
        String result = null;
        OutputStream os = null;
        BufferedReader in = null;

        LogUtils.d(TAG, "sendMessageToEm message:" + message);
        if (!SystemProperties.get("sys.emsvr.opt", "0").equals("1")) {
            SystemProperties.set("sys.emsvr.opt", "1");
            while (tryTime < MaxTestSetProp
                    && !SystemProperties.get("sys.emsvr.opt.bak", "0").equals("1")) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, "interupted");
                }
                tryTime++;
            }
            if (tryTime == MaxTestSetProp) {
                LogUtils.e(TAG, "retry failed");
                return null;
            }
        }

        try {
            client = new LocalSocket();
            localAddr = new LocalSocketAddress(SERVER_NAME, LocalSocketAddress.Namespace.RESERVED);
            client.connect(localAddr);
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                if (client != null) {
                    client.close();
                }
            } catch (IOException e) {
            }
            return null;
        }

        if (client == null) {
            LogUtils.d(TAG, "the client is null");
            return result;
        }
        try {
            os = client.getOutputStream();
            os.write(message.getBytes());

            in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            result = in.readLine();
            LogUtils.d(TAG, "response:" + result);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null)
                    os.close();
                if (in != null)
                    in.close();
                if (client != null)
                    client.close();
            } catch (IOException e) {
            }
        }

        return result;
    }

    /**
     * Asks once. If no IMEI string comes back, it sleeps 1.5 s on the calling thread and asks once
     * more. A second null, or any exception including an interrupted sleep, yields null.
     */
    public String getImei() {
        String result = null;
        try {
            VivoTelephonyApiParams param = null;
            param = new VivoTelephonyApiParams("API_TAG_getImei");
            VivoTelephonyApiParams ret = null;
            ret = vivoTelephonyApi(getITelephony(), param);
            if (ret != null) {
                result = (String) ret.getAsObject("imei");
            }
            if (result == null) {
                Thread.sleep(1500);
                param = new VivoTelephonyApiParams("API_TAG_getImei");
                ret = vivoTelephonyApi(getITelephony(), param);
                if (ret != null) {
                    result = (String) ret.getAsObject("imei");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when the slot has no subscription info; otherwise the ICCID field is read
     * directly from the returned object.
     */
    public String getIccidBySlot(int slot) {
        FtTelephony tel = FtTelephonyAdapter.getFtTelephony(mContext);
        FtSubInfo info = tel.getSubInfoBySlot(slot);
        String mIccId = null;

        if (info == null)
            return null;
        else
            mIccId = info.mIccId;

        return mIccId;
    }

    /**
     * Returns -1 when the isub service is absent or the remote call fails.
     */
    public static int getDefaultDataSubscriptionId() {
        int subId = INVALID_SUBSCRIPTION_ID;
        try {
            ISub iSub = ISub.Stub
                    .asInterface(ServiceManager.getService("isub"));
            if (iSub != null) {
                subId = iSub.getDefaultDataSubId();
            }
        } catch (RemoteException ex) {
        }
        return subId;
    }

    /**
     * Chains the two lookups. An invalid default data subscription yields -1 without a second
     * service call.
     */
    public static int getDefaultDataPhoneId() {
        return getPhoneId(getDefaultDataSubscriptionId());
    }

    public static int getPhoneId(int subId) {
        int phoneId = INVALID_PHONE_INDEX;
        // Only ids that pass isValidSubscriptionId reach the service; for example, -1 returns -1
        // at once.
        if (isValidSubscriptionId(subId)) {
            try {
                ISub iSub = ISub.Stub.asInterface(ServiceManager
                        .getService("isub"));
                if (iSub != null) {
                    phoneId = iSub.getPhoneId(subId);
                }
            } catch (RemoteException ex) {
            }
        }
        return phoneId;
    }

    /**
     * Any id above -1 counts as valid: 0 is valid, while -1 and -2 are not.
     */
    public static boolean isValidSubscriptionId(int subId) {
        return subId > INVALID_SUBSCRIPTION_ID;
    }

    /**
     * A plain method, not a constructor despite its name. It resets SDPATH to the external storage
     * root plus "/", and both file helpers call it first.
     */
    public void FileUtils() {
        SDPATH = Environment.getExternalStorageDirectory() + "/";
    }

    // create
    public File createSDFile(String path, String fileName) throws IOException {
        FileUtils();
        File file = new File(SDPATH + path + "/" + fileName);
        LogUtils.d(TAG, " createSDFile  path=" + SDPATH + path + "/" + fileName);
        file.createNewFile();
        return file;
    }

    // create
    public File createSDDir(String dirName) {
        FileUtils();
        // SDPATH already ends in "/", so the path holds a doubled separator, which java.io.File
        // collapses. mkdir makes one level only and its result is ignored, so the File is returned
        // even if no directory was made.
        File dir = new File(SDPATH + "/" + dirName);
        dir.mkdir();
        return dir;
    }

    /**
     * Returns false for a null context or when there is no active network.
     */
    public static boolean isNetworkConnected( Context context ) {
        if( context != null ) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE ) ;
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if( mNetworkInfo != null ) {
                return mNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * All three event codes cancel the shared static timer and its task and reset updating_flag to
     * 0; they differ only in what is logged. The handler runs on whichever Looper it was built
     * with, so the cancellation happens on that thread.
     */
    class MessageSender extends Handler {
        public MessageSender(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EVENT_HTTP_OK_REQUEST:
                LogUtils.d(TAG, "EVENT_HTTP_OK_REQUEST ");
                // The null check makes a second event after cancellation do nothing.
                if (mTimer1 != null) {
                    LogUtils.d(TAG, "2 mTimer1.cancel() ");
                    mTimer1.cancel();
                    mTimer1 = null;
                    mTask1.cancel();
                    mTask1 = null;
                }
                updating_flag = 0;
                break;
            case EVENT_HTTP_FAIL_REQUEST:
                LogUtils.d(TAG, "EVENT_HTTP_FAIL_REQUEST ");
                if (mTimer1 != null) {
                    LogUtils.d(TAG, "1 mTimer1.cancel() ");
                    mTimer1.cancel();
                    mTimer1 = null;
                    mTask1.cancel();
                    mTask1 = null;
                }
                updating_flag = 0;
                break;
            case EVENT_HTTP_TIMEOUT_REQUEST:
                LogUtils.d(TAG, "EVENT_HTTP_TIMEOUT_REQUEST ");
                if (mTimer1 != null) {
                    LogUtils.d(TAG, "3 mTimer1.cancel() ");
                    mTimer1.cancel();
                    mTimer1 = null;
                    mTask1.cancel();
                    mTask1 = null;
                }
                LogUtils.d(TAG, "3 thread.interrupt ");
                updating_flag = 0;
                break;
            default:
                break;
            }
        }
    }
}
