/*
 * Runs text commands through a device service and returns their output as a trimmed string. A
 * static block picks the backend once: a HIDL interface called by reflection if its class is on
 * the classpath, otherwise a reserved local socket. The shell variants prefix the command with
 * "executeCmd ", while the custom variants send it unchanged. The retrying overloads call the
 * single-shot ones until output is non-empty. Every failure path yields an empty string, never an
 * exception.
 */
package com.vivo.sda.utils;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class EmUtil {
    private static final String TAG       = "SDA_EmUtil";

    /**
     * Milliseconds slept after each empty result in the retrying overloads.
     */
    private static final int RETRY_INTERVAL = 2000;

    /**
     * Fixed at class load, so the backend cannot change for the life of the process.
     */
    private static boolean sHidlSupport;
    /**
     * Cached by initHidl together with sServiceObj; both must be non-null before a HIDL call is
     * made.
     */
    private static Method sCommandMethod = null;
    private static Object sServiceObj = null;

    static {
        sHidlSupport = isHidlSupport();
    }

    /**
     * 执行Shell指令
     */
    public static String execShellCommand(String cmd) {
        return execCommand("executeCmd " + cmd);
    }

    public static String execCustomCommand(String cmd) {
        return execCommand(cmd);
    }

    /**
     * 执行Shell指令，结果为空时自动重试。
     */
    public static String execShellCommand(String cmd, int retry) {
        String result = "";
        // A retry of zero or less returns "" without trying. The sleep also follows the last
        // failed attempt, so retry = 3 with all-empty output makes three calls and waits about 6 s
        // before returning "".
        for (int count = 0; count < retry; ++count) {
            LogUtils.d(TAG, "execShellCommand, count: " + (count));
            result = execShellCommand(cmd);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
            SystemClock.sleep(RETRY_INTERVAL);
        }
        return "";
    }

    public static String execCustomCommand(String cmd, int retry) {
        String result = "";
        for (int count = 0; count < retry; ++count) {
            LogUtils.d(TAG, "execCustomCommand, count: " + (count + 1));
            result = execCustomCommand(cmd);
            if (!TextUtils.isEmpty(result)) {
                return result;
                }
                SystemClock.sleep(RETRY_INTERVAL);
            }
            return "";
        }

    private static String execCommand(String cmd) {
        // Both backends pass through trimString, so callers get the same output format either way.
        return sHidlSupport ? trimString(execByHidl(cmd))
                : trimString(execBySocket(cmd));
    }

    private static String trimString(final String reuslt) {
        // 去掉多余的字符
        if (!TextUtils.isEmpty(reuslt) && !TextUtils.isEmpty(reuslt.trim())) {
            String reuslt2 = reuslt.trim();
            if (reuslt2.endsWith("\n")) {
                reuslt2 = reuslt2.substring(0, reuslt2.length() - 1);
            }
            return reuslt2;
        }
        return reuslt;
    }

    private static boolean isHidlSupport() {
        boolean ret = false;
        try {
            // Only checks that the class loads; whether the service is reachable is found out
            // later, in initHidl.
            java.lang.Class.forName("vendor.factory.hardware.vivoem.V1_0.IVivoEm");
            ret = true;
        } catch (ClassNotFoundException e) {
            LogUtils.d(TAG, "IVivoEm not exists");
        }
        return ret;
    }

    private static void initHidl() {
        try {
            java.lang.Class<?> IVivoEmClass = java.lang.Class.forName("vendor.factory.hardware.vivoem.V1_0.IVivoEm");
            Method getServiceMethod = IVivoEmClass.getDeclaredMethod("getService");
            // getService is static, hence the null receiver. If it returns null, sCommandMethod
            // stays null and the next execByHidl call tries again.
            sServiceObj = getServiceMethod.invoke(null);
            if (sServiceObj != null) {
                sCommandMethod = sServiceObj.getClass().getDeclaredMethod("command",
                        String.class);
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, ex.getMessage(), ex);
        }
    }

    private static String execByHidl(String cmd) {
        // Initialization is retried on every call until both handles are set.
        if (sCommandMethod == null || sServiceObj == null) {
            initHidl();
        }
        if (sCommandMethod != null && sServiceObj != null) {
            try {
                return (String) sCommandMethod.invoke(sServiceObj, cmd);
            } catch (Exception ex) {
                LogUtils.e(TAG, ex.getMessage(), ex);
            }
        }
        return "";
    }

    /**
     * 通过socket执行，这个socket提供linux shell的能力
     */
    private static String execBySocket(String cmd) {
        LogUtils.d(TAG, "execBySocket, cmd: " + cmd);

        String path = SystemProperties.get("sys.emsvr.opt");
        String path1 = SystemProperties.get("sys.emsvr.opt.bak");
        // Unless both properties already read "1", this sets the request flag and polls the backup
        // flag up to 200 times at 100 ms, about 20 s. After a timeout it still goes on to connect.
        if (!"1".equals(path) || !"1".equals(path1)) {
            SystemProperties.set("sys.emsvr.opt", "1");
            for (int i = 0; i < 200; i++) {
                if ("1".equals(SystemProperties.get("sys.emsvr.opt.bak"))) {
                    break;
                } else {
                    SystemClock.sleep(100);
                }
            }
        }

        LocalSocket mSocket = new LocalSocket();
        LocalSocketAddress mAddress = new LocalSocketAddress("vivoEmSvr-service", LocalSocketAddress.Namespace.RESERVED);
        String result = "";
        try {
            // On connect failure the socket is closed here, because the finally block below is not
            // reached from this path.
            mSocket.connect(mAddress);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
            try {
                mSocket.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return "";
        }

        OutputStream out = null;
        BufferedReader reader = null;
        try {
            out = mSocket.getOutputStream();
            // No terminator is written. The loop below reads until the peer closes the stream, and
            // uses the platform default charset.
            out.write(cmd.getBytes());//写入命令

            // 读取
            reader = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line gets "\n" appended and the last one is removed below, so the lines "a"
                // and "b" give "a\nb".
                result += line + "\n";
            }
            if (result.endsWith("\n")) {
                result = result.substring(0, result.length() - 1);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
            // Sets the request flag again after a failed exchange, so the next call may find the
            // property state reset.
            SystemProperties.set("sys.emsvr.opt", "1");
            result = "";
            return result;
        } finally {
            // Each close is tried separately, so one failing close does not stop the others.
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtils.d(TAG, "execBySocket, result:\n" + result);
        return result;
    }
}
