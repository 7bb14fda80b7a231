/*
 * Gathers diagnostic logs from several system folders, packs them into a zip and sends that zip as
 * the response to an HTTP request. onRequest first runs preUploadLog, which copies dropbox
 * entries, kernel-exception folders, vlog folders, a data string from get1052Data and stability
 * logs into a log directory on external storage. It then moves that tree into a fresh upload
 * directory. onRequest zips the upload directory recursively into a time-named file in the app
 * cache, sends the file, and deletes the upload directory. The copy and delete helpers walk File
 * trees recursively, and they share no state beyond ctx and TAG.
 */
package com.vivo.uplog;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.vivo.clounddiagnosis.VivoCloudData;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.PropUtil;
import com.vivo.sda.utils.ShellUtil;
import com.vivo.services.daemon.VivoDmServiceProxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Each request runs the whole gather, zip, send and delete cycle on the thread that calls
 * onRequest. On API 29 and above this includes a two-second sleep in preUploadLog.
 */
public class MyZipLog implements HttpServerRequestCallback {

    private static final String LOG_PATH = "log/";  // 拷贝日志的路径
    /**
     * This directory is rebuilt on each request. preUploadLog deletes it before filling it, and
     * onRequest deletes it again after sending.
     */
    private static final String UPLOAD_PATH = "upload/"; // 压缩前的日志路径
    private static final String ANR = "anr";
    private static final String TOMBSTONES = "tombstones";
    private static final String LOG_SUFFIX = "log";
    private static final String DROPBOX = "dropbox";
    private static final String DROPBOXPATH = "system" + File.separator + DROPBOX;
    private static final String BBKPANIC = "bbkpanic";
    private static final String VLOG = "vlog";
    private static final String VLOG_LOCAL = "vlog";
    private static final String VLOG_PEM = "system/pem/vlog";
    private static final String AEE_EXP = "aee_exp";

    public static final String AEE_SRC_ANDROID_P = "/data/vendor/mtklog/aee_exp/"; // Android P 日志路径
    public static final String AEE_SRC_ANDROID_Q = "/data/vendor/aee_exp/"; // Android Q 日志路径
    private static final String DROPBOX_TMP = "dropbox_tmp"; // 拷贝/data/dropbox
    private static final String DROPBOX_ANDROID_R_TMP = "bbklog/dropbox_tmp";

    private final Context ctx;
    /**
     * Evaluated once when the class loads: API 29 and above take the Q path, and API 28 and below
     * take the P path.
     */
    public static final String MTK_KE_PATH = Build.VERSION.SDK_INT > 28 ? AEE_SRC_ANDROID_Q : AEE_SRC_ANDROID_P; //android P/Q
    private static final String AEE_EXP_MTK = "vendor/mtklog/aee_exp";
    
    private String QCOM_KE_PATH = "data/bbkpanic/";
    private String SAMSUNG_KE_PATH = "/data/bbkpanic/";

    private final String platform = "ro.vivo.product.solution";

    private final String TAG = "ziplog_sda";
    private Handler mHandler;

    /**
     * ctx supplies the cache directory that holds the zip, and it is the context passed to the
     * 1052 data lookup.
     */
    public MyZipLog(Context ctx, Handler callback) {
        this.ctx = ctx;
        mHandler = callback;
    }

    /**
     * The order matters: the upload directory must be filled before zipping, and it is deleted
     * only after sendFile has been handed the zip.
     */
    public void onRequest(AsyncHttpServerRequest request,
                          AsyncHttpServerResponse response) {
        // 将此文件夹下面的文件全部压缩成zip文件，包括文件夹中的文件
        preUploadLog(); // 将日志拷贝进对应文件夹
        // File drops the trailing slash, so zipFile sees the name "upload". Every zip entry is
        // then prefixed with it, for example "upload/1052.txt".
        File uploadFile = new File(getUploadPath());
        File logzip = null;
        // 先将文件拷贝到ctx缓存目录，再发送
        File dir = ctx.getCacheDir();
        // The zip is named from the current time to the second, giving a file such as "<date>
        // <time>.zip" in the cache directory.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd hh-mm-ss");
        String now = sf.format(new Date());
        String fileName = String.format("%s.zip", now);
        logzip = new File(dir, fileName);
        ZipOutputStream zos = null;
        boolean result = true;
        try {
            zos = new ZipOutputStream(new FileOutputStream(logzip));
            // n is the number of files written as entries. An empty upload directory gives 0,
            // which leaves a zip with no entries but still counts as success.
            int n = zipFile(uploadFile, zos, "", 0);
            if (n > 0) {
                zos.flush();
                zos.closeEntry();
            }
        } catch (FileNotFoundException e) {
            // Any open, read or write failure, including a source file that vanished after
            // listing, sets result to false. The response then ends without a body.
            result = false;
            e.printStackTrace();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (zos != null)
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        // The zip is sent only when every step above finished without an exception.
        if (result) {
            LogUtils.d(TAG, "success");
            response.setContentType("application/x-zip-compressed");
            LogUtils.d(TAG, "logzip is " + logzip);
            response.sendFile(logzip);
        } else {
            response.end();
        }

        // 发送完后，将日志文件删除
        File deleteLog = new File(getUploadPath());
        delete(deleteLog);
    }


    /**
     * zipFile walks resFile depth-first and returns count plus the number of files it wrote as
     * entries. Directories add no entry of their own, so an empty directory leaves no trace in the
     * zip.
     */
    @SuppressWarnings("resource")
    private static int zipFile(File resFile, ZipOutputStream zipout,
                               String rootpath, int count) throws FileNotFoundException, IOException {
        // The path is built from rootpath and the file name. A blank rootpath adds no leading
        // separator: with rootpath "" and resFile "upload" this gives "upload", and the child
        // "a.txt" then gets "upload/a.txt".
        rootpath = rootpath
                + (rootpath.trim().length() == 0 ? "" : File.separator)
                + resFile.getName();
        if (!resFile.isDirectory()) {
            byte buffer[] = new byte[4096];
            BufferedInputStream bis = new BufferedInputStream(
                    new FileInputStream(resFile), 4096);
            try {
                // The entry is opened inside the try so that the input stream is closed even if
                // writing the entry fails.
                zipout.putNextEntry(new ZipEntry(rootpath));
                // 读入需要下载的文件的内容，打包到zip文件
                int realLength;
                while ((realLength = bis.read(buffer)) != -1) {
                    zipout.write(buffer, 0, realLength);
                }
            } finally {
                bis.close();
            }
            zipout.flush();
            zipout.closeEntry();
            // count is passed down and returned back up the recursion, so the total covers the
            // whole tree rather than only one level.
            count++;
            return count;
        } else {
            File[] fileList = resFile.listFiles();
            for (File file : fileList) {
                count = zipFile(file, zipout, rootpath, count);
            }
            return count;
        }
    }

    /**
     * 得到日志的顶层路径
     */
    public static String getLogPath() {
        // The result is the external storage directory followed by "/bbk_log/log/", for example
        // "/storage/emulated/0/bbk_log/log/".
        return Environment.getExternalStorageDirectory() + ROOT_PATH + LOG_PATH;
    }

    /**
     * 上传前的日志路径
     */
    public static String getUploadPath() {
        // Sibling of getLogPath under the same root, ending in "/bbk_log/upload/".
        // copyFileToDirectory relies on that trailing slash.
        return Environment.getExternalStorageDirectory() + ROOT_PATH + UPLOAD_PATH;
    }


    /**
     * This value has a leading and a trailing slash because it is concatenated directly after the
     * external storage path and before the subfolder name.
     */
    private static final String ROOT_PATH = "/bbk_log/";

    /**
     * The steps run in order. The first copies dropbox, kernel-exception, vlog and 1052 data into
     * the log directory. The next clears the upload directory and adds stability JE logs. The last
     * copies the log directory into the upload directory and removes the staging folders. Each
     * copy failure is caught and logged, so later steps still run.
     */
    private void preUploadLog() {

        //dropbox复制
        if (Build.VERSION.SDK_INT <= 28) {
            File data_tmp = new File(Environment.getDataDirectory() + File.separator + DROPBOXPATH);
            if (data_tmp.exists()) {
                LogUtils.d(TAG, "dropbox exists");
                File target = new File(getLogPath() + File.separator + DROPBOX);
                try {
                    copyDropboxDirectiory(data_tmp, target);
                } catch (IOException e) {
                    LogUtils.d(TAG, "copyDropboxDirectiory e is " + e.toString());
                }
            }
        } else if (Build.VERSION.SDK_INT == 29) {
            // On API 29 the property is set to "6". The code then waits two seconds before
            // checking whether the dropbox_tmp folder exists.
            SystemProperties.set("sys.bbklog.copy", "6");
            LogUtils.d(TAG, "sys.bbklog.copy: " + SystemProperties.get("sys.bbklog.copy"));
            File data_tmp = new File(Environment.getDataDirectory() + File.separator + DROPBOX_TMP);
            SystemClock.sleep(2000);
            if (data_tmp.exists()) {
                LogUtils.d(TAG, "dropbox_tmp exists");
                File target = new File(getLogPath() + File.separator + DROPBOX);
                try {
                    copyDropboxDirectiory(data_tmp, target);
                } catch (Exception e) {
                    LogUtils.d(TAG, "copyDropboxDirectiory e is " + e.toString());
                }
            }
            // The property is set to "7" after the copy attempt, whether or not the folder existed
            // or the copy threw.
            SystemProperties.set("sys.bbklog.copy", "7");
        } else if (Build.VERSION.SDK_INT >= 30) {
            // On API 30 and above the same handshake is used, but with the value "8" and the
            // bbklog/dropbox_tmp folder. The property is reset to "7" afterwards.
            SystemProperties.set("sys.bbklog.copy", "8");
            LogUtils.d(TAG, "sys.bbklog.copy: " + SystemProperties.get("sys.bbklog.copy"));
            File data_tmp = new File(Environment.getDataDirectory() + File.separator + DROPBOX_ANDROID_R_TMP);
            SystemClock.sleep(2000);
            if (data_tmp.exists()) {
                LogUtils.d(TAG, "dropbox_tmp exists");
                File target = new File(getLogPath() + File.separator + DROPBOX);
                try {
                    copyDropboxDirectiory(data_tmp, target);
                } catch (Exception e) {
                    LogUtils.d(TAG, "copyDropboxDirectiory e is " + e.toString());
                }
            }
            SystemProperties.set("sys.bbklog.copy", "7");
        }


        //KE日志复制
        String aeefilePath = "";
        // The flags are tested in order and the first true one chooses the source. The isMTK path
        // also depends on Constant.sdkVersion, with versions below 27 using data/aee_exp/.
        if (PropUtil.isMTK) {
            if(Constant.sdkVersion >= 27){
                aeefilePath = MyZipLog.MTK_KE_PATH;
            } else {
                aeefilePath = "data/aee_exp/";
            }
        } else if (PropUtil.isQCOM) {
            aeefilePath = QCOM_KE_PATH;
        } else if (PropUtil.isSAMSUNG) {
            aeefilePath = SAMSUNG_KE_PATH;
            LogUtils.d(TAG, " samsung KE count");
        }
        File aeeFile = new File(aeefilePath);
        if (aeeFile.exists()) {
            File target = new File(getLogPath() + File.separator + BBKPANIC);
            try {
                // The whole kernel-exception tree is copied into log/bbkpanic. Files whose names
                // start with "aee.lck" are skipped by copyDirectiory.
                copyKEDirectiory(aeefilePath, target);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //vlog日志复制
        final File data_vlog = new File(Environment.getDataDirectory() + File.separator + VLOG);
        final File data_vlog_pem = new File(Environment.getDataDirectory() + File.separator + VLOG_PEM);
        final File vlog_root = new File("/data/vlog/1500");
        File target = new File(getLogPath() + File.separator + VLOG);
        try {
            // There is no existence check here. copyVlogDirectiory copies nothing when the source
            // cannot be listed, and it only takes the entries named 1500 and 1501.
            copyVlogDirectiory(data_vlog, target);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (data_vlog_pem.exists()) {
            String local_vlog = getLogPath() + File.separator + VLOG;
            File file = new File(local_vlog);
            if(!file.exists()) {
                file.mkdirs();
            }
            // The ShellUtil copy of the pem 1500 entry and the chmod on the target both run before
            // the Java copy of the same pem folder into the same vlog target.
            ShellUtil.copyByVm("/data/system/pem/vlog/1500", local_vlog);
            ShellUtil.chmodByVm(local_vlog);
            File vlog_target = new File(local_vlog);
            try {
                copyVlogDirectiory(data_vlog_pem, vlog_target);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The data string is written to log/1052.txt only when it is non-empty. Any exception from
        // the lookup or the write is logged and skipped.
        String data_1052 = getLogPath() + File.separator + "1052.txt";
        String data = VivoCloudData.getInstance(ctx).get1052Data();
        try {
            if (!TextUtils.isEmpty(data)) {
                FileUtils.stringToFile(data_1052, data);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, " get 1052 data e: " + e.toString());
        }

        File bbk_log = new File(getLogPath());
        File upLoadLog = new File(MyZipLog.getUploadPath());
        // The upload directory is cleared before traversalStabilityFile writes into it. Running
        // the clear after that call would discard the merged JE logs.
        if (upLoadLog.exists()) {
            delete(upLoadLog);
        }

        // getJELog must come first: it fills the stability folder on external storage, and
        // traversalStabilityFile reads that folder.
        getJELog();
        traversalStabilityFile();
        try {
            copyDirectiory(bbk_log, upLoadLog);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The staging log directory and the stability folder are removed once their contents have
        // reached the upload directory, so files do not pile up between requests.
        delete(bbk_log);
        File quaid = new File("sdcard/stability");
        delete(quaid);
        File[] fileList = upLoadLog.listFiles();


    }

    /**
     * This asks the daemon service to run a shell command that copies the stability folder onto
     * external storage. It then prunes the listed subfolders from the copy, which leaves only the
     * other subfolders for traversalStabilityFile.
     */
    public void getJELog() {
        final String JELOG = "cd data/logData/bbk_log/log && cp -a stability /sdcard";
        VivoDmServiceProxy vivoDmSrvProxy = VivoDmServiceProxy.asInterface(ServiceManager.getService("vivo_daemon.service"));
        if (vivoDmSrvProxy != null) {
            try {
                // The command sent depends on the daemon version property. Version "3.1.0" is
                // given the fixed prepared parameter below, and every other value gets the
                // readable cp command.
                if ("3.1.0".equals(SystemProperties.get("persist.vivo.vivo_daemon"))) {
                    String param = "V+Al2aY+Ef4H+Am33TwvJKwbTJmVNUeJ74OBZ/qPrl9HrluAmIV/N1H+eDUJLbwsXHDGFaXFdD7XP57+1KOi5b3DjJploLzjiVkyXFF7Jd+Moe7pe1Np/qzp/I32IyRedIvCqVfaSq4qirnr/vF3z0/l6CW2wjBuOepwGN7i97fsSU+ZQsv5XozysTuQxB7tIiRK8H1dchsSYObGLl3gqY04tsuHojX6fbzRDDe2ni582IVWm1JzNfEktNk5Mfnwh4nIU58cQAS2w1ECA9ZbN3U86IbpHLddM8X5XNaPbhKbXfuOk+XdfHOMdZq/TWXSslhNjjrqjtruB7yWh1hh6w==";
                    vivoDmSrvProxy.runShell(param);
                } else {
                    String param = JELOG;
                    vivoDmSrvProxy.runShell(param);
                }
            } catch (RemoteException x) {
                x.printStackTrace();
            }
        } else {
            // If the service cannot be found, no copy is made, but the cleanup of an existing
            // stability folder still happens.
            LogUtils.e(TAG, "setSystemProp Cannot connect to the vivo_daemon.service");
        }
        //delete stability file in cache
        File stability = new File("sdcard/stability");
        if (stability.exists() && stability.isDirectory()) {
            File[] files = stability.listFiles();
            for (File f : files) {
                // Names are trimmed and compared exactly. Only these six subfolders are removed,
                // and anything else stays for the JE merge.
                if ("aee_exp".equals(f.getName().trim())
                        || "anr".equals(f.getName().trim())
                        || "dropbox".equals(f.getName().trim())
                        || "system_server".equals(f.getName().trim())
                        || "bbk_panic".equals(f.getName().trim())
                        || "vlog".equals(f.getName().trim())) {
                    LogUtils.d(TAG, "f.getname is " + f.getName());
                    delete(f);
                }
            }
        }

    }

    /**
     * Each subdirectory of the stability folder is merged into one .log file by copyToFinalLog,
     * and that file is copied into the upload directory. Plain files at the top level are only
     * logged.
     */
    public void traversalStabilityFile() {
        String stabilityPath = "stability";
        File stability = new File(Environment.getExternalStorageDirectory()
                + File.separator + stabilityPath);
        LogUtils.d(TAG, " stability.getAbsolutePath() "
                + stability.getAbsolutePath() + " stability.getName() "
                + stability.getName() + " stability.exists() "
                + stability.exists());
        if (stability.exists()) {
            File[] fileList = stability.listFiles();
            if (fileList == null) {
                LogUtils.d(TAG, "fileList is null");
            } else {
                LogUtils.d(TAG, "fileList.length is " + fileList.length);
                for (File file : fileList) {
                    LogUtils.d(TAG, " file.isDirectory() " + file.isDirectory() + "file name is " + file.getName());
                    if (file.isDirectory()) {
                        File finalJELog = copyToFinalLog(file.getAbsolutePath());
                        if (finalJELog == null) {
                            LogUtils.d(TAG, "no JE log");
                        } else {
                            try {
                                // This passes a single file, so copyFileToDirectory writes it as
                                // the upload path plus the file name. For example,
                                // ".../stability/je/je.log" becomes ".../bbk_log/upload/je.log".
                                copyFileToDirectory(finalJELog.getAbsolutePath(), getUploadPath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        LogUtils.d(TAG, "file name is " + file.getName());
                    }
                }
            }

        }
    }

    /**
     * Concatenates the text of every child of the directory at path into "<path>/<dirname>.log"
     * and returns that file. It returns null when path is not a directory.
     */
    public File copyToFinalLog(String path) {
        File file = new File(path);
        StringBuffer sbContent = new StringBuffer();
        String line = "";
        String name = file.getName();
        // This is computed before the loop and matches the file written at the end, so the
        // returned File names the merged output.
        File resultFile = new File(path + "/" + name + ".log");
        if (file.isDirectory()) {
            LogUtils.d(TAG, "filelist num is " + file.listFiles().length);
            for (File f : file.listFiles()) {
                name = f.getName();
                LogUtils.d(TAG, "resultFile name is " + resultFile.getName() + "resultFile path is " + resultFile.getAbsolutePath());
                BufferedReader reader = null;

                try {
                    // A child that cannot be opened or read, such as a subdirectory, throws an
                    // IOException. The exception is printed and the loop moves on to the next
                    // child.
                    reader = new BufferedReader(new FileReader(path + "/" + name));
                    while ((line = reader.readLine()) != null) {
                        // Lines are re-joined with "\n" and a blank line is added after each file.
                        // For example, files holding "x" and "y" give "x\n\ny\n\n".
                        sbContent.append(line + "\n");
                    }
                    sbContent.append("\n");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
            BufferedWriter writer = null;
            try {
                // FileWriter truncates any existing file of this name, so each call replaces the
                // earlier merge.
                writer = new BufferedWriter(new FileWriter(path + "/" + file.getName() + ".log"));
                writer.write(sbContent.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            LogUtils.d(TAG, "path is not a directory!");
            // Returning null tells traversalStabilityFile to skip the copy for this path.
            resultFile = null;
        }
        return resultFile;
    }

    /**
     * Mirrors source into target recursively, creating target directories as needed. copyFile
     * overwrites any file already at a target path. A source that cannot be listed copies nothing
     * and creates only target.
     */
    public void copyDirectiory(File source, File target) throws IOException {
        if (!target.exists()) {
            target.mkdirs();
        }
        File[] file = source.listFiles();
        File targetFile = null;
        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                targetFile = new File(target.getAbsolutePath() + File.separator + file[i].getName());
                if (file[i].isFile()) {
                    // Files whose names start with "aee.lck" are left out of every copy made
                    // through this method.
                    if (file[i].getName().startsWith("aee.lck")) {
                        continue;
                    }
                    copyFile(file[i], targetFile);
                }
                if (file[i].isDirectory()) {
                    copyDirectiory(file[i], targetFile);
                }
            }
        }
    }

    public void copyKEDirectiory(String sourcepaht, File target) throws IOException {
        copyDirectiory(new File(sourcepaht), target);
    }

    /**
     * Only top-level entries named exactly "1500" or "1501" are copied. Everything below those
     * entries is copied in full by copyDirectiory.
     */
    public void copyVlogDirectiory(File source, File target) throws IOException {
        if (!target.exists()) {
            target.mkdirs();
        }
        File[] file = source.listFiles();
        File targetFile = null;
        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                if (file[i].getName().equals("1500") || file[i].getName().equals("1501")) {
                    targetFile = new File(target.getAbsolutePath() + File.separator + file[i].getName());
                    if (file[i].isFile()) {
                        if (file[i].getName().startsWith("aee.lck")) {
                            continue;
                        }
                        copyFile(file[i], targetFile);
                    }
                    if (file[i].isDirectory()) {
                        copyDirectiory(file[i], targetFile);
                    }
                }

            }
        }
    }

    /**
     * Copies bytes through a 1 KB buffer, truncating any existing target. Both streams are closed
     * in the finally block when an exception is thrown.
     */
    public void copyFile(File sourceFile, File targetFile) throws IOException {
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        try {
            inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
            outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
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
     * Copies dropbox entries into target with at most LOGCOUNTNUM files per category. The source
     * listing is walked from its last index down to its first.
     */
    public void copyDropboxDirectiory(File source, File target) throws IOException {
        if (!target.exists()) {
            target.mkdirs();
        }
        File[] file = source.listFiles();
        LogUtils.d(TAG, "copyDropbox Directory file is not null" + (file == null));
        //copy count per log type
        int[] logCount;
        // Slots 0 to 7 count the eight categories in the order of the tests below.
        logCount = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        // With 45 files in one category, 30 are copied and the remaining 15 fall through to the
        // skip branch.
        final int LOGCOUNTNUM = 30;
        File targetFile = null;
        if (file != null) {
            LogUtils.d(TAG, "copyDropbox Directory file is not null" + file.length);
            int m = file.length;
            int start = file.length;
            LogUtils.d(TAG, "start is " + start);
            // Walking backwards means the cap keeps the entries at the end of the listing order.
            // File.listFiles itself gives no ordering guarantee.
            for (int i = start - 1; i >= 0; i--) {
                String name = file[i].getName();
                targetFile = new File(target.getAbsolutePath() + File.separator + file[i].getName());
                LogUtils.d(TAG, "file[i].getName() is " + file[i].getName());
                // Only this category matches the prefix anywhere in the name. The others must
                // start with it. The first test that passes wins, and a full category falls
                // through to the later tests.
                if (name.contains("data_app_crash") && (logCount[0] < LOGCOUNTNUM)) {
                    copyFile(file[i], targetFile);
                    LogUtils.d(TAG, "data_app_crash copy time " + logCount[0]);
                    logCount[0]++;
                } else if (name.startsWith("data_app_anr") && (logCount[1] < LOGCOUNTNUM)) {
                    copyFile(file[i], targetFile);
                    LogUtils.d(TAG, "data_app_anr copy time " + logCount[1]);
                    logCount[1]++;
                } else if (name.startsWith("data_app_native_crash") && (logCount[2] < LOGCOUNTNUM)) {
                    copyFile(file[i], targetFile);
                    LogUtils.d(TAG, "data_app_native_crash copy time " + logCount[2]);
                    logCount[2]++;
                } else if (name.startsWith("system_app_native_crash") && (logCount[3] < LOGCOUNTNUM)) {
                    copyFile(file[i], targetFile);
                    LogUtils.d(TAG, "system_app_native_crash copy time " + logCount[3]);
                    logCount[3]++;
                } else if (name.startsWith("system_server_watchdog") && (logCount[4] < LOGCOUNTNUM)) {
                    copyFile(file[i], targetFile);
                    LogUtils.d(TAG, "system_server_watchdog copy time " + logCount[4]);
                    logCount[4]++;
                } else if (name.startsWith("system_app_crash") && (logCount[5] < LOGCOUNTNUM)) {
                    copyFile(file[i], targetFile);
                    LogUtils.d(TAG, "system_app_crash copy time " + logCount[5]);
                    logCount[5]++;
                } else if (name.startsWith("system_app_anr") && (logCount[6] < LOGCOUNTNUM)) {
                    copyFile(file[i], targetFile);
                    LogUtils.d(TAG, "system_app_anr copy time " + logCount[6]);
                    logCount[6]++;
                } else if (name.startsWith("system_server_crash") && (logCount[7] < LOGCOUNTNUM)) {
                    copyFile(file[i], targetFile);
                    LogUtils.d(TAG, "system_server_crash copy time " + logCount[7]);
                    logCount[7]++;
                } else {
                    LogUtils.d(TAG, "need not copy or logCount > 50 " + file[i].getName());
                }
            }
        }
    }


    /**
     * The precondition is that copyPath ends with a separator. For a file source the target is
     * copyPath plus the file name with nothing inserted between them, so "/x/upload/" plus
     * "je.log" gives "/x/upload/je.log".
     */
    public void copyFileToDirectory(final String path, final String copyPath)
            throws IOException {
        File filePath = new File(path);
        File result = new File(copyPath);
        if (!result.exists()) {
            result.mkdirs();
        }
        if (filePath.isDirectory()) {
            File[] list = filePath.listFiles();
            for (int i = 0; i < list.length; i++) {
                String newPath = path + File.separator + list[i].getName();
                String newCopyPath = copyPath + File.separator + list[i].getName();
                File newFile = new File(copyPath);
                if (!newFile.exists()) {
                    newFile.mkdir();
                }
                copyFileToDirectory(newPath, newCopyPath);
            }
        } else if (filePath.isFile()) {
            DataInputStream read = new DataInputStream(
                    new BufferedInputStream(new FileInputStream(path)));
            DataOutputStream write = null;
            try {
                String targetPath = copyPath + filePath.getName();
                LogUtils.d(TAG, "targetPath is " + targetPath);
                write = new DataOutputStream(
                        new BufferedOutputStream(new FileOutputStream(targetPath)));
                // A 512 KB buffer keeps large merged logs to a few read and write calls.
                byte[] buf = new byte[512 * 1024];
                int len = 0;
                while ((len = read.read(buf)) != -1) {
                    write.write(buf, 0, len);
                }
            } finally {
                // The nested finally closes the writer even if closing the reader throws.
                try {
                    read.close();
                } finally {
                    if (write != null) {
                        write.close();
                    }
                }
            }
        } else {
            // A path that is neither a file nor a directory, for example one that does not exist,
            // only prints this message and copies nothing.
            System.out.println("请输入正确的文件名或路径名");
        }
    }


    // delete log File
    public void delete(File file) {

        // Deletes depth-first. A directory's children are removed before the directory itself,
        // because File.delete fails on a non-empty directory. Each result is only logged, so a
        // failed delete leaves the file in place silently.
        LogUtils.d(TAG, "file name is " + file.getName() + "path is " + file.getAbsolutePath());
        boolean isDelete = true;
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            // An empty directory, or one that cannot be listed, is deleted directly. The method
            // then returns early.
            if (list == null || list.length == 0) {
                LogUtils.d(TAG, "no file");
                isDelete = file.delete();
                LogUtils.d(TAG, "is dir isDelete is " + isDelete);
                return;
            }
            for (int i = 0; i < list.length; i++) {
                LogUtils.d(TAG, "delete(list[i]");
                delete(list[i]);
            }
        }
        LogUtils.d(TAG, "not is a directory");
        // This line handles plain files and directories whose children have just been removed. A
        // path that does not exist reaches here too, and delete simply returns false.
        isDelete = file.delete();
        LogUtils.d(TAG, "is file isDelete is " + isDelete);
    }

}
