/*
 * Runs shell commands through a system daemon service reached over Binder, and builds copy and
 * chmod command lines for it. copyByVm and chmodByVm check their paths, prefix a command chosen by
 * getCpRfCmd or getChmodCmd, and pass the string to runShell. Those getters pick either the plain
 * command or a stored opaque string, depending on the daemon version property read by
 * hasEncrypted. runShell and runShellWithResult both locate the service by name and call its proxy
 * by reflection. On any failure they return -1 or an empty string.
 */
package com.vivo.sda.utils;

import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;

public class ShellUtil {
    private static final String TAG = LogUtils.getTag(ShellUtil.class);

    public static final String CP_RF = "cp -rf ";
    public static final String CHMOD = "chmod 777 -R ";

    /**
     * Opaque command strings are sent in place of the plain ones when hasEncrypted is true, and
     * they are passed through unchanged.
     */
    public static final String CP_RF_Encryp = "AZutsNuQCSdInjXUKA9GdlG7V6LSRSjgaAlbeAGK1U1ip9MUeDwuRo6QZwmUdEQ6vcSzsY/CS/V9yRIN9jQxLKfmgLeZz1HqW1RZep8LzavcgdwrODnqI4yGahPqAiB7llKAlnPDi+hml3flPtX3DnercS3jjIoUiq8g4ZlfUjqKK8U1XWirHKcg8X/bcyJFpN5mnTSBGRVekMHXJ6dFnitX9k3lnHZULhGBt29SYQiVW970zldtlkhe3JiooNhNKtnmkj7ANmfof4ufyKLZvRF0iY+3N1I3PyYvFaJ5t03uACBXMAKlIaT8P/0UG5qMl7SOf0I/z+hkOsnUbWViJw==?";
    public static final String CHMOD_Encryp = "KlXTw9CMzgMn7JbSFfR8f0LOP7S27jz8QK2ZJAT+/g0vuVcli4t9MRUlTcN2Vxd3lh7XrfjhM2XR+NSwMIJ4oDL4TLQsmPko7NRFx/WX8yzXjblPwljUn8OxdhijVSPGWhRZwr21Lwnp1SXhOLdd1osXLWe00tEhBa5fUC7Tur8veap1Q3nN5nhC3/GS3tPC2AawKkw2C8dPJqubSdj7gI93YaGfjfDnpQCEjEfnPajRLiCUMpwYaWaSlKp2u7iEw/1WbIT8aoAmOsDwYI1rJSRPme8skQbFNpZP+eqSb2cHZSI/CWMwm8V486RvtR7YSFCKaD1ynReaQi0caU/iLA==?";

    /**
     * 获取拷贝命令
     *
     * @return cp 命令
     */
    public static String getCpRfCmd() {
        // The property is read again on every call, so no version is cached.
        if (hasEncrypted()) {
            return CP_RF_Encryp;
        } else {
            return CP_RF;
        }
    }

    /**
     * 获取修改权限命令
     *
     * @return chmod 命令
     */
    public static String getChmodCmd() {
        if (hasEncrypted()) {
            return CHMOD_Encryp;
        } else {
            return CHMOD;
        }
    }

    /**
     * 从指定位置cp整个目录下的文件到指定位置
     *
     * @param srcPath 源文件位置
     * @param targetPath 目标位置
     * @return -1 代表未执行，否则为 shell 执行结果
     */
    public static int copyByVm(String srcPath, String targetPath) {
        int result = -1;
        LogUtils.i(TAG, "copy from " + srcPath + " to " + targetPath);
        // An empty source or target means nothing is run and -1 is returned.
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(targetPath)) {
            return result;
        }
        return runShell(getCpRfCmd() + srcPath + " " + targetPath);
    }

    /**
     * chmod下面所有文件(夹)
     *
     * @param targetPath 指定位置
     * @return -1 代表未执行，否则为 shell 执行结果
     */
    public static int chmodByVm(String targetPath) {
        int result = -1;
        LogUtils.i(TAG, "chmod for dir : " + targetPath);
        if (TextUtils.isEmpty(targetPath)) {
            LogUtils.e(TAG, "chmod error, dir is null!");
            return result;
        }
        File file = new File(targetPath);
        // Only an existing directory is accepted, and a plain file or a missing path returns -1
        // without running anything.
        if (file == null || !file.isDirectory()) {
            LogUtils.e(TAG, "chmod error, dir is not exist!");
            return result;
        }
        result = runShell(getChmodCmd() + " " + targetPath);
        return result;
    }

    /**
     * 获取加密标志
     *
     * @return 是否加密
     */
    public static boolean isEncrypted() {
        String property = SystemProperties.get("persist.vivo.vivo_daemon", "0.0.0");
        // Versions compare as strings, character by character: "3.1.0" or "3.2.0" give true, while
        // "3.0.9" or the default "0.0.0" give false.
        if (property.compareToIgnoreCase("3.1.0") >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public static String runShellWithResult(String cmdStr) {
        String result = "";
        try {
            // ServiceManager is looked up by reflection here, whereas runShell calls it directly,
            // and the proxy class is reached by reflection in both.
            Class<?> cls = Class.forName("android.os.ServiceManager");
            Method method = cls.getMethod("getService", String.class);
            Object object = method.invoke(null, "vivo_daemon.service");
            cls = Class.forName("com.vivo.services.daemon.VivoDmServiceProxy");
            method = cls.getMethod("asInterface", IBinder.class);
            object = method.invoke(null, (IBinder) object);
            method = cls.getMethod("runShellWithResult", String.class);
            Object res = method.invoke(object, cmdStr);
            result = (String) res;
        } catch (Exception e) {
            LogUtils.d(TAG, "Get vivo_daemon.service failed " + e.toString());
        }
        // Any exception, including a missing service or class, leaves the empty string as the
        // result.
        return result;
    }

    /**
     * 执行shell命令
     *
     * @return -1 代表未执行，否则为 shell 执行结果
     */
    public static int runShell(String cmdStr) {
        int result = -1;
        try {
            IBinder mIBinder = ServiceManager.getService("vivo_daemon.service");
            Class<?> cls = Class.forName("com.vivo.services.daemon.VivoDmServiceProxy");
            Method method = cls.getMethod("asInterface", IBinder.class);
            Object object = method.invoke(null, mIBinder);
            method = cls.getMethod("runShell", String.class);
            Object res = method.invoke(object, cmdStr);
            // The daemon's returned Integer is unboxed as the result, and a failure anywhere above
            // keeps -1.
            result = (Integer) res;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "Get vivo_daemon.service failed " + e.toString());
        }
        return result;

    }

    /**
     * 是否加密
     *
     * @return 是否加密
     */

    public static boolean hasEncrypted() {
        String Encrypt = "3.1.0";
        // Unlike isEncrypted, this reads the property without a default and trims it before the
        // same string comparison against "3.1.0".
        String persistVivoVivoDaemon = SystemProperties.get("persist.vivo.vivo_daemon");
        persistVivoVivoDaemon = persistVivoVivoDaemon.trim();
        return (persistVivoVivoDaemon.compareToIgnoreCase(Encrypt) >= 0);
    }
}
