/*
 * Counts how often apps crashed or stopped responding (ANR) by reading system logs under the data
 * directory, and returns maps from app label to count. checkAppCrash reads dropbox crash reports
 * and tombstones. checkAppAnr copies dropbox ANR reports to a folder on external storage, gunzips
 * and parses them, deletes that folder, and then reads the ANR trace file names or their contents.
 * Every log gives a process name; any ":" suffix is cut off, excluded prefixes are dropped, and
 * convertAppName passes the name to countAppExceptionTimes, which updates a count map keyed by
 * package and rebuilds a result map keyed by label.
 */
package com.vivo.sda.engineermode;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppLogCheck {

    /**
     * Chunk size for each read while gunzipping; a read may return fewer bytes than this.
     */
    public static final int BUFFER = 1024;

    public static final String EXT = ".gz";

    private final Context ctx;

    /**
     * Number of leading lines readLines scans for the crash "Process:" line, the tombstone marker
     * line and the trace "Cmd line:" line.
     */
    private static final int ROWS = 5;

    /**
     * The four *_DROPBOX, *_ANR and *_TOMBSTONES flags choose which marker readLines looks for.
     */
    private static final String ANR_DROPBOX = "anr_dropbox";

    private static final String ANR_ANR = "anr_anr";

    private static final String CRASH_DROPBOX = "crash_dropbox";

    private static final String CRASH_TOMBSTONES = "crash_tombstones";

    /**
     * Raw counts keyed by package name; the check methods clear these at the start of each call.
     */
    public HashMap<String,Integer> mAppCrashMap = new HashMap<String,Integer>();

    public HashMap<String,Integer> mAppAnrMap = new HashMap<String,Integer>();

    /**
     * Counts keyed by app label, or by package name when no label is found; these are never
     * cleared, so keys from earlier calls stay until they are overwritten.
     */
    public HashMap<String,Integer> mAppCrashResult = new HashMap<String,Integer>();

    public HashMap<String,Integer> mAppAnrResult = new HashMap<String,Integer>();

    public PackageManager mPm = null;

    private static final String DROPBOXPATH = "system" + File.separator + "dropbox";

    private static final String TOMBSTONE = "tombstones";

    /**
     * ANR is both the directory name under the data directory and the flag convertAppName uses to
     * pick the ANR maps.
     */
    private static final String ANR = "anr";

    private static final String CRASH = "crash";

    private static final String remoteTmp = "/.remotetmp/";

    /**
     * remoteTmp is a compile-time constant, so it is already set when this static initializer
     * calls getRemotePath; the result ends in ".remotetmp//anrLog/", and File collapses the
     * doubled separator.
     */
    private static final String remotePath = getRemotePath() + "/anrLog/";

    public AppLogCheck(Context ctx){
        this.ctx = ctx;
        mPm = ctx.getPackageManager();
    }

    /**
     * Crash reports from dropbox are counted without any prefix filter, while tombstones are
     * filtered; the returned map is the shared mAppCrashResult field, not a copy.
     */
    public HashMap<String,Integer> checkAppCrash() {
        mAppCrashMap.clear();
        File dropboxPath = new File(Environment.getDataDirectory() + File.separator + DROPBOXPATH);
        String line = null;
        if (dropboxPath.exists() && dropboxPath.listFiles() != null) {
            File[] files = dropboxPath.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile() && files[i].getName().startsWith("data_app_crash") && files[i].getName().endsWith(".txt")) {
                    line = readLines(files[i], ROWS, CRASH_DROPBOX);
                    if (line != null) {
                        // For example "Process: com.foo:remote" splits into ["Process:",
                        // "com.foo:remote"], and the ":remote" suffix is cut off, so com.foo is
                        // counted.
                        String[] parts = line.split(" ");
                        if (parts != null && parts.length>1 && parts[1]!=null) {
                            if (parts[1].contains(":")) {
                                String[] strProc = parts[1].split(":");
                                if (strProc != null) {
                                    convertAppName(strProc[0],CRASH);
                                }
                            } else {
                                convertAppName(parts[1],CRASH);
                            }
                        }
                    }
                }
            }
        }

        File tombstonePath = new File(Environment.getDataDirectory() + File.separator + TOMBSTONE);
        if (tombstonePath.exists() && tombstonePath.listFiles() != null) {
            File[] files = tombstonePath.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile() && files[i].getName().startsWith("tombstone")) {
                    line = readLines(files[i], ROWS, CRASH_TOMBSTONES);
                    // readLines returns the line that holds both ">>>" and "<<<", and the text is
                    // taken from the first ">". For example "... >>> com.foo <<<" gives ">>>
                    // com.foo <<<", which splits so that parts[1] is "com.foo".
                    int posiziton = line != null ? line.indexOf(">") : -1;
                    String subLine = posiziton >= 0 ? line.substring(posiziton) : "";
                    if ( line != null) {
                        String[] parts = subLine.split(" ");
                        if (parts != null && parts.length>1) {
                            String process = parts[1];
                            // Only names that start with com. or cn. are counted, and names with
                            // the listed platform and vendor prefixes or substrings are left out.
                            if ((process.startsWith("com.") || process.startsWith("cn.")) && !(
                                process.startsWith("com.android") || process.startsWith("com.google")
                                || process.startsWith("com.qualcomm") || process.startsWith("com.baidu.input_bbk")
                                || process.contains("com.cutemms.cuteimageanim") || process.contains("com.baidu.searchbox_bbk")
                                || process.startsWith("com.vivo") || process.startsWith("com.iqoo"))) {
                                if (process.contains(":")) {
                                    String[] strProc = process.split(":");
                                    if (strProc != null) {
                                        convertAppName(strProc[0],CRASH);
                                    }
                                } else {
                                    convertAppName(process,CRASH);
                                }
                            }
                        }
                    }
                }
            }
        }
        return mAppCrashResult;
    }

    /**
     * Steps run in a fixed order: copy, then gunzip, then parse the copies, then delete the copy
     * folder, then read the trace files.
     */
    public HashMap<String,Integer> checkAppAnr() {
        mAppAnrMap.clear();
        File dropboxPath = new File(Environment.getDataDirectory() + File.separator + DROPBOXPATH);
        if(dropboxPath.exists() && dropboxPath.listFiles() != null) {
           File[] files = dropboxPath.listFiles();
           for(int i = 0; i < files.length; i++) {
               try {
                   // Both .gz and plain files are copied, and the originals in dropbox are never
                   // touched. A failed copy only skips that one file.
                   if (files[i].isFile() && files[i].getName().startsWith("data_app_anr")) {
                       // mkdirs also creates a missing parent. If it still fails, copyFile
                       // throws, and that file is skipped by the catch below.
                       File remoteFile = new File(remotePath);
                       if (!remoteFile.exists()){
                           remoteFile.mkdirs();
                       }
                       copyFile(files[i],new File(remotePath + File.separator + files[i].getName()));
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
        }

        File remoteFolder = new File(remotePath);
        String line = null;
        if(remoteFolder.exists() && remoteFolder.listFiles() != null) {
            File[] files = remoteFolder.listFiles();
            for(int i = 0; i < files.length; i++) {
                // decompress writes the report next to the archive without its .gz suffix and
                // deletes the archive, so the next listing sees plain .txt files.
                if(files[i].isFile() && files[i].getName().startsWith("data_app_anr") && files[i].getName().endsWith(EXT)){
                    try {
                        decompress(files[i]);
                    } catch (Exception e){
                        e.printStackTrace();
                }
              }
            }

            // The folder is listed again so that files unpacked in the loop above are included.
            File[] fileTxt = remoteFolder.listFiles();
            for(int i = 0; i < fileTxt.length; i++) {
                if(fileTxt[i].isFile() && fileTxt[i].getName().startsWith("data_app_anr") && fileTxt[i].getName().endsWith(".txt")){
                    // This scans 8 lines instead of ROWS, and the "Process:" line is split just as
                    // in checkAppCrash.
                    line = readLines(fileTxt[i],8,ANR_DROPBOX);
                    if( line != null){
                        String[] parts = line.split(" ");
                        if(parts != null && parts.length>1 && parts[1]!=null){
                            if(parts[1].contains(":")){
                                String[] strProc = parts[1].split(":");
                                if(strProc != null && strProc[0] != null && !strProc[0].contains("vivo") && !strProc[0].contains("iqoo") && !strProc[0].contains("bbk") &&
                                        !strProc[0].startsWith("com.android") && !strProc[0].startsWith("com.google") && !strProc[0].startsWith("com.qualcomm")){
                                    convertAppName(strProc[0],ANR);
                                }
                            } else if (parts[1] != null && !parts[1].contains("vivo") && !parts[1].contains("iqoo") && !parts[1].contains("bbk") &&
                                    !parts[1].startsWith("com.android") && !parts[1].startsWith("com.google") && !parts[1].startsWith("com.qualcomm")){
                                convertAppName(parts[1],ANR);
                            }
                        }
                    }
                }
            }
        }
        // Deleting the copies means the next call does not count these reports twice. If delete
        // throws, for example because listFiles returns null, the error is printed and the trace
        // scan still runs.
        try {
          delete(remoteFolder);
        } catch (Exception e){
            e.printStackTrace();
        }

        File anrPath = new File(Environment.getDataDirectory() + File.separator + ANR);
        if (anrPath.exists() && anrPath.listFiles() != null) {
            File[] files = anrPath.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile() && files[i].getName().startsWith("traces_") && files[i].getName().endsWith(".txt")) {

                    // The file name picks the path. For "traces_com.foo.txt" the underscore is at
                    // 6 and the last dot at 14, and 14-6 > 3, so the name is used. For
                    // "traces_01.txt" the gap is 3, so the file contents are read instead.
                    int lpos = files[i].getName().lastIndexOf(".");
                    int underline = files[i].getName().indexOf("_");
                    if(lpos - underline > 3){      //traces_app-sdp-r30.txt
                        // With a single underscore the second part still ends in ".txt" and the
                        // extension is cut off, so "com.foo.txt" gives "com.foo". With
                        // "traces_com.a_b.txt" the second part is "com.a", which the else branch
                        // uses as it stands.
                        String[] traceNameInfo = files[i].getName().split("_");
                        if(traceNameInfo.length > 1 && traceNameInfo[1] != null){
                            if((traceNameInfo[1]).endsWith(".txt")){ //app-sdp-r30.txt
                                int lposInner = traceNameInfo[1].lastIndexOf(".");
                                String processName = traceNameInfo[1].substring(0,lposInner);
                                if(processName.contains(":")){
                                    String[] process = processName.split(":");
                                    if(process[0] != null && !process[0].contains("vivo") && !process[0].contains("iqoo") && !process[0].contains("bbk") &&
                                            !process[0].startsWith("com.android") && !process[0].startsWith("com.google") && !process[0].startsWith("com.qualcomm")){
                                        convertAppName(process[0],ANR);
                                    }
                                } else if (processName != null && !processName.contains("vivo") && !processName.contains("iqoo") && !processName.contains("bbk") &&
                                        !processName.startsWith("com.android") && !processName.startsWith("com.google") && !processName.startsWith("com.qualcomm")) {
                                    convertAppName(processName, ANR);
                                }
                            } else {
                                String processName = traceNameInfo[1];
                                if(processName.contains(":")){
                                    String[] process = processName.split(":");
                                    if(process[0] != null && !process[0].contains("vivo") && !process[0].contains("iqoo") && !process[0].contains("bbk") &&
                                            !process[0].startsWith("com.android") && !process[0].startsWith("com.google") && !process[0].startsWith("com.qualcomm")){
                                        convertAppName(process[0],ANR);
                                    }
                                } else if (processName != null && !processName.contains("vivo") && !processName.contains("iqoo") && !processName.contains("bbk") &&
                                        !processName.startsWith("com.android") && !processName.startsWith("com.google") && !processName.startsWith("com.qualcomm")) {
                                    convertAppName(processName, ANR);
                                }
                            }
                        }
                    } else {
                        // readLines returns the first "Cmd line:" line, e.g. "Cmd line: com.foo",
                        // which splits into ["Cmd", "line:", "com.foo"], so the process is
                        // parts[2].
                        line = readLines(files[i], ROWS, ANR_ANR);
                        if ( line != null) {
                            String[] parts = line.split(" ");
                            // system_server is skipped here. Unlike the other ANR branches, these
                            // filters do not exclude com.qualcomm.
                            if (parts != null && parts.length>2 && parts[2]!=null && !"system_server".equals(parts[2])) {
                                if (parts[2].contains(":")) {
                                    String[] processName = parts[2].split(":");
                                    if (processName[0] != null && !processName[0].contains("vivo") && !processName[0].contains("iqoo") && !processName[0].contains("bbk") &&
                                            !processName[0].startsWith("com.android") && !processName[0].startsWith("com.google")) {
                                        convertAppName(processName[0],ANR);
                                    }
                                } else if (parts[2] != null && !parts[2].contains("vivo") && !parts[2].contains("iqoo") && !parts[2].contains("bbk") &&
                                        !parts[2].startsWith("com.android") && !parts[2].startsWith("com.google")) {
                                    convertAppName(parts[2],ANR);
                                }
                            }
                        }
                    }
                }
            }
        }
        return mAppAnrResult;
    }

    /**
     * Returns the first line within `lines` rows that matches the marker for `flag`. If none
     * matches, it returns null. An unknown flag returns row `lines`. Text is decoded with the
     * platform default charset.
     */
    public String readLines(File file, int lines,String flag) {
        InputStream input = null;
        String line = null;
        try {
            input = new FileInputStream(file);
            BufferedReader reader;
            reader = new BufferedReader(new InputStreamReader(input));
            // The loop stops after `lines` reads or at the first match. Past end of file readLine
            // keeps returning null, so a short file gives null.
            for (int i = 0; i < lines; i++) {
                line = reader.readLine();
                // Setting line to null on every miss means that when a file has no match, null is
                // returned and not the last row read.
                if(CRASH_DROPBOX.equals(flag) || ANR_DROPBOX.equals(flag)){
                    if( line != null && line.startsWith("Process:")){
                        break;
                    }
                    line = null;
                    continue;
                } else if(CRASH_TOMBSTONES.equals(flag)){
                    if (line != null && line.contains(">>>") && line.contains("<<<")) {
                        break;
                    }
                    line = null;
                    continue;
                }  else if(ANR_ANR.equals(flag)){
                    if (line != null && line.startsWith("Cmd line:")) {
                        break;
                    }
                    line = null;
                    continue;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Errors are printed, not thrown; the stream is closed in finally on every path.
        return line;
    }

    /**
     * A null name or any flag other than CRASH or ANR changes nothing.
     */
    public void convertAppName(String appName,String flag){
        if (appName != null) {
            if(CRASH.equals(flag)) {
                countAppExceptionTimes(appName,mAppCrashMap,mAppCrashResult);
            } else if(ANR.equals(flag)) {
                countAppExceptionTimes(appName,mAppAnrMap,mAppAnrResult);
            }else {
                return;
            }
        }
    }

    /**
     * Each call adds one occurrence of appName to map and then rebuilds mapResult from every key
     * in map, so the two maps must be passed as a pair, either the crash pair or the ANR pair.
     */
    public void countAppExceptionTimes(String appName, HashMap<String,Integer> map, HashMap<String,Integer> mapResult){
       int val = 0;
        if (appName != null) {
            if (map.isEmpty()) {
                map.put(appName, 1);
            } else if (map.get(appName) == null) {
                map.put(appName, 1);
            } else {
                // Every entry is visited but only the entry equal to appName is incremented, so
                // {com.a=2, com.b=1} becomes {com.a=3, com.b=1}.
                Iterator<Map.Entry<String, Integer>> iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Integer> entry = iter.next();
                    String key = entry.getKey();
                    val = entry.getValue();
                    if (appName != null && appName.equals(key)) {
                        val++;
                        entry.setValue(val);
                    }
                }
            }
        } else {
            return;
        }

        // All keys are mapped again on each call, so mapResult always holds the current totals,
        // e.g. {"App A"=3, "App B"=1}.
        if (!map.isEmpty()) {
            Iterator<Map.Entry<String, Integer>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Integer> entry = iter.next();
                String key = entry.getKey();
                val = entry.getValue();
                try {
                    // If the package is not installed, NameNotFoundException is caught and the
                    // package name itself stays as the key.
                    ApplicationInfo app = mPm.getApplicationInfo(key,0);
                    key = app.loadLabel(mPm).toString();
                }catch (PackageManager.NameNotFoundException e){
                    e.printStackTrace();
                }
                // put overwrites an earlier value, so two packages that share a label end up as
                // one entry holding the count of whichever was visited last.
                mapResult.put(key,val);
            }
        }
    }


    /**
     * The path is the external storage directory followed by "/.remotetmp/".
     */
    public static String getRemotePath() {
        return Environment.getExternalStorageDirectory() + remoteTmp;
    }

    /**
     * 解压缩一个文件
     *
     * @param file 要解压缩的文件
     * @throws Exception
     */
    public static void decompress(File file) throws Exception {
        // The one-argument version always deletes the .gz file after unpacking it.
        decompress(file, true);
    }

    /**
     * 解压缩一个文件
     *
     * @param file 要解压缩的文件
     * @param delete true删除原压缩文件
     * @throws Exception
     */
    public static void decompress(File file, boolean delete)
            throws Exception {
        // 实例化一个文件输入流
        FileInputStream fis = new FileInputStream(file);
        // The output name is the input path with ".gz" removed, e.g. data_app_anr.txt.gz becomes
        // data_app_anr.txt; an existing file with that name is overwritten.
        FileOutputStream fos = null;
        try {
            // 解压到去掉.gz后缀的同名文件
            fos = new FileOutputStream(file.getPath().replace(EXT, ""));
            // 实现解压
            decompress(fis, fos);
            fos.flush();
        } finally {
            try {
                // 关闭文件输入流
                fis.close();
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
        }

        // An exception while unpacking leaves this method before this point, so the archive is
        // deleted only after a full unpack.
        if (delete) {
            // 删除原压缩文件
            file.delete();
        }
    }

    /**
     * 解压缩GZIP流
     *
     * @param is 输入流
     * @param os 输出流
     * @throws Exception
     */
    public static void decompress(InputStream is, OutputStream os)
            throws Exception {

        // Closing the GZIPInputStream also closes the stream it wraps, so the caller's later close
        // of that stream has nothing left to release.
        GZIPInputStream gis = new GZIPInputStream(is);

        int count;
        byte data[] = new byte[BUFFER];
        while ((count = gis.read(data, 0, BUFFER)) != -1) {
            os.write(data, 0, count);
        }

        gis.close();
    }

    /**
     * 解压缩一个文件
     *
     * @param compressedFile 要解压缩的文件
     * @throws Exception
     */
    public static void decompress(String compressedFile) throws Exception {
        // Same as decompress(File): builds a File from the path and deletes the archive after
        // unpacking.
        decompress(compressedFile, true);
    }

    public static void decompress(String compressedFile,
                                  boolean delete) throws Exception {
        File file = new File(compressedFile);
        decompress(file, delete);
    }

    /**
     * @param resFile //需要压缩的文件（夹）
     * @param zipout  //压缩的目的文件
     * @param rootpath  //压缩的文件路径
     * @throws FileNotFoundException
     * @throws IOException
     */
    private static int zipFile(File resFile,ZipOutputStream zipout,String rootpath,int count)
            throws FileNotFoundException, IOException {
        // The entry name grows with each directory level, e.g. zipFile(logs, out, "", 0) names the
        // file logs/a.txt; a blank rootpath adds no leading separator.
        rootpath = rootpath + (rootpath.trim().length() == 0 ? "" : File.separator)
                + resFile.getName();
        // A directory adds no entry of its own, so an empty directory leaves nothing in the
        // archive.
        if (resFile.isDirectory()) {
            File[] fileList = resFile.listFiles();
            for (File file : fileList) {
                count = zipFile(file, zipout, rootpath, count);
            }
        } else {
            byte buffer[] = new byte[4096];
            int realLength;
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(
                    resFile), 4096);
            // Each file becomes one entry whose name is the relative path built above; the entry
            // is closed before the next file is added.
            zipout.putNextEntry(new ZipEntry(rootpath));
            while ((realLength = in.read(buffer)) != -1) {
                zipout.write(buffer, 0, realLength);
            }
            in.close();
            zipout.flush();
            zipout.closeEntry();
            // count counts only file entries and is passed through the recursion, so the first
            // call returns the total for the whole tree.
            count++;
        }
        return count;
    }

    /**复制文件夹
     *
     * @param source
     * @param target
     * @throws IOException
     */
    public static void copyDirectiory(File source, File target)
            throws IOException {
        // mkdirs also creates any missing parents of the target.
        if (!target.exists()) {
            target.mkdirs();           //新建目录
        }
        File[] children = source.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                File targetFile = new File(target.getAbsolutePath()
                        + File.separator + children[i].getName());
                // Entries that are neither a file nor a directory are skipped.
                if (children[i].isFile()) {
                    copyFile(children[i], targetFile);
                }
                if (children[i].isDirectory()) {
                    copyDirectiory(children[i], targetFile) ;
                }
            }
        }
    }


    /**
     * 复制文件
     * @param sourceFile
     * @param targetFile
     * @throws IOException
     */
    public static void copyFile(File sourceFile,File targetFile)
            throws IOException{
        //新建文件输入流并对它进行缓冲
        BufferedInputStream inBuff = null;
        //新建文件输出流并对它进行缓冲
        BufferedOutputStream outBuff = null;
        try{
            inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
            // FileOutputStream truncates an existing target, so the copy replaces it.
            outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
            //缓冲数组
            byte[] b = new byte[1024];
            int len;
            // Each read can return fewer than 1024 bytes, so only len bytes are written.
            while ((len = inBuff.read(b)) != -1){
                outBuff.write(b, 0, len);
            }
            //刷新此缓冲的输出流
            outBuff.flush();
        } finally{
            if(inBuff != null){
               inBuff.close();
            }

            if(outBuff != null){
               outBuff.close();
            }
        }
    }

    /**
     *  删除文件夹
     * @param file
     */
    public void delete(File file) {
        // Children are deleted first because File.delete fails on a directory that is not empty;
        // results of delete are not checked.
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            for (int i = 0; i < list.length; i++) {
                delete(list[i]);
            }
        }
        file.delete();
    }

}
