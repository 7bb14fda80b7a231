/*
 * Handles an HTTP request by collecting crash logs into a staging directory, asking a bound log
 * analysis service to diagnose them, and sending back its answer. onRequest first runs copyLog,
 * which copies several sources under the data directory into the getLogPath tree, then copies that
 * tree to SDA_PATH, opens its permissions and deletes the log tree. It then calls bindService and
 * waits on the static lock object for up to ten seconds. The nested Connector stores the service
 * reply in the static cloudResult and notifies that lock. The response is built from the bind flag
 * and cloudResult, and the staging directory is deleted afterwards.
 */
package com.vivo.clounddiagnosis;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemProperties;

import com.evmerel.iqoo.logsystem.las.ILogAnalysisService;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.sda.tools.FileTool;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.PTN;
import com.vivo.sda.utils.PropUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CloudDiagnosisFour implements HttpServerRequestCallback {
    private static final String ROOT_PATH = "/bbk_log/";//存放bbklog的根目录
    private static final String ROOT = "/sda/";
    private static final String LOG_PATH = "log/";
    private static final String AEE_EXP = "aee_exp";
    private static final String AEE_EXP_MTK = "vendor/mtklog/aee_exp";
    private static final String DROPBOX = "dropbox";//ANR&JE Path
    private static final String DROPBOXPATH = "system" + File.separator + DROPBOX;
    private static final String BBKPANIC = "bbkpanic/";
    private static final String LOG_SUFFIX = "log";
    private static String TAG = LogUtils.getTag(CloudDiagnosisFour.class);
    /**
     * Lock shared by the request thread and Connector's callback; it is static so the static
     * nested class can reach it without an outer instance.
     */
    public static Object object=new Object();
    /**
     * Written by Connector.onServiceConnected and read by onRequest after the wait; static, so all
     * instances share one slot.
     */
    private static String cloudResult;
    /**
     * System property key whose value, when it starts with "MTK", selects the vendor aee_exp
     * location in copyLog.
     */
    private final String platform = "ro.vivo.product.solution";
    private final Context ctx;
    private Handler mHandler;


    public CloudDiagnosisFour(Context ctx, Handler handler) {
        this.ctx = ctx;
        this.mHandler = handler;
    }

    /**
     * Result of the most recent bindContext call, sent as the first argument of a successful
     * response.
     */
    private boolean bind = false;

    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        copyLog();
        File SDA = new File(SDA_PATH);
        File[] sdaFiles = SDA.listFiles();
        LogUtils.d(TAG,"sdaFile is " + SDA.exists() + (sdaFiles == null ? 0 : sdaFiles.length));

        // Cleared before binding so that, if the service never answers within the timeout, the
        // null check below reports no data instead of an earlier result.
        cloudResult = null;
        // bindService is called while holding the lock, and wait releases it; a callback on
        // another thread blocks in its own synchronized block until then, so the notify is not
        // lost before the wait starts.
        synchronized (object) {
            bindService(ctx);
            try {
                // Returns early when Connector calls notify, otherwise after 10000 ms with
                // cloudResult possibly still null.
                object.wait(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtils.d(TAG,"bindService");
        String path= cloudResult;
        if (cloudResult==null){
            response.send("false false", "no data!");
        }else{
            // The bind flag is turned into text by string concatenation, so the first argument is
            // "true" or "false".
            response.send(bind + "", cloudResult);
        }
        // The staging directory is removed on both response paths, after the reply has been sent.
        delete(new File(SDA_PATH));
    }

    private static final String SDA_PATH = "sdcard/sda";

    /**
     * Relative path built from the constants, for example "sdcard" + "/bbk_log/" + "log" gives
     * "sdcard/bbk_log/log".
     */
    public static String getLogPath() {
        return "sdcard" + ROOT_PATH + LOG_SUFFIX;
    }

    /**
     * Logs the external storage directory joined with ROOT, but always returns the fixed SDA_PATH.
     */
    public static String getSdaPath() {
        LogUtils.d(TAG, "Environment.getExternalStorageDirectory() + ROOT is " +
                Environment.getExternalStorageDirectory() + ROOT);
        return SDA_PATH;
    }

    /**
     * 将收集到的 log copy 到专门指定目录
     */
    private void copyLog() {
        // The source depends on the platform property and SDK level: a value starting with "MTK"
        // on SDK 27 or later uses data/vendor/mtklog/aee_exp, and anything else uses data/aee_exp.
        File aee_exp;
        // Copy log
        if (SystemProperties.get(platform).startsWith("MTK") && Constant.sdkVersion >= 27) {
            aee_exp = new File(Environment.getDataDirectory() + File.separator + AEE_EXP_MTK);
        } else {
            aee_exp = new File(Environment.getDataDirectory() + File.separator + AEE_EXP);
        }
        if (aee_exp.exists()) {
            LogUtils.d(TAG, "aee_exp exist");
            //得到路径AEECopy到SD卡
            File bbkAEE;
            bbkAEE = new File(getLogPath() + File.separator + AEE_EXP);
            // Each source has its own try block, so a failed copy here does not stop the dropbox
            // and bbkpanic copies.
            try {
                copyDirectiory(aee_exp, bbkAEE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Copy dropbox
        File dropBox = new File("/data/system/dropbox");
        if (dropBox.exists()) {
            LogUtils.d(TAG, "dropbox exist");
            //得到路径dropbox Copy到SD卡
            File bbkdropBox;
            bbkdropBox = new File(getLogPath() + File.separator + DROPBOX);
            try {
                copyDirectiory(dropBox, bbkdropBox);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Copy MTK bbkpanic && QCOM mini dump
        File bbkPanic = new File(Environment.getDataDirectory() + File.separator + BBKPANIC);
        if (bbkPanic.exists()) {
            LogUtils.d(TAG, "bbkpanic exist");
            //得到路径BBKPANICCopy到SD卡
            File bbkbbkPanic;
            bbkbbkPanic = new File(getLogPath() + File.separator + BBKPANIC);
            try {
                // When PropUtil.isSAMSUNG is true the whole bbkpanic directory is copied.
                // Otherwise only matching files and directories are copied, one by one.
                if (PropUtil.isSAMSUNG) {
                    copyDirectiory(bbkPanic, bbkbbkPanic);
                } else {
                    File[] mFiles = bbkPanic.listFiles();
                    // A null listing, from an unreadable or vanished directory, becomes an empty
                    // array so the loop runs zero times.
                    if (mFiles == null || mFiles.length <= 0) {
                        mFiles = new File[0];
                    }
                    for (File file : mFiles) {
                        String name = file.getName();
                        if (file.isFile() && (PTN.QCOM_MINIDUMP.matcher(name).find()
                                || name.startsWith("exp_") || name.startsWith("tz_"))) {
                            LogUtils.d(TAG, "Copy minidump file.");
                            boolean minidump = false;
                            // The first of "00" through "04" found in the name picks the
                            // subfolder. For example, "exp_01_a" goes to minidump_01, and a name
                            // holding both "00" and "01" goes to minidump_00. A name with none of
                            // them is not copied and logs false.
                            if (name.contains("00")) {
                                minidump = FileTool.copy(file, getLogPath() + File.separator + "bbkpanic/minidump_00/", name);
                            } else if (name.contains("01")) {
                                minidump = FileTool.copy(file, getLogPath() + File.separator + "bbkpanic/minidump_01/", name);
                            } else if (name.contains("02")) {
                                minidump = FileTool.copy(file, getLogPath() + File.separator + "bbkpanic/minidump_02/", name);
                            } else if (name.contains("03")) {
                                minidump = FileTool.copy(file, getLogPath() + File.separator + "bbkpanic/minidump_03/", name);
                            } else if (name.contains("04")) {
                                minidump = FileTool.copy(file, getLogPath() + File.separator + "bbkpanic/minidump_04/", name);
                            }
                            LogUtils.d(TAG, " qcom minidump copy: " + minidump);
                        } else if (file.isDirectory() && PTN.TYPE_KE.matcher(name).find()) {
                            copyDirectiory(file, new File(bbkbbkPanic, name));
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // 将 bbk_log 拷贝到 sda 目录后删除原 log
        File bbkLog = new File(getLogPath());
        File sda = new File(getSdaPath());
        // The old staging tree is removed first so files from an earlier run do not mix with this
        // copy.
        if (sda.exists()) {
            delete(sda);
            LogUtils.d(TAG,"upload is delete");
        }
        try {
            copyDirectiory(bbkLog, sda);
        } catch (IOException e) {
            // The original logs stay when the copy fails, so none are lost.
            e.printStackTrace();
            return;
        }
        try {
            // waitFor blocks until the shell command ends, so the permissions are set before the
            // service is asked to read the directory.
            Runtime.getRuntime().exec("chmod -R 777 " + sda).waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only after the copy succeeded, so the collected logs exist in one place or the
        // other.
        delete(bbkLog);
        sda.listFiles();
    }

    /**
     * Recursively mirrors sourceDir into targetDir, creating targetDir even when the source has
     * nothing to list. Files whose names start with "aee.lck" are skipped. A null listing, as for
     * a non-directory or unreadable source, copies nothing.
     */
    public static void copyDirectiory(File sourceDir, File targetDir) throws IOException {
        LogUtils.d(TAG, "copy Directiory");
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        File[] file = sourceDir.listFiles();
        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                File sourceFile = file[i];
                File targetFile = new File(targetDir.getAbsolutePath() + File.separator + file[i].getName());
                if (file[i].isFile()) {
                    LogUtils.d(TAG, "is file  file[i] name is " + file[i].getName());
                    if (file[i].getName().startsWith("aee.lck")) {
                        continue;
                    }
                    // copyFile opens the target with FileOutputStream, so an existing file of the
                    // same name is truncated and overwritten.
                    copyFile(sourceFile, targetFile);
                }
                if (file[i].isDirectory()) {
                    LogUtils.d(TAG, "isDirectory file[i] name is " + file[i].getName());
                    copyDirectiory(file[i], targetFile);
                }
            }
        }
    }

    /**
     * Streams the file in 1024-byte chunks until read returns -1, and flushes before the finally
     * block closes both streams. IOExceptions propagate to the caller.
     */
    public static void copyFile(File sourceFile, File targetFile) throws IOException {
        LogUtils.d(TAG, "copy file");
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        try {
            //新建文件输入流并对输入进行包装
            inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
            //新建文件输出流并对其进行包装
            outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
            //缓冲数组
            byte[] b = new byte[1024];
            int len;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }
            // 刷新缓冲
            outBuff.flush();
        } finally {
            //关闭流
            if (inBuff != null) {
                inBuff.close();
            }
            if (outBuff != null) {
                outBuff.close();
            }
        }
    }
    /**
     * Depth-first removal: children go before their parent because File.delete does not remove a
     * non-empty directory.
     */
    public void delete(File file) {//删除文件和文件夹
         if(file.isDirectory()){
             File[] f = file.listFiles();
             if (f != null) {
                 for (int i = 0; i < f.length; i++)
                 {
                     delete(f[i]);
                 }
             }
         }
         file.delete();
     }

    /**
     * Binds to the log analysis action in the fixed package with a new Connector, and
     * BIND_AUTO_CREATE starts the service if needed. Any exception from bindService leaves bind
     * false, and the caller then times out on the lock.
     */
    public void bindService(Context ctx) {
        LogUtils.d(TAG,"go to bindService");
        Intent serviceIntent = new Intent("com.vivo.intent.action.LOG_ANALYSIS_CENTER");
        serviceIntent.putExtra("pkg", "com.vivo.sda");
        serviceIntent.setPackage("com.evmerel.iqoo.logsystem");
        try {
            bind = ctx.bindService(serviceIntent, new Connector(ctx), Context.BIND_AUTO_CREATE);
         } catch (Exception e) {
            LogUtils.d(TAG, "Bind failed!" + e.toString());
            bind = false;
        }
    }
    /**
     * Fetches the diagnosis for SDA_PATH once connected, stores it in cloudResult, unbinds, and
     * notifies the waiting request thread whether or not the call succeeded.
     */
    private static class Connector implements ServiceConnection{
        private static ILogAnalysisService sdaManager;
        private Context context;

        private Connector(Context context) {
            this.context = context;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "SdaService onServiceConnected");
            sdaManager = ILogAnalysisService.Stub.asInterface(service);
            if (sdaManager == null) {
                context.unbindService(this);
            } else {
                try {
                    String path = sdaManager.getDiagnoseInfo(SDA_PATH);
                    cloudResult=path;
                    LogUtils.d(TAG, "path is " + path);
                } catch (Exception e) {
                    LogUtils.d(TAG, "Get path failed!" + e.toString());
                } finally {
                    // Unbinding in finally releases the connection even when getDiagnoseInfo
                    // throws, in which case cloudResult stays null.
                    context.unbindService(this);
                }
                LogUtils.d(TAG, "SdaService data collect done.");
            }
            // Wakes the request thread early. If it has already timed out, the notify has no
            // effect.
            synchronized (object){
            object.notify();}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "SdaService onServiceDisconnected");
        }
    }
}
