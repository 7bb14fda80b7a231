/*
 * Keeps one shared list of SimInfo entries for the device's SIM cards and rebuilds it when
 * telephony broadcasts arrive. initCache creates the single instance, and its constructor
 * registers a receiver whose actions depend on the platform prefix and SDK level. SIM state
 * broadcasts are passed to TelephonyConfig, while SIM info broadcasts call updateSimInfo, which
 * picks one of four rebuild routines by platform and SDK. The MTK routines, and the Qcom ones on
 * multi-SIM devices, compare the fresh list with the current one by value equality and size before
 * replacing it. Replacement and the slot lookups both hold mSynObject, so they never interleave.
 */
package com.vivo.datausage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.MSimTelephonyManager;
import android.telephony.SubInfoRecord;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.IccCardConstants;
import com.vivo.sda.utils.LogUtils;
import com.vivo.telphony.VivoSimCard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton: getInstance and the static helpers depend on initCache having run first.
 */
public class SIMInfoCache {

    private final static boolean DEBUG = true;
    private Context mContext;
    private Object mSynObject = new Object();
    private static SIMInfoCache mCache = null;
    private static final String TAG = "SIMInfoCache_MTK";
    private static final String MTK_TAG = "CDS/Srv";
    /**
     * Registered on MTK at SDK 20 and below and on QCOM; on either platform, receiving it rebuilds
     * the list.
     */
    public static final String SIM_SETTINGS_INFO_CHANGED = "android.intent.action.SIM_SETTING_INFO_CHANGED";
    /**
     * Read once per instance and compared with KITKAT (19) and KITKAT_WATCH (20) to pick the
     * broadcast actions and the rebuild routine.
     */
    final int sdkVersion = android.os.Build.VERSION.SDK_INT;

    /**
     * Read once at class load. A value starting with neither "MTK" nor "QCOM" registers only
     * SIM_STATE_CHANGED, which the receiver then ignores, while updateSimInfo treats it as Qcom.
     */
    static String platform = SystemProperties.get("ro.vivo.product.platform");
    private ArrayList<SimInfo.SimInfoChangeListener> mListeners = new ArrayList<>();
    private SIMInfoChangeBroadCast mSIMInfoChangeBroadCast;


    //For MTK platform
    public static final String ACTION_SIM_INFO_UPDATE = "android.intent.action.SIM_INFO_UPDATE";
    public static final String ACTION_SIM_NAME_UPDATE = "android.intent.action.SIM_NAME_UPDATE";
    public static final String ACTION_SUBINFO_CONTENT_CHANGE = "tedongle.intent.action.ACTION_SUBINFO_CONTENT_CHANGE";
    /**
     * Extra key read from SIM_STATE_CHANGED broadcasts to get the ICC state string.
     */
    public static final String INTENT_KEY_ICC_STATE = "ss";


    /**
     * The application context is stored, so the receiver is registered for the process rather than
     * tied to the caller's component.
     */
    private SIMInfoCache(Context context) {
        mContext = context.getApplicationContext();
        this.registSIMInfoChange();
    }

    /**
     * Returns null until initCache has been called.
     */
    public static SIMInfoCache getInstance() {
        return mCache;
    }

    /**
     * Later calls only log, and their context is ignored. On QCOM the list is built at once; on
     * MTK, simList stays null until the first info broadcast or an updateSimInfos call.
     */
    public static void initCache(Context context) {
        if (mCache == null) {
            mCache = new SIMInfoCache(context);
            if (platform.startsWith("QCOM")) {
                mCache.updateSimInfo();
            }
        }
        LogUtils.d(TAG, "Init siminfo cache");
    }

    /**
     * Static and shared: null means never built. Swaps replace it with a new list and clear the
     * old one.
     */
    public static List<SimInfo> simList = null;

    /**
     * MTK at SDK 20 and below adds three info actions, MTK above 20 adds the subinfo content
     * action, and QCOM adds settings-changed and airplane-mode changes.
     */
    public void registSIMInfoChange() {
        IntentFilter iif = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
        iif.addAction("android.intent.action.SIM_STATE_CHANGED");
        if (platform.startsWith("MTK")) {
            if (sdkVersion <= 20) {
                iif.addAction(SIM_SETTINGS_INFO_CHANGED);
                iif.addAction(ACTION_SIM_INFO_UPDATE);
                iif.addAction(ACTION_SIM_NAME_UPDATE);
            } else {
                iif.addAction(ACTION_SUBINFO_CONTENT_CHANGE);
            }
        } else if (platform.startsWith("QCOM")) {
            iif.addAction(SIM_SETTINGS_INFO_CHANGED);
            /*listen for airplane mode state changing*/
            iif.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        }
        mSIMInfoChangeBroadCast = new SIMInfoChangeBroadCast();
        mContext.registerReceiver(mSIMInfoChangeBroadCast, iif);
    }

    /**
     * Handles two kinds of work: SIM state changes whose ICC state is loaded, not ready or absent
     * go to TelephonyConfig, and info actions rebuild the list. Any other ICC state is ignored.
     */
    private class SIMInfoChangeBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            LogUtils.d(TAG, "action==>" + action);
            if (platform.startsWith("MTK")) {
                // The below-KITKAT and KITKAT/KITKAT_WATCH branches react the same way and differ
                // only in the order of checks; above SDK 20 only the subinfo content action
                // rebuilds.
                if (sdkVersion < Build.VERSION_CODES.KITKAT) {
                    if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
                        String icc_state = intent.getStringExtra(INTENT_KEY_ICC_STATE);
                        // TextUtils.isEmpty rejects a missing extra before any equals call is
                        // made.
                        if (!TextUtils.isEmpty(icc_state) && (icc_state.equals(IccCardConstants.INTENT_VALUE_ICC_LOADED) || icc_state.equals(IccCardConstants.INTENT_VALUE_ICC_NOT_READY) || icc_state.equals(IccCardConstants.INTENT_VALUE_ICC_ABSENT))) {
                            TelephonyConfig.getInstance().updateSimState();
                        }
                    } else if (action.equals(SIM_SETTINGS_INFO_CHANGED) || action.equals(ACTION_SIM_INFO_UPDATE) || action
                            .equals(ACTION_SIM_NAME_UPDATE)) {
                        updateSimInfo();
                    }
                } else if (sdkVersion == Build.VERSION_CODES.KITKAT || sdkVersion == Build.VERSION_CODES.KITKAT_WATCH) {
                    if (action.equals(SIM_SETTINGS_INFO_CHANGED) || action.equals(ACTION_SIM_INFO_UPDATE) || action
                            .equals(ACTION_SIM_NAME_UPDATE)) {
                        updateSimInfo();
                    } else if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
                        String icc_state = intent.getStringExtra(INTENT_KEY_ICC_STATE);
                        if (!TextUtils.isEmpty(icc_state) && (icc_state.equals(IccCardConstants.INTENT_VALUE_ICC_LOADED) || icc_state.equals(IccCardConstants.INTENT_VALUE_ICC_NOT_READY) || icc_state.equals(IccCardConstants.INTENT_VALUE_ICC_ABSENT))) {
                            TelephonyConfig.getInstance().updateSimState();
                        }
                    }
                } else {
                    if (action.equals(ACTION_SUBINFO_CONTENT_CHANGE)) {
                        updateSimInfo();
                    } else if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
                        String icc_state = intent.getStringExtra(INTENT_KEY_ICC_STATE);
                        if (!TextUtils.isEmpty(icc_state) && (icc_state.equals(IccCardConstants.INTENT_VALUE_ICC_LOADED) || icc_state.equals(IccCardConstants.INTENT_VALUE_ICC_NOT_READY) || icc_state.equals(IccCardConstants.INTENT_VALUE_ICC_ABSENT))) {
                            TelephonyConfig.getInstance().updateSimState();
                        }
                    }
                }
            } else if (platform.startsWith("QCOM")) {
                // QCOM uses updateSimStateQcom, which also runs on any airplane-mode change,
                // whatever the extras.
                if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
                    String icc_state = intent.getStringExtra(INTENT_KEY_ICC_STATE);
                    if (!TextUtils.isEmpty(icc_state) && (icc_state.equals(IccCardConstants.INTENT_VALUE_ICC_LOADED) || icc_state.equals(IccCardConstants.INTENT_VALUE_ICC_NOT_READY) || icc_state.equals(IccCardConstants.INTENT_VALUE_ICC_ABSENT))) {
                        TelephonyConfig.getInstance().updateSimStateQcom();
                    }
                } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                    TelephonyConfig.getInstance().updateSimStateQcom();
                } else if (action.equals(SIM_SETTINGS_INFO_CHANGED)) {
                    updateSimInfo();
                }
            }
        }
    }

    /**
     * Calls onChange on each listener in list order and skips null entries.
     */
    public void notifySimChange() {
        for (SimInfo.SimInfoChangeListener listener : mListeners) {
            if (listener != null) {
                listener.onChange();
            }
        }
    }

    /**
     * Throws NullPointerException if initCache has not run yet.
     */
    public static void updateSimInfos() {
        mCache.updateSimInfo();
    }

    /**
     * SDK 20 (KITKAT_WATCH) is the cut-off. For example, MTK at SDK 21 goes to
     * blockUpdateSimInfoForMtkAndroidL, and any non-MTK platform at SDK 19 goes to
     * blockUpdateSimInfoForQcom.
     */
    private void updateSimInfo() {
        if (platform.startsWith("MTK")) {
            if (sdkVersion <= Build.VERSION_CODES.KITKAT_WATCH) {
                blockUpdateSimInfoforMtk();
            } else {
                blockUpdateSimInfoForMtkAndroidL();
            }
        } else {
            if (sdkVersion <= Build.VERSION_CODES.KITKAT_WATCH) {
                blockUpdateSimInfoForQcom();
            } else {
                blockUpdateSimInfoForQcomAndroidL();
            }
        }
    }

    //MTK, SDK 20 and below
    private void blockUpdateSimInfoforMtk() {
        // A null list, also the one left when the platform has no Telephony.SIMInfo, is stored as
        // one placeholder entry with SIM id -1 and slot -1, not as an empty list.
        List<?> list = null;
        try {
            // Static method invoked with a null target. Any reflection failure is logged and
            // leaves list null, which leads to the placeholder path.
            list = (List<?>) Class.forName("android.provider.Telephony$SIMInfo")
                    .getMethod("getInsertedSIMList", Context.class).invoke(null, mContext);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "getInsertedSIMList reflect error");
        }
        SimInfo info = null;
        List<SimInfo> tmp = new ArrayList<>();
        boolean needNotify = false;
        if (list == null) {
            LogUtils.i(TAG, "List<SIMInfo> list == null");
            info = new SimInfo();
            tmp.add(info);
            // contains relies on SimInfo.equals, which compares state, id, color, slot, name and
            // number. A change only in ICC id, number format or background resource does not
            // trigger a swap.
            if (simList == null || !simList.contains(info)) {
                needNotify = true;
            }

        } else {
            LogUtils.d(TAG, "List<SIMInfo> list != null");
            for (Object simInfo : list) {
                info = new SimInfo();
                // Fills the new entry from the platform's SIMInfo object.
                TelephonyUtils.copySimInfo(info, simInfo);
                tmp.add(info);
                if (simList == null || !simList.contains(info)) {
                    needNotify = true;
                }
            }
        }
        // Catches removed SIMs. With old [A, B] and new [A], contains finds A, but the sizes 2 and
        // 1 differ, so the list is swapped.
        if (simList != null && simList.size() != tmp.size()) {
            needNotify = true;
        }
        // Without a change, the old list object is kept. simList is null here only when the
        // platform returned an empty list; the empty tmp is then stored without taking the lock.
        if (!needNotify) {
            if (simList == null) {
                simList = tmp;
            }
        } else {
            // Clearing the old list before reassigning empties any reference a caller kept from
            // getInsertedSIMList. Slot lookups take this lock and so never run during a swap.
            synchronized (mSynObject) {
                if (simList != null) {
                    simList.clear();
                }
                simList = tmp;

                dumpState();
            }
        }
    }

    //MTK, SDK above 20
    private void blockUpdateSimInfoForMtkAndroidL() {
        List<SubInfoRecord> list = null;
        try {
            // Unchecked cast of a static method's result. Failure leaves list null and falls back
            // to the single placeholder entry.
            list = (List<SubInfoRecord>) SubscriptionManager.class.getMethod("getActiveSubInfoList").invoke(null);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "getActiveSubInfoList reflect error");
        }
        SimInfo info = null;
        List<SimInfo> tmp = new ArrayList<>();
        boolean needNotify = false;
        if (list == null) {
            LogUtils.i(TAG, "List<SubInfoRecord> list == null");
            info = new SimInfo();
            tmp.add(info);
            if (simList == null || !simList.contains(info)) {
                needNotify = true;
            }

        } else {
            LogUtils.d(TAG, "List<SubInfoRecord> list != null");
            for (SubInfoRecord simInfo : list) {
                info = new SimInfo();
                copySimInfoMtkAndroidL(info, simInfo);
                tmp.add(info);
                if (simList == null || !simList.contains(info)) {
                    needNotify = true;
                }
            }
        }
        if (simList != null && simList.size() != tmp.size()) {
            needNotify = true;
        }
        if (!needNotify) {
            if (simList == null) {
                simList = tmp;
            }
        } else {
            synchronized (mSynObject) {
                if (simList != null) {
                    simList.clear();
                }
                simList = tmp;

                dumpState();
            }
        }
    }

    //Qcom, SDK 20 and below
    private void blockUpdateSimInfoForQcom() {
        // On multi-SIM devices, slots 0 and 1 are read, and an entry is kept only if isSimInserted
        // reports a card in that slot.
        List<SimInfo> tmp = new ArrayList<>();
        if (VivoSimCard.isMulSimCard()) {
            com.vivo.telphony.SimInfo vivoSimInfo1 = VivoSimCard.getSIMInfoBySlot(mContext, 0);
            com.vivo.telphony.SimInfo vivoSimInfo2 = VivoSimCard.getSIMInfoBySlot(mContext, 1);

            boolean needNotify = false;
            if (vivoSimInfo1 != null || vivoSimInfo2 != null) {
                if (vivoSimInfo1 != null) {
                    LogUtils.i(TAG, "vivoSimInfo1 != null");
                    if (SimCardUtils.isSimInserted(0)) {
                        SimInfo info = new SimInfo();
                        copySimInfoQcom(info, vivoSimInfo1);
                        // The copy turns a null number into "", so both null and empty numbers
                        // fall back to the line-1 number for that slot.
                        if (info != null && TextUtils.isEmpty(info.mNumber)) {
                            info.mNumber = MSimTelephonyManager.getDefault().getLine1Number(0);
                        }
                        tmp.add(info);
                        if (simList == null || !simList.contains(info)) {
                            needNotify = true;
                        }
                    } else {
                        LogUtils.i(TAG, "vivoSimInfo1 != null, but no SIM1 Inserted");
                    }
                }
                if (vivoSimInfo2 != null) {
                    LogUtils.i(TAG, "vivoSimInfo2 != null");
                    if (SimCardUtils.isSimInserted(1)) {
                        SimInfo info = new SimInfo();
                        copySimInfoQcom(info, vivoSimInfo2);
                        if (info != null && TextUtils.isEmpty(info.mNumber)) {
                            info.mNumber = MSimTelephonyManager.getDefault().getLine1Number(1);
                        }
                        tmp.add(info);
                        if (simList == null || !simList.contains(info)) {
                            needNotify = true;
                        }
                    } else {
                        LogUtils.i(TAG, "vivoSimInfo2 != null, but no SIM2 Inserted");
                    }
                }
            } else {
                LogUtils.i(TAG, "vivoSimInfo1 == null && vivoSimInfo2 == null");
            }

            // If both slots return null, tmp is empty: a null simList becomes an empty list, and a
            // non-empty one is swapped for it.
            if (simList != null && simList.size() != tmp.size()) {
                needNotify = true;
            }
            if (!needNotify) {
                if (simList == null) {
                    simList = tmp;
                }
                return;
            }
        } else {
            // On non-multi-SIM devices, two fixed entries are built with ids equal to slots 0 and
            // 1. They are added only when the active SIM count is above zero; this path always
            // swaps, without comparing.
            SimInfo info1 = new SimInfo(0, 0, "","SIM1", MSimTelephonyManager.getDefault().getLine1Number(0),0, 0, 0);
            SimInfo info2 = new SimInfo(1, 1, "","SIM2", MSimTelephonyManager.getDefault().getLine1Number(1),0, 0, 0);
            int activeSimCount = TelephonyConfig.getInstance().getActiveSimCount();
            LogUtils.i(TAG, "activeSimCount = " + activeSimCount);
            if (activeSimCount > 0) {
                tmp.add(info1);
                tmp.add(info2);
            }
        }

        // Reached by the multi-SIM path when something changed and by the non-multi-SIM path every
        // time.
        synchronized (mSynObject) {
            if (simList != null) {
                simList.clear();
            }
            simList = tmp;

            dumpState();
        }
    }

    //Qcom, SDK above 20, number read via reflection
    private void blockUpdateSimInfoForQcomAndroidL() {
        List<SimInfo> tmp = new ArrayList<>();
        if (VivoSimCard.isMulSimCard()) {
            com.vivo.telphony.SimInfo vivoSimInfo1 = VivoSimCard.getSIMInfoBySlot(mContext, 0);
            com.vivo.telphony.SimInfo vivoSimInfo2 = VivoSimCard.getSIMInfoBySlot(mContext, 1);

            boolean needNotify = false;
            if (vivoSimInfo1 != null || vivoSimInfo2 != null) {
                // Unlike the SDK 20 and below routine, insertion is not checked, so any non-null
                // slot info yields an entry.
                if (vivoSimInfo1 != null) {
                    LogUtils.i(TAG, "vivoSimInfo1 != null");
                    SimInfo info = new SimInfo();
                    copySimInfoQcom(info, vivoSimInfo1);
                    if (info != null && TextUtils.isEmpty(info.mNumber)) {
                        // The entry's SIM id is passed as the subscriber id.
                        info.mNumber = getLine1NumberForSubscriber(info.mSimId);
                    }
                    tmp.add(info);
                    if (simList == null || !simList.contains(info)) {
                        needNotify = true;
                    }
                }
                if (vivoSimInfo2 != null) {
                    LogUtils.i(TAG, "vivoSimInfo2 != null");
                    SimInfo info = new SimInfo();
                    copySimInfoQcom(info, vivoSimInfo2);
                    if (info != null && TextUtils.isEmpty(info.mNumber)) {
                        info.mNumber = getLine1NumberForSubscriber(info.mSimId);
                    }
                    tmp.add(info);
                    if (simList == null || !simList.contains(info)) {
                        needNotify = true;
                    }
                }
            } else {
                LogUtils.i(TAG, "vivoSimInfo1 == null && vivoSimInfo2 == null");
            }

            if (simList != null && simList.size() != tmp.size()) {
                needNotify = true;
            }
            if (!needNotify) {
                if (simList == null) {
                    simList = tmp;
                }
                return;
            }
        } else {
            // Same fixed entries as the older routine, but their numbers are read by reflection
            // for subscriber ids 0 and 1.
            SimInfo info1 = new SimInfo(0, 0, "","SIM1", getLine1NumberForSubscriber(0),0, 0, 0);
            SimInfo info2 = new SimInfo(1, 1, "","SIM2", getLine1NumberForSubscriber(1),0, 0, 0);
            int activeSimCount = TelephonyConfig.getInstance().getActiveSimCount();
            LogUtils.i(TAG, "activeSimCount = " + activeSimCount);
            if (activeSimCount > 0) {
                tmp.add(info1);
                tmp.add(info2);
            }
        }

        synchronized (mSynObject) {
            if (simList != null) {
                simList.clear();
            }
            simList = tmp;

            dumpState();
        }
    }

    /**
     *  Use reflect to get the number of the subscriber
     */
    private String getLine1NumberForSubscriber(long subId) {
        String line1Num = null;
        try {
            // getDeclaredMethod finds only methods declared on the runtime class of
            // TelephonyManager.getDefault(), not inherited ones. The long id is narrowed to int,
            // and any reflection failure returns null.
            Method m = TelephonyManager.getDefault().getClass().getDeclaredMethod("getLine1NumberForSubscriber", int.class);
            line1Num = (String)m.invoke(TelephonyManager.getDefault(), (int) subId);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "getLine1NumberForSubscriber reflect error");
        }
        return line1Num;
    }

    /**
     * Throws NullPointerException if initCache has not run yet.
     */
    public static SimInfo getSIMInfoBySlot(int slot) {
        return mCache.getSIMInfoBySlotId(slot);
    }

    /**
     * Returns the first entry whose slot matches, or null if the list is null or empty or has no
     * match. The MTK placeholder entry has slot -1, so a lookup for -1 returns it.
     */
    public SimInfo getSIMInfoBySlotId(int slot) {
        synchronized (mSynObject) {
            if (simList == null || simList.size() == 0) {
                return null;
            }
            for (SimInfo item : simList) {
                if (item.mSlot == slot) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Returns the shared list itself, not a copy, and does not take the lock. It may be null
     * before the first build, and a later swap clears it.
     */
    public List<SimInfo> getInsertedSIMList() {
        return simList;
    }


    /**
     * mSimState is not set and stays false. Null strings become "".
     */
    public static void copySimInfoMtkAndroidL(SimInfo destObj, SubInfoRecord sourceObj) {
        destObj.mColor = sourceObj.color;
        destObj.mDispalyNumberFormat = sourceObj.displayNumberFormat;
        destObj.mICCId = (sourceObj.iccId == null) ? "" : sourceObj.iccId;
        destObj.mNumber = (sourceObj.number == null) ? "" : sourceObj.number;

        // The background icon is taken by indexing with color. For example, color 2 with four
        // icons gives simIconRes[2], while color -1 or 4 gives 0.
        if (sourceObj.color >= 0 && sourceObj.color < sourceObj.simIconRes.length) {
            destObj.mSimBackgroundRes = sourceObj.simIconRes[sourceObj.color];
        } else {
            destObj.mSimBackgroundRes = 0x00;
        }
        destObj.mSimId = sourceObj.subId;
        destObj.mSlot = sourceObj.slotId;
        destObj.mDisplayName = (sourceObj.displayName == null) ? "" : sourceObj.displayName;
    }

    /**
     * Copies fields directly, with null ICC id, number and name turned into "". mSimState stays
     * false.
     */
    public static void copySimInfoQcom(SimInfo destObj, com.vivo.telphony.SimInfo sourceObj) {
        destObj.mColor = sourceObj.mColor;
        destObj.mDispalyNumberFormat = sourceObj.mDispalyNumberFormat;
        destObj.mICCId = (sourceObj.mICCId == null) ? "" : sourceObj.mICCId;
        destObj.mNumber = (sourceObj.mNumber == null) ? "" : sourceObj.mNumber;
        destObj.mSimBackgroundRes = sourceObj.mSimBackgroundRes;
        destObj.mSimId = sourceObj.mSimId;
        destObj.mSlot = sourceObj.mSlot;
        destObj.mDisplayName = (sourceObj.mDisplayName == null) ? "" : sourceObj.mDisplayName;
    }


    /*
    * get sim id by slot
    */
    public int getSimIdBySlot(int slot) {
        synchronized (mSynObject) {
            if (simList == null || simList.size() == 0) {
                return -1;
            }
            for (SimInfo item : simList) {
                if (item.mSlot == slot) {
                    return (int) item.mSimId;
                }
            }
            return -1;
        }
    }
    

    /**
     * Called only from swaps while mSynObject is held; it logs each entry between markers.
     */
    private void dumpState() {
        if (simList != null && simList.size() != 0) {
            log(">>>>>>>>>>>dumpSimInfo<<<<<<<<<<<<<<<");
            for (SimInfo item : simList) {
                log(item.toString());
            }
            log(">>>>>>>>>>>dumpSimInfoEnd<<<<<<<<<<<<<<<");
        } else {
            log("simList is null");
        }
    }

    private void log(String s) {
        LogUtils.d(TAG, s);
    }
}
