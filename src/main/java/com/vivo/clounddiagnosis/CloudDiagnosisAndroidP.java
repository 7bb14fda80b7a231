/*
 * Serves an HTTP request by staging device crash logs, handing them to an external log-analysis
 * service, and returning its verdict. onRequest first runs copyLog, which gathers aee_exp, dropbox
 * and bbkpanic contents into a staging directory under getLogPath and then mirrors that into
 * /data/logData/sda. It then binds the service and waits on the shared lock object for up to ten
 * seconds. Meanwhile the Connector callback asks the service to analyse /data/logData/sda, stores
 * the JSON in the static cloudResult and notifies the lock. The response carries the bind outcome
 * and the result, and the staged copies are deleted afterwards.
 */
package com.vivo.clounddiagnosis;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.evmerel.iqoo.logsystem.service.ILogAnalysisService;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.sda.tools.FileTool;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.ImeiUtil;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.PTN;
import com.vivo.sda.utils.PropUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudDiagnosisAndroidP implements HttpServerRequestCallback {

    private Context ctx;
    private Handler mHandler;
    private static final String TAG = LogUtils.getTag(CloudDiagnosisAndroidP.class);
    /**
     * Shared between onRequest and Connector; null means no result arrived, so it is reset at the
     * start of each request.
     */
    private static String cloudResult;
    private static final String LOG_PATH = "log/";
    private static final String LOG_SUFFIX = "log";
    private static final String DROPBOX = "dropbox";
    private static final String DROPBOX_ANDROID_Q_TMP = "dropbox_tmp";
    private static final String DROPBOXPATH = "system" + File.separator + DROPBOX;
    private static final String BBKPANIC = "bbkpanic/";
    private static final String AEE_EXP = "aee_exp";
    private static final String AEE_EXP_MTK = "vendor/mtklog/aee_exp";
    /**
     * Lock that onRequest waits on and that Connector notifies after handling the service
     * connection.
     */
    public static Object object = new Object();
    private static final String ROOT_PATH = "/bbk_log/";
    private static final String ROOT = "/sda/";
    private static final String SDA_PATH = "sdcard/sda";
    private static final String SDA_PATH_ANDROID_R = "data/sda";
    // Android R 私有目录路径
    private static final String DROPBOX_ANDROID_R_TMP = "bbklog/dropbox_tmp";
    private final String platform = "ro.vivo.product.solution";
    /**
     * Outcome of the last bindService call, sent as the first argument of the reply.
     */
    private boolean bind = false;

    public CloudDiagnosisAndroidP(Context context, Handler handler) {
        this.ctx = context;
        this.mHandler = handler;
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        // Cleared first so that a result from an earlier request is not returned if this request's
        // analysis fails or times out.
        cloudResult = null;
        // Logs must be staged under /data/logData/sda before binding, because Connector asks the
        // service to analyse that path.
        copyLog();
        LogUtils.d(TAG, " CloudDiagnosisAndroidP fullhash!!");
        synchronized (object) {
            // Binding inside the lock matters: the connection callback needs the same lock to
            // notify, so it cannot notify before wait releases the lock, and the notification is
            // not lost.
            bindService(ctx);
            try {
                // Waits at most 10000 ms; a timeout, or a callback that produced no result, leaves
                // cloudResult null and the reply says no data.
                object.wait(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtils.d(TAG, "bindService");
        if (cloudResult == null) {
            response.send("false false", "no data!");
        } else {
            // The bind outcome as text, such as true, is the first argument to send and the
            // analysis JSON the second.
            response.send("" + bind, cloudResult);
        }
        // 删除临时文件
        if (Constant.sdkVersion >= 30) {
            delete(new File("/data/logData/sda"));
        } else {
            delete(new File(SDA_PATH));
            delete(new File("/data/logData/sda"));
        }
    }


    public void bindService(Context mContext) {
        LogUtils.d(TAG, "go to bindService");
        // Explicit intent to the log system package; Connector does the work once the service
        // connects.
        Intent i = new Intent("com.vivo.intent.action.LOG_ANALYSIS_CENTER");
        i.putExtra("pkg", "com.vivo.sda");
        i.setPackage("com.evmerel.iqoo.logsystem");
        try {
            // On false or a caught exception no callback arrives, so nothing notifies the lock and
            // onRequest waits the full ten seconds.
            bind = mContext.bindService(i, new Connector(mContext), Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogUtils.d(TAG, "Bind failed!" + e.toString());
            bind = false;
        }
    }

    public static String getLogPath() {
        // Evaluates to sdcard/bbk_log/log, a relative path with no leading slash.
        return "sdcard" + ROOT_PATH + LOG_SUFFIX;
    }

    public static String getSdaPath() {
        return SDA_PATH;
    }

    /**
     * Builds the staging tree under getLogPath in a fixed order (aee_exp, then dropbox, then
     * bbkpanic). Only afterwards does it replace /data/logData/sda with a copy of that tree, so
     * the analysed directory holds everything staged in this call.
     */
    private void copyLog() {
        File aee_exp;
        // MTK platforms at Constant.sdkVersion 27 or above keep aee_exp under vendor/mtklog inside
        // the data directory.
        if(SystemProperties.get(platform).startsWith("MTK") && Constant.sdkVersion >= 27){
             aee_exp = new File(Environment.getDataDirectory()
                    + File.separator + AEE_EXP_MTK);
        }else{
            aee_exp = new File(Environment.getDataDirectory()
                    + File.separator + AEE_EXP);
        }
        if (aee_exp.exists()) {
            LogUtils.d(TAG, "aee_exp exist");
            File exp = new File(getLogPath() + File.separator + AEE_EXP);
            try {
                copyDirectiory(aee_exp, exp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File dropbox = new File(Environment.getDataDirectory() + File.separator + DROPBOXPATH);
        File expBox;
        // On SDK 29 and 30 the dropbox is not read directly. A sys.bbklog.copy value is set and
        // the thread sleeps two seconds. A temporary directory is then copied if it exists by that
        // time, and the property is set to 7.
        if (Build.VERSION.SDK_INT == 29) {
            SystemProperties.set("sys.bbklog.copy","6");
            LogUtils.d(TAG, "sys.bbklog.copy: " + SystemProperties.get("sys.bbklog.copy"));
            SystemClock.sleep(2000);
            File dropboxAndroid29 = new File(Environment.getDataDirectory() + File.separator + DROPBOX_ANDROID_Q_TMP);
            if (dropboxAndroid29.exists()) {
                LogUtils.d(TAG, "dropbox_tmp exists");
                File dropboxbox = new File(getLogPath() + File.separator + DROPBOX);

                try {
                    // Filtered copy; any exception is only logged, so the rest of copyLog still
                    // runs.
                    copyDropboxDirectiory(dropboxAndroid29, dropboxbox);
                } catch (Exception e) {
                    LogUtils.d(TAG, "copyDropboxDirectiory e is " + e.toString());
                }
            }
            SystemProperties.set("sys.bbklog.copy","7");
        }else if(Build.VERSION.SDK_INT == 30) {
            SystemProperties.set("sys.bbklog.copy","8");
            LogUtils.d(TAG, "sys.bbklog.copy: " + SystemProperties.get("sys.bbklog.copy"));
            SystemClock.sleep(2000);
            File dropboxAndroid30 = new File(Environment.getDataDirectory() + File.separator + DROPBOX_ANDROID_R_TMP);
            if (dropboxAndroid30.exists()) {
                LogUtils.d(TAG, "dropbox_tmp exists");
                File dropboxbox = new File(getLogPath() + File.separator + DROPBOX);
                try {
                    copyDropboxDirectiory(dropboxAndroid30, dropboxbox);
                } catch (Exception e) {
                    LogUtils.d(TAG, "copyDropboxDirectiory e is " + e.toString());
                }
            }
            SystemProperties.set("sys.bbklog.copy","7");
        } else if (dropbox.exists()) {
            LogUtils.d(TAG, "dropbox exist");
            expBox = new File(getLogPath() + File.separator + DROPBOX);
            try {
                copyDirectiory(dropbox, expBox);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File bbkPanic = new File(Environment.getDataDirectory()
                + File.separator + BBKPANIC);
        if (bbkPanic.exists()) {
            LogUtils.d(TAG, "bbkpanic exist: " + bbkPanic.getAbsolutePath());
            File panicBox = new File(getLogPath() + File.separator + BBKPANIC);
            try {
                // When PropUtil.isSAMSUNG is set the whole panic directory is copied; otherwise
                // only minidump-like files and KE directories are taken.
                if (PropUtil.isSAMSUNG) {
                    copyDirectiory(bbkPanic, panicBox);
                }else {
                    File[] children = bbkPanic.listFiles();
                    LogUtils.d(TAG ," children is null: " + (children == null));
                    if (children != null && children.length > 0) {
                        for (File child : children) {
                            String childName = child.getName();
                            LogUtils.d(TAG, "child name is: " + childName + " path " + child.getAbsolutePath());
                            boolean copyResult;
                            // A file qualifies if it matches PTN.QCOM_MINIDUMP or starts with exp_
                            // or tz_. It is then sorted into minidump_00 to minidump_04 by the
                            // first of 00 to 04 that its name contains, checked in that order.
                            if (child.isFile() && (PTN.QCOM_MINIDUMP.matcher(childName).find()
                                    || childName.startsWith("exp_") || childName.startsWith("tz_"))) {
                                LogUtils.d(TAG, "Copy minidump file.");
                                // Example: exp_01_x goes to minidump_01, while a name containing
                                // both 00 and 03 goes to minidump_00; names with none of these are
                                // not copied.
                                if (childName.contains("00")) {
                                    copyResult = FileTool.copy(child, getLogPath() + File.separator + BBKPANIC + "minidump_00/", childName);
                                } else if (childName.contains("01")) {
                                    copyResult = FileTool.copy(child, getLogPath() + File.separator + BBKPANIC + "minidump_01/", childName);
                                } else if (childName.contains("02")) {
                                    copyResult = FileTool.copy(child, getLogPath() + File.separator + BBKPANIC + "minidump_02/", childName);
                                } else if (childName.contains("03")) {
                                    copyResult = FileTool.copy(child, getLogPath() + File.separator + BBKPANIC + "minidump_03/", childName);
                                } else if (childName.contains("04")) {
                                    copyResult = FileTool.copy(child, getLogPath() + File.separator + BBKPANIC + "minidump_04/", childName);
                                } else {
                                    copyResult = false;
                                }
                                LogUtils.d(TAG," qcom minidump copy: " + copyResult);
                            } else if(child.isDirectory() && PTN.TYPE_KE.matcher(childName).find()) {
                                copyDirectiory(child, new File(panicBox, childName));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // An IOException here stops the remaining panic entries, but copyLog continues.
                e.printStackTrace();
            }
        }
        File bbkLog = new File(getLogPath());
        File target = new File("/data/logData/sda");
        // The previous staged copy is removed first so that files from an earlier request do not
        // reach the analysis.
        if (target.exists()) {
            delete(target);
            LogUtils.d(TAG, "upload is delete");
        }
        try {
            copyDirectiory(bbkLog, target);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Recursively sets mode 777 on /data/logData/sda; waitFor makes the new permissions
            // final before copyLog returns.
            Process process = Runtime.getRuntime().exec("chmod -R 777 " + target);
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                LogUtils.e(TAG, " run time wait e: " + e.toString());
            } finally {
                // The process streams are closed in finally whether or not waitFor was
                // interrupted.
                process.getInputStream().close();
                process.getErrorStream().close();
                process.getOutputStream().close();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, " run time e: " + e.toString());
        }
    }

    /**
     * Recursive copy that creates missing target directories, skips files whose names start with
     * aee.lck and overwrites existing target files; a null listing, such as from an unreadable
     * source, copies nothing.
     */
    public static void copyDirectiory(File sourcedir, File targetdir) throws IOException {
        LogUtils.d(TAG, "copy Directiory");
        // 新建目标目录
        if (!targetdir.exists()) {
            targetdir.mkdirs();
        }
        // 获取源文件夹当前下的文件或目录
        File[] file = sourcedir.listFiles();
        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                File target = new File(targetdir.getAbsolutePath()
                        + File.separator + file[i].getName());
                if (file[i].isFile()) {
                    LogUtils.d(TAG, "is file " + " file[i] name is " + file[i].getName());
                    if (file[i].getName().startsWith("aee.lck")) {
                        continue;
                    }
                    copyFile(file[i], target);
                }
                if (file[i].isDirectory()) {
                    LogUtils.d(TAG, "isDirectory " + "file[i] name is " + file[i].getName());
                    copyDirectiory(file[i], target);
                }
            }
        }
    }

    /**
     * Streams 1024 bytes at a time and truncates any existing target; both streams are closed in
     * finally even when a read or write throws.
     */
    public static void copyFile(File sourcefile, File targetfile) throws IOException {
        LogUtils.d(TAG, "copy file");
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        try {
            inBuff = new BufferedInputStream(new FileInputStream(sourcefile));
            outBuff = new BufferedOutputStream(new FileOutputStream(targetfile));

            byte[] b = new byte[1024];
            int len;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }

            outBuff.flush();
        } finally {
            if (inBuff != null)
                inBuff.close();
            if (outBuff != null)
                outBuff.close();
        }
    }

    /**
     * Copies only dropbox entries of nine kinds, walking the listing from its last element to its
     * first.
     */
    public void copyDropboxDirectiory(File sourcedir, File targetdir) throws IOException {
        if (!targetdir.exists()) {
            targetdir.mkdirs();
        }

        File[] file = sourcedir.listFiles();
        LogUtils.d(TAG, "copyDropbox Directory file is not null" + (file == null));
        // One counter per kind, in the order of the branches below: index 0 for data_app_crash up
        // to 8 for SYSTEM_LAST_KMSG; they only feed the log lines.
        int[] logCount = {0, 0, 0, 0, 0, 0, 0, 0, 0};
        if (file != null) {
            LogUtils.d(TAG, "copyDropbox Directory file is not null" + file.length);
            int length = file.length;
            // Equals file.length, since an array length never exceeds Integer.MAX_VALUE.
            int start = Math.min(file.length, Integer.MAX_VALUE);
            LogUtils.d(TAG, "start is " + start);
            for (int i = start - 1; i >= 0; i--) {
                String fileName = file[i].getName();
                File target = new File(targetdir.getAbsolutePath() + File.separator + file[i].getName());
                LogUtils.d(TAG, "file[i].getName() is " + file[i].getName());
                // The first kind matches anywhere in the name via contains; the other eight must
                // be prefixes, and the first matching branch wins.
                if (fileName.contains("data_app_crash")) {
                    copyFile(file[i], target);
                    LogUtils.d(TAG, "data_app_crash copy time " + logCount[0]);
                    logCount[0]++;
                } else if (fileName.startsWith("data_app_anr")) {
                    copyFile(file[i], target);
                    LogUtils.d(TAG, "data_app_anr copy time " + logCount[1]);
                    logCount[1]++;
                } else if (fileName.startsWith("data_app_native_crash")) {
                    copyFile(file[i], target);
                    LogUtils.d(TAG, "data_app_native_crash copy time " + logCount[2]);
                    logCount[2]++;
                } else if (fileName.startsWith("system_app_native_crash")) {
                    copyFile(file[i], target);
                    LogUtils.d(TAG, "system_app_native_crash copy time " + logCount[3]);
                    logCount[3]++;
                } else if (fileName.startsWith("system_server_watchdog")) {
                    copyFile(file[i], target);
                    LogUtils.d(TAG, "system_server_watchdog copy time " + logCount[4]);
                    logCount[4]++;
                } else if (fileName.startsWith("system_app_crash")) {
                    copyFile(file[i], target);
                    LogUtils.d(TAG, "system_app_crash copy time " + logCount[5]);
                    logCount[5]++;
                } else if (fileName.startsWith("system_app_anr")) {
                    copyFile(file[i], target);
                    LogUtils.d(TAG, "system_app_anr copy time " + logCount[6]);
                    logCount[6]++;
                } else if (fileName.startsWith("system_server_crash")) {
                    copyFile(file[i], target);
                    LogUtils.d(TAG, "system_server_crash copy time " + logCount[7]);
                    logCount[7]++;
                }else if (fileName.startsWith("SYSTEM_LAST_KMSG")) {
                    copyFile(file[i], target);
                    LogUtils.d(TAG, "SYSTEM_LAST_KMSG copy time " + logCount[8]);
                    logCount[8]++;
                } else {
                    // Names of any other kind are skipped.
                    LogUtils.d(TAG, "need not copy or logCount > 50 " + file[i].getName());
                }
            }
        }
    }

    /**
     * Depth-first: children are removed before their directory because File.delete does not remove
     * a non-empty directory; delete failures are ignored.
     */
    public void delete(File file) {
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                delete(files[i]);
            }
        }
        file.delete();
    }

    private static class Connector implements ServiceConnection {

        private Context context;
        /**
         * Static, so it is shared by every Connector instance.
         */
        private static ILogAnalysisService sdaManager;

        private Connector(Context context) {
            this.context = context;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "SdaService onServiceConnected");
            // asInterface returns null for a null binder; the connection is then dropped without a
            // result, though the lock is still notified below.
            sdaManager = ILogAnalysisService.Stub.asInterface(service);
            if (sdaManager == null) {
                context.unbindService(this);
            } else {
                try {
                    // The service analyses the tree that copyLog placed at /data/logData/sda and
                    // returns JSON with a data array.
                    String path = sdaManager.getDiagnoseInfo("/data/logData/sda");
                    JSONObject resultJson = new JSONObject(path);
                    LogUtils.d(TAG,"path is " + path + " resultJson is: " + resultJson.toString());

                    // Any JSON or remote error, such as a missing data array or model field, skips
                    // the assignment of cloudResult, so onRequest replies no data.
                    JSONArray data = resultJson.getJSONArray("data");
                    JSONObject res = new JSONObject();
                    if (data != null) {
                        int length = data.length();
                        JSONArray reData = new JSONArray();
                        for (int i = 0; i < length; i++) {
                            JSONObject oneData = data.getJSONObject(i);
                            String model = oneData.getString("model");
                            LogUtils.d(TAG,"model is " + model);
                            // Entries with an empty model get the device model and IMEI filled in;
                            // other entries pass through unchanged.
                            if (TextUtils.isEmpty(model)) {
                                oneData.put("model", Constant.MODEL);
                                oneData.put("imei", ImeiUtil.getImei(context));
                            }
                            reData.put(oneData);
                        }
                        res.put("data", reData);
                    }
                    // Only the rebuilt data array is kept; any other top-level keys of the service
                    // reply are dropped.
                    cloudResult = res.toString();
                    LogUtils.d(TAG, "path is " + path);
                } catch (Exception e) {
                    LogUtils.d(TAG, "Get path failed!" + e.toString());
                } finally {
                    // Unbinds in finally so the service is released whether or not parsing
                    // succeeded.
                    context.unbindService(this);
                }
                LogUtils.d(TAG, "SdaService data collect done.");
            }
            // Reached on both branches, so onRequest wakes as soon as the connection is handled
            // instead of waiting out the ten seconds.
            synchronized (object){
                object.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; no result or notification is produced here.
            LogUtils.d(TAG, "SdaService onServiceDisconnected");
        }
    }
}
