/*
 * Builds a ranking of the five apps with the most mobile traffic since the start of the current
 * monthly cycle. dataUsageRanking opens a session on the netstats service, sets the window from
 * DateCalculate's cycle start to now, gathers the installed-app uids used as a filter, and works
 * out which SIM slots to query. loadNextData, loadData and loadFinished then form a synchronous
 * state machine over mLoadType that queries SIM (or SIM1, then SIM2) and finally Wi-Fi, keeping
 * each result in its own field. networkStatsChange merges those results per app into AppItems,
 * sorts them and fills mDataUsage, which getDataUsage returns.
 */
package com.vivo.datausage;

import android.content.Context;
import android.content.Loader;
import android.content.pm.ApplicationInfo;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.collect.Lists;
import com.vivo.result.Result;
import com.vivo.sda.utils.LogUtils;
import com.vivo.tel.common.TSimInfo;
import com.vivo.tel.common.TelManager;
import com.vivo.telphony.VivoSimCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Collects this month's per-app traffic for the SIM cards and Wi-Fi and
 * ranks the apps by mobile data usage.
 */
public class DataUsageRanking {
    private static String TAG = "DataUsageRanking";
    /**
     * Uids accepted by addBytes: the uid of every installed app plus 0, -4 and -5; stats entries
     * whose raw uid is not in this set are dropped.
     */
    private HashSet<Integer> mAllUids = new HashSet<Integer>();
    /**
     * Result of the SIM_LOAD or SIM1_LOAD query; null when that source was not queried or the
     * query failed, which networkStatsChange treats as having no entries.
     */
    private NetworkStats mSimNetworkStat = null;
    private NetworkStats mSim2NetworkStat = null;
    private NetworkStats mWifiNetworkStat = null;
    private INetworkStatsService mStatsService;
    private INetworkStatsSession mStatsSession;
    private long mStartTime;
    private long mEndTime;
    private long enterTime;
    private long currentTime;
    public static final int GEMINI_SIM_1 = 0;
    public static final int GEMINI_SIM_2 = 1;

    /**
     * Current step of the load chain; loadFinished uses it to pick which stats field receives a
     * result, and loadNextData uses it to pick the next step.
     */
    private LOAD_TYPE mLoadType;
    /**
     * Template for the query in progress, set by loadData(LOAD_TYPE) just before loadInBackground
     * reads it.
     */
    private NetworkTemplate mTemplate;
    String platform = SystemProperties.get("ro.build.version.release");
    final int version = Build.VERSION.SDK_INT;
    /**
     * Build property value for oem version. It's value could be OS x.x.
     */
    String romVersion = SystemProperties.get("ro.vivo.os.version");
    /**
     * Multi-SIM flag used on release 5 or SDK 21 and later; older builds use the other multi-SIM
     * check in updateSimStatus and loadNextData.
     */
    public boolean BBK_GEMINI_SUPPORT = TelManager.getDefault().isMulSimCard();
    private boolean mHaveSim = false;
    private boolean mHaveSim1 = false;
    private boolean mHaveSim2 = false;
    private List<SimInfo> mSimList;

    private static final int DISMISS_LOADING_MSG = 1;
    private static final int LOADER_SUMMARY = 3;
    private static final int LOADER_DATA_MSG = 10;

    /**
     * Sim ids for slots 0 and 1, passed with that slot's subscriber id when the SIM1 and SIM2
     * templates are built.
     */
    private long mSimId1 = 0;
    private long mSimId2 = 0;
    /**
     * The flag to determine the service is bound.
     */
    private boolean mBinded;

    private final UidDetailProvider mProvider;

    private List<Result.RankingInfo> mDataUsage = new ArrayList<Result.RankingInfo>();
    private Context mContext;
    private ArrayList<AppItem> mItems = Lists.newArrayList();
    /**
     * Sum of mobile bytes over all accepted entries from the SIM queries; Wi-Fi bytes are not
     * counted.
     */
    private long mAllTotal;

    public DataUsageRanking(Context context) {
        mContext = context;
        // The SIM cache and telephony config are set up when the OS version property starts with
        // "OS" or parses as a number below 2.5; a value that has no such prefix and is not numeric
        // makes parseFloat throw NumberFormatException out of the constructor.
        if (romVersion != null && romVersion.startsWith("OS")) {
            SIMInfoCache.initCache(mContext);
            TelephonyConfig.getInstance().init(mContext);
        } else if (romVersion != null
                && Float.parseFloat(romVersion) < 2.5) {
            SIMInfoCache.initCache(mContext);
            TelephonyConfig.getInstance().init(mContext);
        }
        mProvider = new UidDetailProvider(mContext);
    }

    /**
     * Data usage Ranking
     */

    public void dataUsageRanking() {
        // Clearing first makes each call replace the previous ranking rather than append to it.
        mDataUsage.clear();
        mStatsService = INetworkStatsService.Stub
                .asInterface(ServiceManager.getService("netstats"));
        try {
            // A failed openSession is rethrown unchecked, so nothing after it runs and no session
            // is left to close.
            mStatsSession = mStatsService.openSession();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }

        currentTime = System.currentTimeMillis();
        mStartTime = DateCalculate.computeMonthBeginTime(currentTime);
        mEndTime = currentTime;

        getUids();

        // This platform test must match the one in loadNextData, because the SIM flags set here
        // are read there under the same choice of multi-SIM check.
        if (platform.startsWith("5") || version >= 21) {
            updateSimStatusForAndroid51();
        } else {
            updateSimStatus();
        }

        // When less than a second has passed since enterTime, the refresh is skipped; otherwise
        // forceUpdate asks the service to bring its stats up to date before the queries, and a
        // failure is only logged, so loading still goes ahead.
        if (currentTime - enterTime < 1000) {
            mBinded = true;
        } else {
            try {
                LogUtils.d(TAG, "is sleep ");
                mStatsService.forceUpdate();
                mBinded = true;
            } catch (Exception e) {
                LogUtils.e(TAG, "Exception happened: " + e);
            }
        }
        try {
            // loadData runs the whole query chain and builds the ranking before it returns, so the
            // session can be closed right after; finally closes it even when a step throws, and
            // nulling it makes any later loadInBackground return null.
            loadData();
        } finally {
            try {
                mStatsSession.close();
            } catch (RemoteException e) {
                LogUtils.e(TAG, "Exception happened: " + e);
            }
            mStatsSession = null;
        }
    }

    /**
     * Rebuilds the uid filter. If the package query throws, the exception is printed and the set
     * stays without app uids, so addBytes then drops their entries.
     */
    private void getUids() {
        mAllUids.clear();
        try {
            String uisStr = "";
            List<ApplicationInfo> installed = mContext.getPackageManager()
                    .getInstalledApplications(0);
            for (ApplicationInfo apinfo : installed) {
                mAllUids.add(apinfo.uid);
            }
            mAllUids.add(0);
            // removed and tethering uids
            mAllUids.add(-4);
            mAllUids.add(-5);
            LogUtils.d(TAG, "UID_REMOVED, UID_TETHERING  -4,-5");
            for (Integer uid : mAllUids) {
                uisStr = uisStr + uid + ",";
            }

            LogUtils.d(TAG, "getUids uisStr:" + uisStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used on builds before SDK 21 whose release does not start with "5". On multi-SIM devices
     * each inserted SIM marks its slot present and records its sim id; the flags are reset first
     * but the ids are not, so an empty slot keeps its old id yet is skipped because its flag is
     * false. On single-SIM devices any inserted SIM sets mHaveSim, and both slot ids go to 0.
     */
    private void updateSimStatus() {
        SIMInfoCache simInfoCache = SIMInfoCache.getInstance();
        mSimList = simInfoCache.getInsertedSIMList();
        Boolean mulSimCard = Boolean.valueOf(VivoSimCard.isMulSimCard());
        if (VivoSimCard.isMulSimCard()) {
            mHaveSim1 = false;
            mHaveSim2 = false;
            mHaveSim = false;

            for (SimInfo info : mSimList) {
                LogUtils.d(TAG, "sim info slot: " + info.mSlot + " display name : "
                        + info.mDisplayName + " sim id " + info.mSimId);
                if (info.mSlot == GEMINI_SIM_1) {
                    mHaveSim1 = true;
                    mSimId1 = info.mSimId;
                } else if (info.mSlot == GEMINI_SIM_2) {
                    mHaveSim2 = true;
                    mSimId2 = info.mSimId;
                }
            }
        } else {
            if (mSimList.size() > 0) {
                mHaveSim = true;
            }
            mHaveSim1 = false;
            mHaveSim2 = false;
            mSimId1 = 0;
            mSimId2 = 0;
        }

        LogUtils.d(TAG, "updateSimStatus mHaveSim:" + mHaveSim
                + " mHaveSim1:" + mHaveSim1 + " mHaveSim2:"
                + mHaveSim2);
    }

    /**
     * Resets every flag and id, then counts a slot only when it has SIM info and its radio is on.
     * In airplane mode no SIM counts, so only Wi-Fi is queried; without multi-SIM support only
     * slot 0 is checked, and it sets mHaveSim rather than mHaveSim1.
     */
    private void updateSimStatusForAndroid51() {
        TSimInfo siminfo1 = TelManager.getDefault().getSIMInfoBySlot(mContext,
                GEMINI_SIM_1);
        TSimInfo siminfo2 = TelManager.getDefault().getSIMInfoBySlot(mContext,
                GEMINI_SIM_2);

        mHaveSim1 = false;
        mHaveSim2 = false;
        mHaveSim = false;
        mSimId1 = 0;
        mSimId2 = 0;

        if (BBK_GEMINI_SUPPORT
                && !NetworkTelephony.isOnAirplaneMode(mContext)) {
            if (siminfo1 != null
                    && TelManager.getDefault().isRadioOn(GEMINI_SIM_1)) {
                mHaveSim1 = true;
                mSimId1 = siminfo1.mSimId;
            }
            if (siminfo2 != null
                    && TelManager.getDefault().isRadioOn(GEMINI_SIM_2)) {
                mHaveSim2 = true;
                mSimId2 = siminfo2.mSimId;
            }
        } else {
            if (!NetworkTelephony.isOnAirplaneMode(mContext) && siminfo1 != null
                    && TelManager.getDefault().isRadioOn(GEMINI_SIM_1)) {
                mHaveSim = true;
            }
        }

    }

    private void updateSimStatusForAndroid5() {
        TSimInfo siminfo1 = TelManager.getDefault().getSIMInfoBySlot(mContext,
                GEMINI_SIM_1);
        TSimInfo siminfo2 = TelManager.getDefault().getSIMInfoBySlot(mContext,
                GEMINI_SIM_2);

        if (BBK_GEMINI_SUPPORT) {
            mHaveSim1 = false;
            mHaveSim2 = false;
            mHaveSim = false;
            if (siminfo1 != null) {
                mHaveSim1 = true;
                mSimId1 = siminfo1.mSimId;
            }
            if (siminfo2 != null) {
                mHaveSim2 = true;
                mSimId2 = siminfo2.mSimId;
            }
        } else {
            if (siminfo1 != null) {
                mHaveSim = true;
            }
            mHaveSim1 = false;
            mHaveSim2 = false;
            mSimId1 = 0;
            mSimId2 = 0;
        }

        LogUtils.d(TAG, "updateSimStatus mHaveSim:" + mHaveSim
                + " mHaveSim1:" + mHaveSim1 + " mHaveSim2:"
                + mHaveSim2);

    }

    /**
     * Nulling the three results makes a source that is not queried in this run contribute nothing,
     * instead of the previous run's data; UNLOAD makes loadNextData choose the first source.
     */
    private void loadData() {
        mLoadType = LOAD_TYPE.UNLOAD;
        mSimNetworkStat = null;
        mSim2NetworkStat = null;
        mWifiNetworkStat = null;
        LogUtils.d(TAG, "loadData mStartTime:" + mStartTime + " mEndTime:" + mEndTime);
        loadNextData();
    }

    /**
     * SIM1 and SIM2 build mobile templates from the subscriber id of slot 0 or 1 plus that slot's
     * sim id, SIM_LOAD from the active subscriber id, and WIFI_LOAD matches every Wi-Fi network.
     * UNLOAD and LOAD_DONE throw, but loadNextData never passes them.
     */
    private void loadData(LOAD_TYPE type) {
        LogUtils.d(TAG, "loadData type:" + type);
        mLoadType = type;
        if (type == LOAD_TYPE.SIM1_LOAD) {
            mTemplate = NetworkTelephony.buildTemplateMobileAll(
                    NetworkTelephony.getSubscriberId(mContext, 0), mSimId1);
        } else if (type == LOAD_TYPE.SIM2_LOAD) {
            mTemplate = NetworkTelephony.buildTemplateMobileAll(
                    NetworkTelephony.getSubscriberId(mContext, 1), mSimId2);
        } else if (type == LOAD_TYPE.SIM_LOAD) {
            mTemplate = NetworkTemplate.buildTemplateMobileAll(NetworkTelephony
                    .getActiveSubscriberId(mContext));
        } else if (type == LOAD_TYPE.WIFI_LOAD) {
            mTemplate = NetworkTemplate.buildTemplateWifiWildcard();
        } else {
            throw new IllegalStateException("unknown connectionType: " + type);
        }
        // The loader object is only handed to loadFinished; the query itself runs here on the
        // calling thread through loadInBackground, and loadFinished calls loadNextData again, so
        // one pass recurses through at most three queries before loadDataDone.
        SummaryForAllUidLoader sfal = new SummaryForAllUidLoader(mContext, mStatsSession, 
                SummaryForAllUidLoader.buildArgs(mTemplate, mStartTime, mEndTime));
        loadFinished(sfal,loadInBackground());
    }

    /**
     * Queries the per-uid summary for the current template and time range.
     */

    public NetworkStats loadInBackground() {
        final NetworkTemplate template = mTemplate;
        final long start = mStartTime;
        final long end = mEndTime;
        LogUtils.d(TAG, "loadInBackground start:" + start + " end:" + end);
        try {
            // Returns null when there is no open session or no template, and also swallows any
            // exception from the query, so a failed source simply ends up with null stats while
            // the chain continues.
            return (mStatsSession != null && template != null) ?
                    mStatsSession.getSummaryForAllUid(template, start, end, false) : null;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Stores the loaded stats for the current load type and continues with
     * the next one.
     */
    public void loadFinished(Loader<NetworkStats> loader, NetworkStats data) {
        LogUtils.d(TAG, "SummaryForAllUidLoader finished");
        // SIM_LOAD and SIM1_LOAD share mSimNetworkStat because loadNextData runs only one of them
        // in a pass. The loader argument is not read.
        switch (mLoadType) {
            case SIM_LOAD:
            case SIM1_LOAD:
                mSimNetworkStat = data;
                break;
            case SIM2_LOAD:
                mSim2NetworkStat = data;
                break;
            case WIFI_LOAD:
                mWifiNetworkStat = data;
                break;
        }
        loadNextData();

    }

    /**
     * Multi-SIM passes go SIM1 if present, then SIM2 if present, then Wi-Fi; single-SIM passes go
     * SIM_LOAD if present, then Wi-Fi. For example, with only slot 1 filled, UNLOAD gives
     * SIM2_LOAD, SIM2_LOAD gives WIFI_LOAD, and after Wi-Fi the state becomes LOAD_DONE and the
     * ranking is built. Wi-Fi is queried in every pass, with or without a SIM.
     */
    private void loadNextData() {
        LogUtils.d(TAG, "loadNextData mLoadType:" + mLoadType);
        LOAD_TYPE type = LOAD_TYPE.UNLOAD;
        switch (mLoadType) {
            case UNLOAD:
                boolean mulSimCard = platform.startsWith("5")
                        || version >= 21 ? BBK_GEMINI_SUPPORT : VivoSimCard
                        .isMulSimCard();
                if (mulSimCard) {
                    if (mHaveSim1)
                        type = LOAD_TYPE.SIM1_LOAD;
                    else if (mHaveSim2)
                        type = LOAD_TYPE.SIM2_LOAD;
                    else
                        type = LOAD_TYPE.WIFI_LOAD;
                } else {
                    if (mHaveSim)
                        type = LOAD_TYPE.SIM_LOAD;
                    else
                        type = LOAD_TYPE.WIFI_LOAD;
                }
                break;
            case SIM_LOAD:
                type = LOAD_TYPE.WIFI_LOAD;
                break;
            case SIM1_LOAD:
                if (mHaveSim2)
                    type = LOAD_TYPE.SIM2_LOAD;
                else
                    type = LOAD_TYPE.WIFI_LOAD;
                break;
            case SIM2_LOAD:
                type = LOAD_TYPE.WIFI_LOAD;
                break;
            case WIFI_LOAD:
            case LOAD_DONE:
                mLoadType = LOAD_TYPE.LOAD_DONE;
                loadDataDone();
                return;
        }
        LogUtils.d(TAG, "loadNextData type:" + type);
        loadData(type);
    }

    /**
     * Load data completed. Next to do is building the ranking.
     */
    private void loadDataDone() {
        LogUtils.d(TAG, "loadDataDone");

        networkStatsChange();
    }

    /**
     * SIM, SIM2 and Wi-Fi results are added in that order into one knownUids map, so an app seen
     * in several sources keeps a single AppItem with its mobile and Wi-Fi totals combined. A null
     * result counts as size 0, so addBytes never reads it.
     */
    public void networkStatsChange() {
        mItems.clear();
        SparseArray<AppItem> knownUids = new SparseArray<AppItem>();
        int sizeSim = 0;
        int sizeSim2 = 0;
        int sizeWifi = 0;
        mAllTotal = 0;
        if (mSimNetworkStat != null) {
            sizeSim = mSimNetworkStat.size();
        }

        LogUtils.d(TAG, "networkStatsChange add SIM data -------------------------");
        knownUids = addBytes(mSimNetworkStat, knownUids, sizeSim, false);

        if (mSim2NetworkStat != null) {
            sizeSim2 = mSim2NetworkStat.size();
        }
        LogUtils.d(TAG, "networkStatsChange add SIM2 data -------------------------");
        knownUids = addBytes(mSim2NetworkStat, knownUids, sizeSim2, false);

        if (mWifiNetworkStat != null) {
            sizeWifi = mWifiNetworkStat.size();
        }
        LogUtils.d(TAG, "networkStatsChange add WIFI data -------------------------");
        knownUids = addBytes(mWifiNetworkStat, knownUids, sizeWifi, true);

        LogUtils.d(TAG, "networkStatsChange mAllTotal:" + mAllTotal);
        // AppItem.compareTo orders by mobile bytes descending and breaks ties by Wi-Fi bytes
        // descending, so the heaviest mobile users come first.
        Collections.sort(mItems);
        int index = 0;
        for (AppItem item : mItems) {
            // Every item is reformatted and logged, including those past the fifth; only the first
            // five get a ranking entry.
            item.mobileData = DataFormatter.formatValue(item.mobileData);
            LogUtils.d(TAG, "formatTest appId:" + item.appId + " mobileData:" + item.mobileData);
            if (index >= 5) {
                continue;
            }
            cachedDetail = mProvider.getUidDetail(item.appId, true);
            Result.RankingInfo rankingInfo = new Result.RankingInfo();
            if (item.mobileData != 0) {
                // Values above 1048576 are shown in MB with one decimal, for example 3145728 gives
                // "3.0MB"; smaller non-zero values are shown in KB, for example 512000 gives
                // "500.0KB" and exactly 1048576 gives "1024.0KB". String.format uses the default
                // locale, so the decimal separator follows it.
                if (item.mobileData > 1048576L) {
                    rankingInfo.name = cachedDetail.label.toString();
                    rankingInfo.level = String.format("%.1f", 1.0f * item.mobileData/1048576.0f) + "MB";
                    mDataUsage.add(rankingInfo);
                } else {
                    rankingInfo.name = cachedDetail.label.toString();
                    rankingInfo.level = String.format("%.1f", 1.0f * item.mobileData/1024.0f) + "KB";
                    mDataUsage.add(rankingInfo);
                }
            } else {
                // An app among the top five with no mobile bytes, placed there only by Wi-Fi
                // bytes, gets "*" as its level.
                rankingInfo.name = cachedDetail.label.toString();
                rankingInfo.level = "*";
                mDataUsage.add(rankingInfo);
            }
            
            index += 1;
        }
    }
    
    /**
     * Adds one source's entries into the given map and into mItems, and returns the same map.
     * stats may be null only when size is 0.
     */
    private SparseArray<AppItem> addBytes(NetworkStats stats, SparseArray<AppItem> uids, int size,
            boolean isWifi) {
        NetworkStats.Entry entry = null;
        SparseArray<AppItem> knownUids = uids;
        LogUtils.d(TAG, "addBytes size:" + size
                + " isWifi:" + isWifi);
        for (int i = 0; i < size; i++) {
            // getValues refills the single entry object on each pass instead of allocating a new
            // one.
            entry = stats.getValues(i, entry);
            long totalBytes = entry.rxBytes + entry.txBytes;
            // App uids are grouped under AppHandle.getAppId and other uids under the raw uid,
            // while the filter below still checks the raw uid.
            boolean isApp = AppHandle.isApp(entry.uid);
            int appId;
            if (isApp) {
                appId = AppHandle.getAppId(entry.uid);
            } else {
                appId = entry.uid;
            }
            if (mAllUids.contains(entry.uid) == false) {
                LogUtils.d(TAG, "addBytes error uid:" + entry.uid + " totalBytes:" + totalBytes);
                continue;
            }
            // -5 is the tethering uid
            if (isApp == false && appId != -5) {
                // Among non-app uids other than -5, only SYSTEM_UID and 0 are kept, and both are
                // merged into one item under SYSTEM_UID; any other uid is logged and skipped.
                if ((entry.uid == android.os.Process.SYSTEM_UID || entry.uid == 0) == false) {
                    LogUtils.d(TAG, "addBytes Unknow UID:" + entry.uid + " totalBytes:"
                            + totalBytes);
                    continue;
                }
                // System traffic gets an item only when it has bytes, whereas app items below are
                // created even for zero-byte entries.
                if (totalBytes > 0) {
                    AppItem item = knownUids.get(android.os.Process.SYSTEM_UID);
                    if (item == null) {
                        item = new AppItem(android.os.Process.SYSTEM_UID);
                        knownUids.put(android.os.Process.SYSTEM_UID, item);
                        mItems.add(item);
                    }
                    if (isWifi) {
                        item.wifiData += totalBytes;
                        item.addUid(entry.uid);
                    } else {
                        item.mobileData += totalBytes;
                        item.addUid(entry.uid);
                        mAllTotal += totalBytes;
                    }
                    LogUtils.d(TAG, "addBytes system_UID:" + entry.uid + " mobileData:"
                            + item.mobileData + " wifiData:" + item.wifiData + " UID Bytes:"
                            + totalBytes);
                }
            } else {
                // Tethering traffic (-5) also lands here and is ranked as its own item.
                AppItem item = knownUids.get(appId);
                if (item == null) {
                    item = new AppItem(appId);
                    knownUids.put(appId, item);
                    mItems.add(item);
                }
                if (isWifi) {
                    item.wifiData += totalBytes;
                    item.addUid(entry.uid);
                } else {
                    item.mobileData += totalBytes;
                    item.addUid(entry.uid);
                    mAllTotal += totalBytes;
                }
                LogUtils.d(TAG, "addBytes UID:" + entry.uid + " mobileData:" + item.mobileData
                        + " wifiData:" + item.wifiData + " UID Bytes:" + totalBytes);
            }

        }
        return knownUids;
    }

    /**
     * Returns the live list, which the next dataUsageRanking call clears and refills.
     */
    public List<Result.RankingInfo> getDataUsage() {
        return mDataUsage;
    }

    /**
     * UNLOAD starts a pass, the SIM and Wi-Fi values mark the query just run, and LOAD_DONE ends
     * the pass.
     */
    private enum LOAD_TYPE {
        UNLOAD, SIM_LOAD, SIM1_LOAD, SIM2_LOAD, WIFI_LOAD, LOAD_DONE
    }

    /**
     * Mobile and Wi-Fi traffic of one application.
     */

    public static class AppItem implements Comparable<AppItem>, Parcelable {
        /**
         * Key the item was merged under: the app id for app uids, or SYSTEM_UID or -5 for system
         * and tethering traffic.
         */
        public final int appId;
        public SparseBooleanArray uids = new SparseBooleanArray();

        public long mobileData;
        public long wifiData;

        public AppItem(int appId) {
            this.appId = appId;
        }

        /**
         * Reads the fields in the order writeToParcel writes them, so the two must change
         * together.
         */
        public AppItem(Parcel parcel) {
            appId = parcel.readInt();
            uids = parcel.readSparseBooleanArray();
            mobileData = parcel.readLong();
            wifiData = parcel.readLong();
        }

        public void addUid(int uid) {
            uids.put(uid, true);
        }
        
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(appId);
            dest.writeSparseBooleanArray(uids);
            dest.writeLong(mobileData);
            dest.writeLong(wifiData);
        }

        public static final Creator<AppItem> CREATOR = new Creator<AppItem>() {

            @Override
            public AppItem createFromParcel(Parcel source) {
                return new AppItem(source);
            }

            @Override
            public AppItem[] newArray(int size) {
                return new AppItem[size];
            }
        };

        @Override
        public int compareTo(AppItem another) {
            // Reversing the arguments of Long.compare gives descending order: an item with mobile
            // 5 against one with 3 returns -1, which places the 5 first; equal mobile bytes fall
            // back to Wi-Fi bytes in the same way.
            if (another.mobileData != mobileData) {
                return Long.compare(another.mobileData, mobileData);
            } else {
                return Long.compare(another.wifiData, wifiData);
            }
        }
        
        @Override
        public String toString() {
            return "AppId:" + appId + " mobileData:" + mobileData + " wifiData:" + wifiData;
        }
        private void log(String msg) {
            LogUtils.d(TAG, "AppItem " + msg);
        }
    }
    /**
     * Detail of the app most recently labeled in networkStatsChange.
     */
    UidDetail cachedDetail;

    private static class ListEntry {
        private TextView appName;
        private TextView mobileData;
        private TextView wifiData;
        private ProgressBar progress;

        private int appId;
    }
}
