package com.vivo.uplog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;

import com.vivo.sda.R;
import com.vivo.sda.diagnose.PcCheckActivity;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;
import com.vivo.services.daemon.VivoDmServiceProxy;
import java.io.File;
import java.util.Arrays;

/**
 * Diagnostic entry points that launch engineer-mode screens and adjust camera calibration file
 * ownership through the daemon service.
 */
public class EngineerModeTest {

    public static final String TAG = LogUtils.getTag(EngineerModeTest.class);

    /**
     * Shared by every instance and both tests. 1 means the launch went ahead and -1 means
     * unsupported or failed. The last value written is what showResult receives.
     */
    public static int flag = 1;


    /**
     * Sets mode and owner on each camera calibration file through the daemon. A RemoteException is
     * caught per file, so one failure does not stop the rest.
     */
    public void addChownToOTP(){
        //chown permission -- start
        String daemonEncryptedVersion = SystemProperties.get("persist.vivo.vivo_daemon");
        VivoDmServiceProxy vivoDmSrvProxy = VivoDmServiceProxy.asInterface(
                ServiceManager.getService("vivo_daemon.service"));

        String[] filesName = {"front_main_EepromData.bin","front_sub_EepromData.bin","back_main_EepromData.bin","back_sub_EepromData.bin","dual_calibration_front.bin"};
        String folderName = "persist/camera/";

        // Commands run whether or not the file exists, because f.exists() is only logged.
        for (int i=0;i<filesName.length;i++) {

            File f = new File(folderName + filesName[i]);
            LogUtils.d(TAG, "add ch f is " + f.getName() +" f path is " +f.getPath() +"f.exists"+ f.exists());
            if (f != null) {
                LogUtils.d(TAG, "f.exists add ch f is " + f.getName() +" f path is " +f.getPath() );
                if ("front_main_EepromData.bin".equals(filesName[i])) {
                    String addChownCmd = "chown camera:camera /persist/camera/front_main_EepromData.bin";
                    String addChmodCmd = "chmod 660 persist/camera/front_main_EepromData.bin";
                    String addChownCmdEncrypted = "SoHxC8d1C7FvMrKTo1jaxAHldzcs/mpU5tEqvVxAXugdPTa0tjWIyNGSUcwqlAv4kbjq0DFW0Xehif777exqS/HiTjWJYR96uNGJK9Tgo1aFYgz2nFq3tgPyNnucrtb7qWjpTrPu5xIq718lf+2ghlTgjU35wWlQi9fGk2IwFa24Ryilq0BsfoXzZf9qk41aEMy2AusJy0P71/EsSJtcQ4HMRnkFDOQsG4bv9AgQuk5wIAb2GbafcvLnDlcj+VKV+yCfpNo84JsVUrw0x2lw5m2feBl3H/hIiwnQgTeWkmN3tJpGnTuufgcF8lCrm5+6SFMWS3Dvs/Jj0p9YYR6kog==";
                    String addChmodCmdEncrypted = "VQd0ivemuHn/yh0IwgkY+pq4gCHjbbbug0ZqdeyFVCsMZfRtSUahYxO72cKbMtzctbfkZxIEfsDG4surUp8cM7UBsnyqefXiLsnIw2qECk1uREvVJHUZH6yO6zfZ+6ZPV1SszZ0AM8lfj1LV3bThFbx0M0Hj9GWVSjccKzGm7J8iKrCXZiHsOqViELgUmpLyZbIfJoZ6dCqs081yy74okQizzWPchojP5njsaLitywYJfqWJsqUgccAwK8oHAr+YdZTEisBf/IKCBaI1gxb5KRgXuJ3+grFZr60eQSWRUzMr1iyX5uFjoqds5d5hTBAm7s6IyJxXb21rjxF2TqCE+A==";
                    try {
                        // This is a character-by-character string comparison, not a numeric one.
                        // Any property value that orders at or after "3.1.0" sends the encrypted
                        // strings. Otherwise the plain text is sent.
                        if (daemonEncryptedVersion.compareToIgnoreCase("3.1.0") >= 0) {
                            // In every branch the mode is set before the owner.
                            vivoDmSrvProxy.runShell(addChmodCmdEncrypted);
                            vivoDmSrvProxy.runShell(addChownCmdEncrypted);
                        } else {
                            vivoDmSrvProxy.runShell(addChmodCmd);
                            vivoDmSrvProxy.runShell(addChownCmd);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }else if (("front_sub_EepromData.bin").equals(filesName[i])) {
                    String addChownCmd = "chown camera:camera persist/camera/front_sub_EepromData.bin";
                    String addChmodCmd = "chmod 660 persist/camera/front_sub_EepromData.bin";
                    String addChownCmdEncrypted = "ToasBkJimDTafs2kBGSevct7IiWyiPiv7DNpjNj9jbOADz2DUBX9SOxNqQtUgqme3V+3gjy63NUXKvqAdX0e/omsPcWhvjeAoq79095HowL82v6ACvwq6XgCVGD01LyW0p1R+K3t77o0EsWi+4IfwBLnFV0OYXrw5J8KShkb3xObfn4mm4BPi5WwkJTHPg0mKiU9IVcC6vi5OC8fSKlzWHrA9CCyBiVkHK451xd9H1ZwNuYQnNblsZ1NNCraTK/LIPla9ldiDBmhqCLSK/ZjZrSJdBxPVnlnXlRhvVV35MJai7jVzObaYBjcjCKMzQBUjZiO1isDpnFLxQ5+XiEF4A==";
                    String addChmodCmdEncrypted = "WFUJIu/ZdVu43PUkq7Vo+TY2sd06PUX6w28NEHGzlVww8iUWSs5xvYNJX/T2zia6Qqk0zP6BZjUQTXODD9j1KeXkqzzc1pxdsSA399H/Rvrlmblrw90sDQppSANmlpxBt5NecTEhntnDSJXTMpBHhjKwjIRZqU7mbqo51zwwIn4DdynMcQ45fOIOP68N9ESHg3R3FATwt+G5Whc7KSWUovL4wbYRB2VrZK/CzvyqmTGqBJDf/sp5RjKrxeTJxYir9ZCYfPyPzf9Gic4OQJ3vjtihDR9BaRaAXXlD/yRZR/yY5ipRb6v+An/7dwJjiVP6NJItT7FN1pVz6vZs+Pp9NQ==";
                    try {
                        if (daemonEncryptedVersion.compareToIgnoreCase("3.1.0") >= 0) {
                            vivoDmSrvProxy.runShell(addChmodCmdEncrypted);
                            vivoDmSrvProxy.runShell(addChownCmdEncrypted);
                        } else {
                            vivoDmSrvProxy.runShell(addChmodCmd);
                            vivoDmSrvProxy.runShell(addChownCmd);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }else if (("back_main_EepromData.bin").equals(filesName[i])) {
                    String addChownCmd = "chown camera:camera persist/camera/back_main_EepromData.bin";
                    String addChmodCmd = "chmod 660 persist/camera/back_main_EepromData.bin";
                    String addChownCmdEncrypted = "dcrPT8e3UQYJ3iMZTLcMK6cf0v3rpHS0gUaiiCkGBGgSTivX4tIIxUOkXR7ia8h8/9dWXzGdFmcyjCkbg8Kc6OMCod9PhN7ZGnnubTo2zkldui7KxOf5ZFId5+5mi4FN3xxCdqpM7hCdseI8Toseo/LcTZo/nQY6j6Vbk5EPbwSU/1ow9nSbJ7RcCQyKXWOa6ufg/DBQCQoIWqD9Bh+ftNp+gcXLD8RKf16QsHaB7POYCwMOXrfUntNuqUZ6k9tEV0n6/eBuKKBmzazYtflNQc8TzgYFpHtV7AxTBPyOJLWN89NDUl0OEWjIRsS/2Hvm19ByFKCG4m5up5DxqYEMgg==";
                    String addChmodCmdEncrypted = "YHJ4z7xPUQ6N1CjTLx2zGd3DYoCoAgtA+cH0h6kQlHtIYMmDrMQ3glPBPBO2kt/8flAlV4aU1dqzH1WzoIFH3G+KQW/s8SGXUyk1UNDcd5WcRaGwvQ8LVv5C4hkG+vqN710JbP3OEuIZR7HKSVXy6kfIh2r79YeNDysi5eSh4wuJJ6qmYJkhLoPRA2hAvddIUWj9jjP4OYQ6wib8Mrtqt3/F0PV5O6SS6L9lrD2UVxFtjXiQkxjNlmlYhjvL3iQNBME4CXB6zrs34rPF/RF/xiDaxH1qRIB+IzpYGnK6l1QY6zvNpuYqdOV1RTi2GAt0XnEaENY/m3GoeYt0XEYowA==";
                    try {
                        if (daemonEncryptedVersion.compareToIgnoreCase("3.1.0") >= 0) {
                            vivoDmSrvProxy.runShell(addChmodCmdEncrypted);
                            vivoDmSrvProxy.runShell(addChownCmdEncrypted);
                        } else {
                            vivoDmSrvProxy.runShell(addChmodCmd);
                            vivoDmSrvProxy.runShell(addChownCmd);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }else if (("back_sub_EepromData.bin").equals(filesName[i])){
                    String addChownCmd = "chown camera:camera persist/camera/back_sub_EepromData.bin";
                    String addChmodCmd = "chmod 660 persist/camera/back_sub_EepromData.bin";
                    String addChownCmdEncrypted = "gS9uKpsPoEJILaswpV1UNipoYMTJGmY45MHxkULFk44ODkqIbTV5tEkZvu1ssBZ+aEoNSWcZGutz7J2/MxT9/sba+LhXGPcZjJqRBnZsx2fUbzXV3h/tqStxky7pmUCe1A5j46HIyJrcnrx/gg4SflI9XV9ZNq7jR+IFlAypOFn2QNnfHi3+Xd5dizv5jZf6TJNy9UT+5ZclDUUYLgMiw9vmoMhdCGUV+QliTQMYp7MTgXGEoZbjRP3voZkBH3cWOnQTEs4IOHdu7zDWqdn68bxHWuk4xArXpL7Ay4lAuaXCLx/roVf0ttyR7InIUtXluVmEr1zgvvfWygVAO418IQ==";
                    String addChmodCmdEncrypted = "G6FwX9kEXo9OAWHYAkzhntfSiR+xykX9/a3vKT5X8dfRb9l4uwE3rz5SwEj4qXe7pinkkC/SnopfYqan94r/kTewKFo2cFmZoUAYIzTreTmFXA9zQbdQbzCsLnqKkzrRbhXpvUuONuu/NLTRNHrWjrJA6rgxg5WC6bI+IQhZfqdo2IsuHwnz/sxb031shW4X5KBQTW7PiF3v7WGNVeb8IDs6svsxA4eMvjMfn2XLGXaQL/qgUVeZSXP2nAyLIed8Uiv8X6dwCxwBgj0/Pwj/6pDMK3SwcyXPoUfTgGwQSCnGXsIiAB+dJjdec9jnklWOxspLm0aHsDUzyfsnT4pqlQ==";
                    try {
                        if (daemonEncryptedVersion.compareToIgnoreCase("3.1.0") >= 0) {
                            vivoDmSrvProxy.runShell(addChmodCmdEncrypted);
                            vivoDmSrvProxy.runShell(addChownCmdEncrypted);
                        } else {
                            vivoDmSrvProxy.runShell(addChmodCmd);
                            vivoDmSrvProxy.runShell(addChownCmd);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }else if (("dual_calibration_front.bin").equals(filesName[i])){
                    LogUtils.d(TAG,"dual_calibration_front.bin");
                    String addChmodCmd = "chmod 644 persist/camera/dual_calibration_front.bin";
                    String addChownCmd = "chown system:system persist/camera/dual_calibration_front.bin";

                    String addChownCmdEncrypted = "iouNOvcZGfkq0rDbJgEcSMJeL3pAb7B7LqpgYKIZK3osm18Vg5vKXmwUr+98JEzYdCouEeaJoXqMJKsHCKASSHECey3jMQA6t5YJXmfnzzA1XoGfHEg7594xhBWWBKCzbE0usacNJ6d2un/i/824qVhFP9RzFULKrXmkIXR7OtBZkbsqk4xdLre884Exgln8dcD8eFGVLw8vFoJKEVqlkB/J/RrJC6viZ3ky+gRan2iuvkiIYt+FEhGKlfGplvlPUMBtWezyH6ktmwDiV7AbAJydzNObTnd9+JFLCURTczStKT8dmO0YRZwupIyu2fvrxAB/DJEGyYeR79COuvz+vg==";
                    String addChmodCmdEncrypted = "Sb0bkPB0g+4P6WMmBmqZCjRGFn51WQzN3zEnnUaqVF5cIaCRAvbp7EsjcaArIVFTj7U1SlMfWoFQW80K8EMXBMzwx1Tn0bvtYB1ZmMD5ebm2JbaT/56a0L3HxZZ23n7ET/inMM7iOadRnXJhxeYKEnpjaaw8FQdEfn2VJFoA/rKm0NuXBNOu94QqtIPyfEn17NIabxPyXGy87OI9tF0z8l9lRteYlk5U8s+YCYb5Vv7jEY6xmjClLqxvfzyiBSobzuzsXwUMcuNLogXjl03zoPEhjEY71CD/mrSlaSctI3tTZJe/bZlb4419EntqjDnEBCo0Qc2nWf+kyoAjrtpuvQ==";
                    try {
                        if (daemonEncryptedVersion.compareToIgnoreCase("3.1.0") >= 0) {
                            LogUtils.d(TAG,"compareToIgnoreCase(Constant.DAEMON_ENCRYPTED_VERSION)");
                            // On the encrypted path this file is handled twice. The daemon runs
                            // the encrypted commands, and then the plain ones are executed in this
                            // app's own process.
                            vivoDmSrvProxy.runShellWithResult(addChmodCmdEncrypted);
                            vivoDmSrvProxy.runShellWithResult(addChownCmdEncrypted);
                            Runtime.getRuntime().exec(addChmodCmd);
                            Runtime.getRuntime().exec(addChownCmd);
                        } else {
                            vivoDmSrvProxy.runShell(addChmodCmd);
                            vivoDmSrvProxy.runShell(addChownCmd);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }


    }

    /**
     * Returns null when listFiles() returns null, which happens for a non-directory or an I/O
     * error. Otherwise it returns one name per entry, in listing order.
     */
    public String[] getListFileName(File floder){

        File[] files=floder.listFiles();
        String[] fileName=null;
        if(files!=null){
            fileName=new String[files.length];
            int i=0;
            for(File f:files){
                // This check always holds, because the array is sized to files.length.
                if(i<files.length){
                    fileName[i]=f.getName();
                }
                i++;
            }
        }
        return fileName;
    }

    /**
     * True only when every name in file1 appears in file2, and it stops at the first miss. For
     * example, {a,b} against {a} gives false. An empty file1 gives false, since result is never
     * set.
     */
    public boolean containsFile(String[] file1, String[] file2){
        boolean result=false;
        for(int i=0;i<file1.length;i++){
            result= Arrays.asList(file2).contains(file1[i]);
            if(!result){
                break;
            }
        }
        return result;
    }


    /**
     * Messages 2, 3 and 4 are always sent before the model check. Message 5 is sent on every exit
     * path.
     */
    public void AITouchTest(Context ctx,Handler mHandler,PcDiagnosis.CheckInfo c,String checkIdStr) {
        ctx.getResources();
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        // Only models whose name starts with one of the listed prefixes continue. Any other model
        // is marked unsupported and returns before showResult runs.
        if (!Constant.MODEL.startsWith("PD1805")) {
            if (!Constant.MODEL.startsWith("PD1806")) {
                if (!Constant.MODEL.startsWith("PD1809")) {
                    if (!Constant.MODEL.startsWith("PD1816")) {
                        if (!Constant.MODEL.startsWith("PD1821")) {
                            if (!Constant.MODEL.startsWith("PD1824")) {
                                if (!Constant.MODEL.startsWith("PD1829")) {
                                    if (!Constant.MODEL.startsWith("PD1836")) {
                                        if (!Constant.MODEL.startsWith("PD1831")) {
                                            if (!Constant.MODEL.startsWith("PD1832")) {
                                                if (!Constant.MODEL.startsWith("PD1838")) {
                                                    if (!Constant.MODEL.startsWith("PD1911")) {
                                                        if (!Constant.MODEL.startsWith("PD1913")) {
                                                            if (!Constant.MODEL.startsWith("PD1914")) {
                                                                if (!Constant.MODEL.startsWith("PD1916")) {
                                                                    if (!Constant.MODEL.startsWith("PD1931")) {
                                                                        if (!Constant.MODEL.startsWith("PD1955")) {
                                                                            if (!Constant.MODEL.startsWith("PD1964")) {
                                                                                if (!Constant.MODEL.startsWith("PD1936")) {
                                                                                    if (!Constant.MODEL.startsWith("PD1938")) {
                                                                                        if (!Constant.MODEL.startsWith("PD1921")) {
                                                                                            c.checkid = checkIdStr;
                                                                                            // state is set to true even though the test is not
                                                                                            // run, and the unsupported text goes into content.
                                                                                            c.state = true;
                                                                                            c.content = ctx.getResources().getString(R.string.software_not_support);
                                                                                            flag = -1;
                                                                                            mHandler.sendEmptyMessage(5);
                                                                                            return;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        flag=1 ;
        // The diagnosis activity is brought up first so the engineer-mode screen opens over it. A
        // failure to start it is only logged.
        if (!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        // The comparison is lexicographic. For example, "PD1816A" sorts before "PD1821" and, being
        // in no excluded prefix, gets the older activity. "PD1805" sorts earlier too but is
        // excluded, so it takes the keycode activity.
        if (Constant.MODEL.compareToIgnoreCase("PD1821") < 0 && !Constant.MODEL.startsWith("PD1911") && !Constant.MODEL.startsWith("PD1916") && !Constant.MODEL.startsWith("PD1921") && !Constant.MODEL.startsWith("PD1955") && !Constant.MODEL.startsWith("PD1805") && !Constant.MODEL.startsWith("PD1831") && !Constant.MODEL.startsWith("PD1806")) {
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.AITouchActivity");
            intent.addFlags(268468224);
        } else {
            LogUtils.d(TAG, "keycode AI touch");
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.keycode.AITouchActivity");
            intent.addFlags(268468224);
        }

        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            // A launch failure is reported as -1. On success, flag stays at the 1 set above.
            flag = -1;
            LogUtils.e(TAG,"e is " +e.toString());
        }
        showResult(ctx,c,checkIdStr,flag);
        mHandler.sendEmptyMessage(5);

    }

    /**
     * Follows the same message sequence as AITouchTest. Models PD1931 and PD1816 report -1 without
     * launching anything.
     */
    public void lightSensorTest(Context ctx,Handler mHandler,PcDiagnosis.CheckInfo c,String checkIdStr) {

        ctx.getResources();
        c.checkid = checkIdStr;
        mHandler.sendEmptyMessage(2);
        PcCheckActivity.setFlag(0);
        mHandler.sendEmptyMessage(3);
        mHandler.sendEmptyMessage(4);
        LogUtils.d(TAG, "lightSensorTest Constant.MODEL is " + Constant.MODEL);
        if (Constant.MODEL.startsWith("PD1931")) {
            flag = -1;
            showResult(ctx,c,checkIdStr, flag);
            mHandler.sendEmptyMessage(5);
            return;
        }
        // This resets any -1 left in the shared flag by an earlier test before the launches begin.
        flag = 1;
        if (Constant.MODEL.startsWith("PD1816")) {
            flag = -1;
            showResult(ctx,c,checkIdStr,flag);
            mHandler.sendEmptyMessage(5);
            return;
        }

        if (!isForeground(ctx,"com.vivo.sda.diagnose.PcCheckActivity")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.vivo.sda", "com.vivo.sda.diagnose.PcCheckActivity"));
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.addFlags(268468224);
        // Android 11 (API 30) and later use the after-sale screen, and older releases use the
        // sensor screen.
        if (Constant.sdkVersion >= 30) {
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.aftersale.LightSensorTestAfterSale");
        } else {
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.sensor.LightSensorTest");
        }

        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            flag = -1;
            LogUtils.d(TAG, "Exception is " + e.toString());
        }
        // The first fallback, tried only when the first launch threw an exception.
        if (flag == -1) {
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.LightSensorTestScreen");
            try {
                flag = 1;
                ctx.startActivity(intent);
            } catch (Exception e) {
                flag = -1;
                e.printStackTrace();
            }
        }
        // The second fallback class is set only if both earlier launches failed.
        if (flag == -1) {
            intent.setClassName("com.iqoo.engineermode", "com.iqoo.engineermode.LightSensorTestTab");
        }
        // This start runs on every path, with whichever class the intent holds last. The final
        // flag reflects only this attempt.
        try {
            flag = 1;
            ctx.startActivity(intent);
        } catch (Exception e) {
            flag = -1;
            e.printStackTrace();
        }
        LogUtils.d(TAG, "flag is " + flag);

        showResult(ctx,c,checkIdStr,flag);
        mHandler.sendEmptyMessage(5);
    }

    /**
     * Deletes recursively, with children removed before their parent. Return values from
     * File.delete() are only logged, so a failed delete does not stop the walk.
     */
    public void delete(File file){
        LogUtils.d(TAG,"file name is " +file.getName() +"path is " +file.getAbsolutePath());
        if(file.isDirectory()){
            File[] list = file.listFiles();
            // An empty directory, or one whose listing came back null, is deleted directly and the
            // method returns.
            if(list==null||list.length==0){
                LogUtils.d(TAG,"no file");
                boolean isDelete = file.delete();
                LogUtils.d(TAG,"is dir isDelete is " +isDelete);
                return;
            }

            for(int i=0;i<list.length;i++){
                LogUtils.d(TAG,"delete(list[i]");
                delete(list[i]);
            }
        }
        // After the children are removed, a directory also reaches this point and is deleted here.
        LogUtils.d(TAG,"not is a directory");
        boolean isDelete = file.delete();
        LogUtils.d(TAG,"is file isDelete is " +isDelete);
    }

}
