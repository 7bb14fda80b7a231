/*
 * Gathers a software profile of the device for a scan that a Handler reports on. The profile
 * covers installed non-system apps with their sizes, apps that declare broadcast receivers and may
 * auto-start, background app processes, a fixed list of security and app-store packages,
 * per-permission grant lists and the result of a system update query. detect() is the entry point:
 * it posts progress messages, fills the public result fields in a fixed order and stores a timing
 * value that paces the next scan's progress bar. Package sizes come from an asynchronous binder
 * callback, and the calling thread blocks on a shared lock until that callback arrives.
 */
package com.vivo.sda.detect;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;

import com.vivo.result.Result;
import com.vivo.sda.update.HttpSysUpdater;
import com.vivo.sda.utils.Constant;
import com.vivo.sda.utils.LogUtils;
import com.vivo.sda.utils.NetworkUtils;
import com.vivo.sda.utils.Utils;
import com.vivo.services.security.client.VivoPermissionInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The public fields hold the results of the last detect() run for other classes to read; they stay
 * null until detect() sets them.
 */
public class SoftwareDetect implements Detect {
    private final String TAG = LogUtils.getTag(SoftwareDetect.class);

    private final boolean DEBUG = false;

    /**
     * Package names of apps that may auto-start, as produced by getAutoBootThirdApps().
     */
    public List<String> mAutoBootPkg = null;

    private long mPkgSize;

    public List<ActivityManager.RunningAppProcessInfo> mRunningProcess = null;

    private PackageManager mPm = null;

    private ActivityManager mAm = null;

    /**
     * Static, so every instance shares it; both detect() and getThirdSecureSoft() overwrite it
     * with a fresh list of apps.
     */
    public static List<Result.AppInfo> mApp = null;

    public String updateVersion = null;

    /**
     * Maps each permission key to the integer passed to VivoPermissionInfo.getPermissionResult;
     * the key becomes the key of mPermsList.
     */
    private HashMap<String, Integer> perms = null;

    /**
     * Rebuilt by getVivoPermissionList(): permission key to the packages whose result for that
     * permission is 0.
     */
    private HashMap<String, ArrayList<String>> mPermsList = new HashMap<String, ArrayList<String>>();
    /**
     * Read once when the object is created; getAutoBootThirdApps() uses it to choose which rule
     * removes packages.
     */
    String romVersion =  SystemProperties.get("ro.vivo.os.version");

    /**
     * Packages that getAutoBootThirdApps() never reports.
     */
    public static String[] filterApps = {
            "com.vivo.sda",
            "com.vivo.doctor",
            "com.android.development",
            "com.vivo.assistance"
    };

    public List<String> mThirdSecureSoft = null;

    /**
     * getThirdSecureSoft() reports each of these packages that is installed as a non-system app,
     * in this order.
     */
    private String[] mFilter = { "com.qihoo360.mobilesafe",
            "com.qihoo360.mobilesafe.opti.powerctl", "com.qihoo360.mobilesafe.opti", "com.qihoo.antivirus",
            "com.tencent.qqpimsecure", "com.ijinshan.mguard", "com.ijinshan.kbatterydoctor", "com.ijinshan.duba","com.cleanmaster.security_cn","com.cleanmaster.mguard_cn",
            "cn.opda.a.phonoalbumshoushou", "net.hidroid.himanager", "com.anguanjia.safe",
            "cn.com.opda.android.clearmaster", "com.lbe.security", "com.lenovo.safecenter",
            "com.fractalist.MobileAcceleration", "com.mobileann.MobileAnn", "com.mobileann.MobileAnnforQQ",
            "com.wsandroid.suite", "com.nqmobile.antivirus20" ,"com.ludashi.benchmark","com.qihoo.appstore","com.wandoujia.phoenix2"
            ,"com.baidu.appsearch","com.tencent.android.qqdownloader","com.sogou.androidtool","com.ijinshan.ShouJiKong.AndroidDaemon","com.ijinshan.ShouJiKongService"
    };

    private String[] mobileToolFilte = {"com.qihoo.appstore","com.wandoujia.phoenix2","com.baidu.appsearch",
            "com.tencent.android.qqdownloader","com.sogou.androidtool","com.ijinshan.ShouJiKong.AndroidDaemon"
            };



    public List<Result.TimerInfo> mTimer = null;

    /**
     * Shared by queryPacakgeSize() and PkgSizeObserver to hand the size result from the binder
     * callback back to the waiting caller.
     */
    private Object mLock = new Object();

    public SoftwareDetect() {
        mPm = TestManager.getInstance().getPackageManager();
        mAm = TestManager.getInstance().getActivityManager();

        // The integers are passed unchanged to getPermissionResult; their meaning is defined by
        // the permission service.
        perms = new HashMap<String, Integer>();
        perms.put("call_phone", 2);
        perms.put("send_sms", 0);
        perms.put("send_mms", 1);
        perms.put("monitor_call", 3);
        perms.put("read_contacts", 8);
        perms.put("read_calllogs", 10);
        perms.put("read_sms", 4);
        perms.put("read_mms", 6);
        perms.put("write_contacts", 9);
        perms.put("write_calllogs", 11);
        perms.put("write_sms", 5);
        perms.put("write_mms", 7);
        perms.put("access_location", 12);
        perms.put("access_phoneid", 13);
        perms.put("camera_image", 14);
        perms.put("camera_video", 15);
        perms.put("record_audio", 16);
    }

    private Handler mHandler = null;

    @Override
    public void detect() {
        LogUtils.d(TAG, "Software detect");
        // mHandler is only set by the Handler constructor, so detect() needs an instance built
        // with a callback.
        mHandler.sendEmptyMessage(Constant.SCAN_SOFTWARE);

        SharedPreferences sp = TestManager.getInstance().getContext().getSharedPreferences("scan", 0);
        SharedPreferences.Editor editor = sp.edit();

        // Holds one fifth of the last scan's duration in milliseconds; with no stored value the
        // progress period falls back to 500.
        long time = sp.getLong("soft_time", 0);

        Progress progress = new Progress();
        progress.start = 95;
        progress.end = 90;
        progress.period = time > 0 ? time : 500;
        Message msg = mHandler.obtainMessage(Constant.SCAN_PROGRESS_START, progress);
        mHandler.sendMessage(msg);

        long start = System.currentTimeMillis();

        // The collection steps run one after another on the calling thread, and the progress stop
        // message is only sent once all of them return.
        mApp = getAllThirdApps();
        mAutoBootPkg = getAutoBootThirdApps();
        mRunningProcess = getRunningAppProcessInfos();
        mThirdSecureSoft = getThirdSecureSoft();
        getPermissionsList();
        mTimer = getTimerInfo();
        // The update query only runs when a network is connected, so updateVersion keeps its
        // earlier value, or null, when offline.
        if (NetworkUtils.isNetworkConnected(TestManager.getInstance().getContext())) {
            checkSysUpdate();
        }
        mHandler.sendEmptyMessage(Constant.SCAN_PROGRESS_STOP);

        long end = System.currentTimeMillis();
        end = end - start;

        // Example: a scan that took 2500 ms stores 500, which becomes progress.period on the next
        // run.
        editor.putLong("soft_time", end / 5);
        editor.commit();
    }

    @Override
    public void dump() {

    }

    public SoftwareDetect(Handler callback) {
        this();
        mHandler = callback;
    }

    /**
     * Maps the query result to updateVersion. A null buffer, including one left by an exception
     * from the query, becomes "e". The values "n" (logged as latest version) and "e" (logged as
     * server error) are kept as they are. Anything else is parsed as JSON for its version, and a
     * null parse gives "unknown".
     */
    public String checkSysUpdate() {
        String buffer = null;
        LogUtils.d(TAG, "go to checkSysUpdate");
        try {
            buffer = HttpSysUpdater.query(TestManager.getInstance().getContext());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "e is " + e.toString());
        }
        LogUtils.d(TAG, "checkSysUpdate buffer is " + buffer);
        if (null == buffer) {
            LogUtils.d(TAG, "mResp == null");
            updateVersion = "e";
        } else if ("n".equals(buffer)) {
            LogUtils.d(TAG, "It is the latest system version...");
            updateVersion = buffer;
        } else if ("e".equals(buffer)) {
            LogUtils.d(TAG, "server error");
            updateVersion = buffer;
        } else {

            try {
                // parseJSONObject runs twice on the same buffer, once for the null test and once
                // to read the version. If it throws JSONException, updateVersion keeps the value
                // it had before this call.
                if (HttpSysUpdater.parseJSONObject(buffer) == null) {
                    updateVersion = "unknown";
                    LogUtils.d(TAG, "unknown updateVersion is " + updateVersion);
                } else {
                    updateVersion = HttpSysUpdater.parseJSONObject(buffer).getVersion();
                    LogUtils.d(TAG, "msg : " + updateVersion);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return updateVersion;

    }

    /**
     * Apps without FLAG_SYSTEM get a label, a version ("N/A" when versionName is null) and a size
     * in MB. A package that disappears between listing and lookup is logged and left out.
     */
    private List<Result.AppInfo> getAllThirdApps() {
        List<ApplicationInfo> installedPkg = mPm.getInstalledApplications(0);
        ArrayList<Result.AppInfo> appList = new ArrayList<Result.AppInfo>();

        for (ApplicationInfo app : installedPkg) {
            // 去除系统应用
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                Result.AppInfo item = new Result.AppInfo();
                String pkgName = app.packageName;
                item.pkgName = pkgName;
                try {
                    PackageInfo pkgInfo = mPm.getPackageInfo(pkgName, 0);

                    if (null != pkgInfo.applicationInfo) {
                        item.label = pkgInfo.applicationInfo.loadLabel(mPm).toString();
                        item.version = (null == pkgInfo.versionName) ? "N/A" : pkgInfo.versionName;
// then get the package size info
                        item.size = (float) (Math.round((queryPacakgeSize(pkgName) / 1024f / 1024f) * 100) * 0.01);
                    }
                    // An item is still added when applicationInfo is null, with only pkgName set.
                    appList.add(item);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }

        return appList;
    }
    /**
     * Every non-filtered third-party app that declares at least one receiver is added first.
     * Packages to drop go into tmp and are removed at the end, so the rule picked by ROM and OS
     * version only decides removal. isExist is true when the provider row's currentstate is "0".
     */
    public ArrayList<String> getAutoBootThirdApps() {
        final List<ApplicationInfo> thirdAppsList = getInstalledThirdApps();
        LogUtils.i(TAG, "thirdAppsList size is : " + thirdAppsList.size());

        ArrayList<String> bootStartAppsInfoList =  new ArrayList<String>() ;
        ApplicationInfo appInfo;
        ArrayList<String> tmp = new ArrayList<String>();

        if (thirdAppsList != null && thirdAppsList.size() > 0) {

            for (ApplicationInfo app : thirdAppsList) {
                appInfo = app;
                String packageName = appInfo.packageName;

                if(!Arrays.asList(filterApps).contains(packageName)) {
                    boolean hasReceiver = getPackageInfoReceiver(packageName);
                    if (hasReceiver) {
                        bootStartAppsInfoList.add(appInfo.packageName);

                        boolean isExist = queryFromForbidAppsListByPkgName(appInfo.packageName);
                        LogUtils.i(TAG, "pkg name is : " + appInfo.packageName + " ; is exist : " + isExist);
                        LogUtils.i(TAG, "rom version is : " + SystemProperties.get("ro.vivo.rom.version"));

                        // On rom_1.0 an app is dropped when isExist is true; the continue stops
                        // the OS-version rules from also running.
                        if(SystemProperties.get("ro.vivo.rom.version").equals("rom_1.0")) {
                            if(isExist) {
                                tmp.add(appInfo.packageName);
                            }
                            continue;
                        }
                        LogUtils.d(TAG,"romVersion is " + romVersion + " isExist " + isExist);

                        if(romVersion != null) {
                            // An OS version that starts with "OS" or is empty drops apps with
                            // isExist true. Any other value is parsed as a float, and both the >=
                            // 2.5 branch and the < 2.5 branch drop apps with isExist false.
                            if (romVersion.startsWith("OS") || romVersion.equals("")) {
                                if (isExist) {
                                    tmp.add(appInfo.packageName);
                                }
                                continue;
                            } else {
                                if (Float.parseFloat(SystemProperties.get("ro.vivo.os.version")) >= 2.5) {
                                    LogUtils.d(TAG,"SystemProperties.get(ro.vivo.os.version) >= 2.5 isExist " + isExist);
                                    if (!isExist) {
                                        tmp.add(appInfo.packageName);
                                    }
                                    continue;
                                } else {

                                    LogUtils.d(TAG,"SystemProperties.get(ro.vivo.os.version) < 2.5 + isExist " + isExist);
                                    if (!isExist) {
                                        tmp.add(appInfo.packageName);
                                    }
                                    continue;
                                }
                            }
                        }
                    }
                }
            }
        }
        // removeAll deletes every occurrence of each package collected in tmp.
        bootStartAppsInfoList.removeAll(tmp);
        Utils.deleteAllSame(bootStartAppsInfoList);
        return bootStartAppsInfoList;
    }

    /**
     * Asks the package manager for the receivers declared in the manifest. An unknown package
     * counts as having none.
     */
    private boolean getPackageInfoReceiver(String appPkgName) {
        boolean hasReceivers = false;
        try {
            PackageInfo pi = mPm.getPackageInfo(appPkgName,PackageManager.GET_RECEIVERS);
            if (null != pi && null != pi.receivers && pi.receivers.length > 0) {
                hasReceivers = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return hasReceivers;
    }


    /**
     * Same FLAG_SYSTEM filter as getAllThirdApps(), but it returns the raw ApplicationInfo
     * objects. A null list from the package manager gives an empty list.
     */
    public List<ApplicationInfo> getInstalledThirdApps() {

        List<ApplicationInfo> installedAllAppList = mPm.getInstalledApplications(0);
        List<ApplicationInfo> installThirdAppList;

        if (installedAllAppList == null) {
            installThirdAppList = new ArrayList<ApplicationInfo>();
        } else {
            installThirdAppList = new ArrayList<ApplicationInfo>();
            for (ApplicationInfo appInfo : installedAllAppList) {

                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    installThirdAppList.add(appInfo);
                }

            }
        }

        return installThirdAppList;
    }
    /**
     * Removes entries from the returned list in place. Each removal steps i back and refreshes
     * size, so the element that slides into slot i is checked too. The process name is looked up
     * as a package name. If that lookup fails, the entry skips the system checks and only the
     * importance test decides.
     */
    private List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfos() {
        List<ActivityManager.RunningAppProcessInfo> list = mAm.getRunningAppProcesses();
        int size = list.size();

        for (int i = 0; i < size; i++) {
            ActivityManager.RunningAppProcessInfo proc = list.get(i);
            try {
                ApplicationInfo app = mPm.getApplicationInfo(proc.processName, 0);
                // This compares the whole flags value with FLAG_PERSISTENT, so it matches only
                // when that is the sole flag set; other system apps are caught by the FLAG_SYSTEM
                // test below.
                if (app.flags == ApplicationInfo.FLAG_PERSISTENT) {
                    list.remove(proc);
                    size = list.size();
                    i--;
                    continue;
                }
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    list.remove(proc);
                    size = list.size();
                    i--;
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // keep only the background processes
            if (proc.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                list.remove(proc);
                size = list.size();
                i--;
                continue;
            }
        }

        return list;
    }

    /**
     * Calls getPackageSizeInfo through reflection and blocks until PkgSizeObserver reports. The
     * invoke happens while mLock is held, and the callback also needs mLock. So its notifyAll can
     * only run after wait() has released the lock, and the notification cannot be missed. Any
     * reflection failure is logged and the method returns 0.
     */
    public long queryPacakgeSize(String pkgName) {
        long size = 0;
        if (null != pkgName) {
            try {
                Method getPackageSizeInfo = mPm.getClass().getDeclaredMethod(
                        "getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
                PkgSizeObserver observer = new PkgSizeObserver();
                synchronized (mLock) {
                    getPackageSizeInfo.invoke(mPm, pkgName, 0, observer);
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        LogUtils.d(TAG, "lock exception ");
                    }
                    // Read after wait() returns, still under mLock, so the value is the one the
                    // callback wrote.
                    size = observer.totalsize;
                }
            } catch (Exception ex) {
                LogUtils.e(TAG, "NoSuchMethodException");
                ex.printStackTrace();
            }
        }
        return size;
    }

    /**
     * An inner class, so it synchronizes on and notifies the enclosing instance's mLock.
     */
    private class PkgSizeObserver extends IPackageStatsObserver.Stub {
        public long cachesize;
        public long datasize;
        public long codesize;
        public long totalsize;
        /***
         * 回调函数，
         * @param pStatus ,返回数据封装在PackageStats对象中
         * @param succeeded 代表回调成功
         */
        @Override
        public void onGetStatsCompleted(PackageStats pStatus, boolean succeeded)
                throws RemoteException {
            synchronized (mLock) {
                cachesize = pStatus.cacheSize; //缓存大小
                datasize = pStatus.dataSize;
                codesize = pStatus.codeSize;
                // The total is cache plus data plus code bytes; the succeeded flag is not checked.
                totalsize = cachesize + datasize + codesize;
                mLock.notifyAll();
            }
        }
    }

    /**
     * Refreshes mPermsList as a side effect and returns that same map, not a copy.
     */
    public HashMap<String, ArrayList<String>> getPermissionsList() {
        getVivoPermissionList();
        return mPermsList;
    }

    /**
     * Read specific{@link VivoPermissionInfo}.
     *
     * @return Trusted App({@link VivoPermissionInfo}) and Monitor
     *         App({@link VivoPermissionInfo})
     */
    private List<VivoPermissionInfo> getVivoPermissionList() {
        // The permission manager is loaded by reflection. getVPM is static, so the class object
        // passed as the receiver is ignored. The trusted and monitor lists are merged before each
        // permission is checked.
        List<VivoPermissionInfo> list = new ArrayList<VivoPermissionInfo>();

        try {
            @SuppressWarnings( {})
            Class VPMClass = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
            @SuppressWarnings( {})
            Method getVPM = VPMClass.getDeclaredMethod("getVPM", new Class<?>[] {
                Context.class
            });
            Object vpm = getVPM.invoke(VPMClass, TestManager.getInstance().getContext());
            Method getTrustedAppList = VPMClass.getDeclaredMethod("getTrustedAppList");
            Method getMonitorAppList = VPMClass.getDeclaredMethod("getMonitorAppList");
            final List<VivoPermissionInfo> trustedList = (List<VivoPermissionInfo>) getTrustedAppList
                    .invoke(vpm);
            final List<VivoPermissionInfo> monitorList = (List<VivoPermissionInfo>) getMonitorAppList
                    .invoke(vpm);
            list.addAll(trustedList);
            list.addAll(monitorList);

            // The map is cleared only after both lists are fetched. A reflection error before this
            // point leaves the earlier results in place.
            mPermsList.clear();
            Iterator<Map.Entry<String, Integer>> iter = perms.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Integer> entry = iter.next();
                ArrayList<String> pkg = new ArrayList<String>();
                for (VivoPermissionInfo permissionInfo : list) {
                    // A package appears under a key only when its result for that key's index is
                    // 0. Every key gets a list, empty if no package matches.
                    if (permissionInfo.getPermissionResult(entry.getValue()) == 0) {
                        pkg.add(permissionInfo.getPackageName());
                    }
                }
                mPermsList.put(entry.getKey(), pkg);
            }

        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            LogUtils.e(TAG, "getVivoPermissionList reflect error");
        }

        return list;
    }

    /**
     * Looks up one package in the permission provider's background start-up table. It returns true
     * only when the first matching row's column 4 (currentstate) is the string "0". Exceptions,
     * such as a cursor with no rows, are logged and give false. The cursor is closed in finally on
     * every path.
     */
    public boolean queryFromForbidAppsListByPkgName (String pkgName) {
        boolean isExist = false;
        Uri CONTENT_URI = Uri.parse("content://com.vivo.permissionmanager.provider.permission/bg_start_up_apps");

        ContentResolver resolver = TestManager.getInstance().getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CONTENT_URI, new String[]{"_id","pkgname","pkguid","setbyuser","currentstate"}, "pkgname=?", new String[]{pkgName}, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null ) {
                if("0".equals(cursor.getString(4))) {
                    isExist = true;
                } else {
                    isExist = false;
                }
            } else {
                isExist = false;
                LogUtils.i(TAG," data item is not exist !!!! ");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * Rebuilds the shared mApp list and retries once if it comes back empty. Matches come out in
     * mFilter order, one entry for each matching app.
     */
    public List<String> getThirdSecureSoft() {
        List<String> list = new ArrayList<String>();
        mApp = getAllThirdApps();
        if (mApp.size() == 0) {
            mApp = getAllThirdApps();
        }
        for (String item : mFilter) {
            for (Result.AppInfo appInfo : mApp) {
                if (item.equals(appInfo.pkgName)) {
                    list.add(appInfo.pkgName);
                }
            }
        }
        return  list;
    }

    private List<Result.TimerInfo> getTimerInfo() {
        ArrayList<Result.TimerInfo> list = new ArrayList<Result.TimerInfo>();

        return list;
    }

    private List<ActivityManager.RecentTaskInfo> getRecentTasks() {
        // Asks for all recent tasks, including excluded ones, and removes through the iterator to
        // avoid a ConcurrentModificationException. Tasks whose base intent text contains the given
        // launcher package are dropped.
        List<ActivityManager.RecentTaskInfo> list = mAm.getRecentTasks(Integer.MAX_VALUE,
                ActivityManager.RECENT_WITH_EXCLUDED);
        Iterator<ActivityManager.RecentTaskInfo> taskIter = list.iterator();
        while (taskIter.hasNext()) {
            ActivityManager.RecentTaskInfo task = taskIter.next();
            if (task.baseIntent.toString().contains("com.evmerel.launcher2")) {
                taskIter.remove();
            }
        }
        return list;
    }
}
