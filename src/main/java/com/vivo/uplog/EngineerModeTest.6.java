package com.vivo.uplog;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;

import com.vivo.sda.R;
import com.vivo.sda.diagnose.PcCheckActivity;
import com.vivo.sda.tools.FileTool;
import com.vivo.sda.utils.EmUtil;
import com.vivo.sda.utils.Hex;
import com.vivo.sda.utils.LogUtils;
import com.vivo.services.daemon.VivoDmServiceProxy;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.List;

public class EngineerModeTest {

    public static final String TAG = LogUtils.getTag(EngineerModeTest.class);
    public static int flag = 1;

    private boolean getAirplaneMode(Context context) {

        int isAirplaneMode = Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0);
        // 为1时，是飞行模式
        return (isAirplaneMode == 1) ? true : false;
    }

    private boolean getWifiApEnable(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Method method = null;
        try {
            method = mWifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(mWifiManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void wlanTest(Context context, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        c.checkid = checkIdStr;
        LogUtils.d(TAG,"wlan test c check id is " + c.checkid);
        Resources res = context.getResources();
        mHandler.sendEmptyMessage(0x02);
        PcCheckActivity.setFlag(0x00);
        mHandler.sendEmptyMessage(0x03);
        mHandler.sendEmptyMessage(0x04);

        flag = 1;

        try {
            if ((getAirplaneMode(context) || getWifiApEnable(context))) {
                LogUtils.d(TAG,"getAirplaneMode(context is " + getAirplaneMode(context));
                LogUtils.d(TAG,"getWifiApEnable(context is " + getWifiApEnable(context));
                c.state = false;
                c.content = res.getString(R.string.air_plane_mode);
                c.suggest = res.getString(R.string.air_plane_mode);
                mHandler.sendEmptyMessage(0x05);
            } else {
                WifiManager mWifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);

                int wifiState = -1;
                if (mWifiManager != null) {
                    wifiState = mWifiManager.getWifiState();
                }
                LogUtils.d(TAG,"getWifiState is " + wifiState);
                if (wifiState == WifiManager.WIFI_STATE_ENABLED
                        || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                    LogUtils.d(TAG,"scan result 1 is " + mWifiManager.getScanResults().size());
                    mWifiManager.startScan();
                    SystemClock.sleep(2500);
                    if (mWifiManager.getScanResults().size() > 0) {
                        c.state = true;
                        c.content = res.getString(R.string.wlan_result_normal);
                        c.suggest = res.getString(R.string.wlan_result_normal);
                        mHandler.sendEmptyMessage(0x05);
                    } else {
                        c.state = false;
                        c.content = res.getString(R.string.wlan_result_fail);
                        c.suggest = res.getString(R.string.wlan_result_fail);
                        mHandler.sendEmptyMessage(0x05);
                    }
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED ||
                        wifiState == WifiManager.WIFI_STATE_DISABLING) {
                    LogUtils.d(TAG,"wifiState == WifiManager.WIFI_STATE_DISABLED");
                    mWifiManager.setWifiEnabled(true);
                    for (int i = 0; i < 400; i++) {
                        SystemClock.sleep(10);
                        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                            LogUtils.d(TAG,"i is " + i);
                            break;
                        }
                    }
                    mWifiManager.startScan();
                    SystemClock.sleep(3500);
                    LogUtils.d(TAG,"scan result 2 is " + mWifiManager.getScanResults().size());
                    if (mWifiManager.getScanResults().size() > 0) {
                        c.state = true;
                        c.content = res.getString(R.string.wlan_result_normal);
                        c.suggest = res.getString(R.string.wlan_result_normal);
                        mHandler.sendEmptyMessage(0x05);
                    } else {
                        c.state = false;
                        c.content = res.getString(R.string.wlan_result_fail);
                        c.suggest = res.getString(R.string.wlan_result_fail);
                        mHandler.sendEmptyMessage(0x05);
                    }
                    int wifi_state_update = mWifiManager.getWifiState();
                    mWifiManager.setWifiEnabled(false);
                    SystemClock.sleep(1000);
                    LogUtils.d(TAG,"wifi_state_update is " + wifi_state_update);
                } else {

                    LogUtils.d(TAG,"unknown state");
                    c.state = false;
                    c.content = res.getString(R.string.wlan_result_fail);
                    c.suggest = res.getString(R.string.wlan_result_fail);
                    mHandler.sendEmptyMessage(0x05);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, " wlanTest exception: "+e.toString());
        }

    }

    final private Object btObject = new Object();
    private static boolean BT_RESULT = false;

    public void btTest(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        c.checkid = checkIdStr;
        Resources res = ctx.getResources();
        mHandler.sendEmptyMessage(0x02);
        PcCheckActivity.setFlag(0x00);
        mHandler.sendEmptyMessage(0x03);
        mHandler.sendEmptyMessage(0x04);

        flag = 1;

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter local = new IntentFilter();
        local.addAction("android.bluetooth.device.action.FOUND");
        ctx.registerReceiver(receiver, local);
        btAdapter.startDiscovery();

        int state = btAdapter.getState();
        if (state == BluetoothAdapter.STATE_ON) {
            btAdapter.startDiscovery();
            synchronized (btObject) {
                try {
                    btObject.wait(12800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.d(TAG,"bt on BT_RESULT is " + BT_RESULT);
            if (BT_RESULT) {
                c.state = true;
                c.content = res.getString(R.string.bluetooth_result_normal);
                c.suggest = res.getString(R.string.bluetooth_result_normal);
                mHandler.sendEmptyMessage(0x05);
            } else {
                c.state = false;
                c.content = res.getString(R.string.bluetooth_result_fail);
                c.suggest = res.getString(R.string.bluetooth_result_fail);
                mHandler.sendEmptyMessage(0x05);
            }
        } else if (state == BluetoothAdapter.STATE_OFF) {
            btAdapter.enable();
            int i;
            for (i = 0; i < 100; i++) {
                SystemClock.sleep(100);
                if (btAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    LogUtils.d(TAG,"btAdapter.getState() == BluetoothAdapter.STATE_ON");
                    break;
                }
            }
            if (i == 100) {
                LogUtils.d(TAG,"i == 100 " + false);
                c.state = false;
                c.content = res.getString(R.string.bluetooth_can_not_open);
                c.suggest = res.getString(R.string.bluetooth_can_not_open);
                mHandler.sendEmptyMessage(0x05);
            }
            btAdapter.startDiscovery();
            synchronized (btObject) {
                try {
                    btObject.wait(12800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.d(TAG,"bt off BT_RESULT is " + BT_RESULT);
            if (BT_RESULT) {
                c.state = true;
                c.content = res.getString(R.string.bluetooth_result_normal);
                c.suggest = res.getString(R.string.bluetooth_result_normal);
                mHandler.sendEmptyMessage(0x05);
            } else {
                c.state = false;
                c.content = res.getString(R.string.bluetooth_result_fail);
                c.suggest = res.getString(R.string.bluetooth_result_fail);
                mHandler.sendEmptyMessage(0x05);
            }
            btAdapter.disable();
        } else {
            c.state = true;
             c.content = res.getString(R.string.bluetooth_result_normal);
             c.suggest = res.getString(R.string.bluetooth_result_normal);
             mHandler.sendEmptyMessage(0x05);
        }
    }


    final private Object optObject = new Object();
    private String isCopyed = null;
    private static String OPT_ACTION = "com.vivo.uplog.OptCopyed.OPT_ACTION";

    public void copyOpt(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();
        c.checkid = checkIdStr;
        String model = SystemProperties.get("ro.vivo.product.model", "unknown");
        int dualCalibrationFrontFlag = MyPhone.getDualCalibrationFront();
        if (dualCalibrationFrontFlag == 2) {
            c.state = false;
            c.content = "摄像头没有安装好，请重新安装！";
            mHandler.sendEmptyMessage(0x05);
        } else {
            String optFilePath = "sdcard/sda_otp";
            String targetPath = "persist/camera";
            File otpFile = new File(optFilePath);
            File target = new File(targetPath);

            OptBroadcastReceiver mOptBroadcastReceiver = new OptBroadcastReceiver();
            IntentFilter mIntentFilter = new IntentFilter(OPT_ACTION);
            ctx.registerReceiver(mOptBroadcastReceiver, mIntentFilter);

            if (otpFile != null && otpFile.exists()) {
                delete(otpFile);
            }
            otpFile.mkdir();
            mHandler.sendEmptyMessage(0x02);

            mHandler.sendEmptyMessage(0x03);

            mHandler.sendEmptyMessage(0x04);

            synchronized(optObject) {
                try {
                    optObject.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.d(TAG, "is Copyed " + isCopyed);

            SystemProperties.get("persist.vivo.vivo_daemon");
            VivoDmServiceProxy vivodaemonService = VivoDmServiceProxy.asInterface(
                    ServiceManager.getService("vivo_daemon.service"));
            // if copy success, get is 1.
            int copyRes = 1;
            if ("1".equals(isCopyed)) {
                LogUtils.d(TAG, "isCopyed is 1");
                if (otpFile.exists() && vivodaemonService != null) {
                    try {
                        StringBuilder filePathBuilder = new StringBuilder();
                        filePathBuilder.append("sdcard/sda_otp/dual_calibration_front.bin");
                        String filePath = filePathBuilder.toString();
                        File otpBin = new File(filePath);

                        byte[] buffer_opt = new byte[1024 * 1024];
                        if (otpBin.exists()) {
                            try {
                                FileInputStream inputStream = new FileInputStream(filePath);
                                int n = inputStream.read(buffer_opt, 0, 1024 * 1024);
                                LogUtils.d(TAG, "n is "+ n);
                                LogUtils.d(TAG, "buf is "+ new String(buffer_opt));
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            LogUtils.d(TAG, "dual file not exists!!!");
                        }
                        String result = Hex.encodeHexStr(buffer_opt);

                        StringBuilder content = new StringBuilder();
                        content.append(result.substring(0, 2048));
                        String file_path = "";
                        int num = 65;
                        if (model.startsWith("PD1931")) {
                            file_path = "/mnt/vendor/persist/camera/dual_calibration_front.bin";
                        } else if (model.startsWith("PD1969")) {
                            file_path = "/mnt/vendor/persist/camera/dual_calibration_front.bin";
                        } else if (model.startsWith("PD2020")) {
                            file_path = "/mnt/vendor/persist/camera/dual_calibration_front.bin";
                        } else if (model.startsWith("PD2072") || model.startsWith("PD2080")) {
                            file_path = "/mnt/vendor/nvcfg/camera/vivo_calib_wuw_front.bin";
                        }
                        LogUtils.d(TAG, "content is "+ res);
                        LogUtils.d(TAG, " copyToPath is: "+file_path);
                        String writeRes =
                                EmUtil.execCustomCommand("write_policy_hex_file" + ":" + content.toString() + ":" + file_path +
                                        ":" + num);
                        LogUtils.d(TAG, " writeRes is: "+writeRes);
                    } catch (Exception e) {
                        copyRes = -1;
                        c.content = res.getString(R.string.vivo_daemon_fail);
                        LogUtils.d(TAG, "RemoteException e is " + e.toString());
                        e.printStackTrace();
                    }
                } else {
                    copyRes = -1;
                    c.content = res.getString(R.string.sda_otp_not_exist);
                    LogUtils.d(TAG, "optFile is not exist");
                }
                addChownToOTP();
            } else {
                copyRes = -3;
                c.content =  res.getString(R.string.not_need_copy);
                LogUtils.d(TAG, "isCopyed is " + isCopyed);
            }
            if (copyRes == -1 || copyRes == -2) {
                c.state = false;
            } else if (copyRes == -3) {
                c.state = true;
            } else {
                c.state = true;
                c.content = res.getString(R.string.copy_success);
            }

            addChownToOTP();
            File target1 = new File("persist/camera");
            LogUtils.d(TAG, "target exists is " + target1.exists() + " can read is " + target1.canRead());
            File[] targetList = target1.listFiles();
            LogUtils.d(TAG, "targetList is " + targetList);
            if (target1 != null && targetList != null) {
                LogUtils.d(TAG, "targetList.length is " + targetList.length);
                    for (int j = 0; j < targetList.length - 1; j++) {
                        LogUtils.d(TAG, "targetList name is " + targetList[j].getName());
                    }
            }
            ctx.unregisterReceiver(mOptBroadcastReceiver);
            mHandler.sendEmptyMessage(0x05);
        }
    }

    public void copyOptPD2054(Context ctx, Handler mHandler, PcDiagnosis.CheckInfo c, String checkIdStr) {
        Resources res = ctx.getResources();
        int copyRes = 1;
        c.checkid = checkIdStr;
        String model = SystemProperties.get("ro.vivo.product.model", "unknown");
        String optFilePath = "sdcard/sda_otp";
        String targetPath = "mnt/vendor/persist/camera";
        File otpFile = new File(optFilePath);

        File target = new File(targetPath);
        OptBroadcastReceiver mOptBroadcastReceiver = new OptBroadcastReceiver();
        IntentFilter mIntentFilter = new IntentFilter(OPT_ACTION);
        ctx.registerReceiver(mOptBroadcastReceiver, mIntentFilter);

        if (otpFile != null && otpFile.exists()) {
            delete(otpFile);
        }
        otpFile.mkdir();
        c.state = true;

        mHandler.sendEmptyMessage(0x02);

        mHandler.sendEmptyMessage(0x03);

        mHandler.sendEmptyMessage(0x04);

        synchronized (optObject) {
            try {
                optObject.wait(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        if ("1".equals(isCopyed)) {
            if (otpFile.exists()) {
                if (otpFile.isDirectory()) {
                    File[] files = otpFile.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            LogUtils.d(TAG, " file name: " + file.getName());
                            if (file.exists() && isPlainFileName(file.getName())) {
                                int BUFFER_SIZE = ((Long)file.length()).intValue();
                                byte[] buffer_opt = new byte[BUFFER_SIZE];
                                try {
                                    FileInputStream inputStream = new FileInputStream(file.getAbsolutePath());
                                   inputStream.read(buffer_opt, 0, BUFFER_SIZE);
                                } catch (Exception e){
                                    LogUtils.e(TAG," read file e: "+e.toString());
                                }
                                String result = Hex.encodeHexStr(buffer_opt);
                                List<String> results = FileTool.getStrList(result, 2048);
                                LogUtils.d(TAG," results size: "+results.size());
                                boolean first_frame = true;
                                for (String s1 : results) {
                                    int num;
                                    if (first_frame) {
                                        num = 578;
                                    } else {
                                        num = 1090;
                                    }
                                    first_frame = false;
                                    String wRes = EmUtil.execCustomCommand("write_policy_hex_file" + ":" + s1 + ":mnt/vendor/persist/camera/"+file.getName()+":" + num);
                                    LogUtils.d(TAG, " wRes: "+wRes);
                                    if(!"ok".equalsIgnoreCase(wRes)) {
                                        copyRes = 0;
                                        c.state = false;
                                        c.content = res.getString(R.string.download_copy_fail);
                                    }
                                }
                            } else {
                                LogUtils.d(TAG, "dual file not exists!!!");
                                c.state = false;
                                copyRes = 0;
                                c.content = res.getString(R.string.download_copy_fail);
                            }
                        }
                    } else {
                        LogUtils.d(TAG," sda_otp directory is empty! ");
                        c.state = false;
                        copyRes = 0;
                        c.content = res.getString(R.string.download_copy_fail);
                    }
                }
            }
        } else {
            copyRes = 2;
            LogUtils.d(TAG," Download failed!");
            c.state = true;
            c.content = res.getString(R.string.not_need_copy);
        }
        delete(otpFile);
        if ( 1 == copyRes ) {
            c.content = res.getString(R.string.copy_success);
        }
        ctx.unregisterReceiver(mOptBroadcastReceiver);
        mHandler.sendEmptyMessage(0x05);
    }

    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.contains(":") && !name.contains("/")
                && !name.contains("\\") && !".".equals(name) && !"..".equals(name);
    }

    private boolean isPackagesExist(Context cxt, String filter) {
        List<PackageInfo> packageInfos = cxt.getPackageManager().getInstalledPackages(4096);
        for (PackageInfo inf : packageInfos) {
            if (filter != null && filter.equals(inf.packageName)) {
                LogUtils.d(TAG, filter + " exist!!");
                return true;
            }
        }
        LogUtils.d(TAG, filter + " not exist!!");
        return false;
    }

    public static boolean isForeground(Context context, String name) {
        if (context == null) {
            return false;
        }
        LogUtils.d(TAG,"className is " + name);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null && taskInfo.size() > 0) {
            ComponentName cpn = taskInfo.get(0).topActivity;
            LogUtils.d(TAG,"cpn.getClassName is " + cpn.getClassName());
            if (name == "com.vivo.sda.diagnose.PcCheckActivity" && (name.equals(cpn.getClassName())
                    || cpn.getClassName().equals("com.vivo.sda.diagnose.CheckChoseActive")
                    || cpn.getClassName().startsWith("com.vivo.systemui.statusbar.notification.permission.activity"))) {
                return true;
            } else {
                if (name.equals(cpn.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public class OptBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (OPT_ACTION.equals(intent.getAction())) {
                isCopyed = intent.getStringExtra("cp");
                LogUtils.d(TAG, "isCopyed is " + isCopyed);
            }
            synchronized(optObject) {
                optObject.notify();
            }
        }
    }

}
