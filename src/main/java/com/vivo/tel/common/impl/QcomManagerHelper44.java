/*
 * Implements IBaseManager for a dual-SIM Qualcomm Android 4.4 build by reaching hidden SIM and
 * telephony classes through ReflectUtils. The constructor resolves the classes, Method handles and
 * an MSimTelephonyManager instance once. After that, most public methods ask isMulSimCard on every
 * call and take either the reflective per-slot path or a single-SIM path through TelephonyManager
 * and SmsManager. Slot ids and sim ids are converted into each other by getSimIdBySlot and
 * getSlotBySimId, so the per-sim queries first map a sim id to a slot. When a handle or result is
 * null, methods fall back to defaults such as 0, an empty string, null or false.
 */
package com.vivo.tel.common.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vivo.tel.common.IBaseManager;
import com.vivo.tel.common.Logit;
import com.vivo.tel.common.ReflectUtils;
import com.vivo.tel.common.TSimInfo;

import java.lang.reflect.Method;

/**
 * android4.4系统高通平台管理器实现
 */
public class QcomManagerHelper44 implements IBaseManager{
    /**
     * 打印类实例
     */
    private Logit logger = new Logit(QcomManagerHelper44.class.getSimpleName());
    
    /**
     * 高通系统电话卡信息记录类路径
     */
    private static final String SUBSCRIBE_RECORD_CLASSPATH_Qcom = "com.vivo.telphony.SimInfo";
    /**
     * vivo包sim卡管理类路径
     */
    private static final String SUBSCRIBE_VIVO_SIM_CARD_CLASSPATH = "com.vivo.telphony.VivoSimCard";

    /**
     * 高通系统电话卡信息记录类
     */
    private Class cSubInfoRecord;

    /**
     * 高通系统双卡管理器类
     */
    private Class cMSimTelephonyManager;

    /**
     * vivo包sim卡管理类
     */
    private Class cVivoSimCard;
    /**
     * 高通系统双卡管理器类路径
     */
    private String nMSimTelephonyManager = "android.telephony.MSimTelephonyManager";
    /**
     * 高通系统电话卡信息记录类路径
     */
    private String nSubInfoRecord = SUBSCRIBE_RECORD_CLASSPATH_Qcom;
    /**
     * vivo包sim卡管理类路径
     */
    private String nVivoSimCard = SUBSCRIBE_VIVO_SIM_CARD_CLASSPATH;
    /**
     * 是否执行多卡操作
     */
    private Method handle_isMultiSimEnabled;

    /**
     * 电话卡id
     */
    private Method handle_getSubId;

    /**
     * 卡槽id
     */
    private Method handle_getSlotId;

    /**
     * 电话卡状态
     */
    private Method handle_getSimState;

    /**
     * 电话卡信息
     */
    private Method handle_getSubInfoForSubscriber;

    /**
     * 电话卡通话状态
     */
    private Method handle_getCallState;

    /**
     * MSimTelephonyManager FW的subscriberid
     */
    private Method handle_getSubscriberId;

    /**
     * MSimTelephonyManager FW的无线电状态
     */
    private Method handle_isRadioOnForSlot;

    /**
     * MSimTelephonyManager FW的电话卡运营商属性
     */
    private Method handle_getSimOperator;
    
    /**
     * MSimSmsManager 的发送短信
     */
    private Method handle_getSmsManagerForSlot;
    
    /**
     * MSimTelephonyManager FW的推荐数据连接卡
     */
    private Method handle_getDefaultDataSubId;
    /**
     * MSimTelephonyManager 的实例
     */
    private Object mSimInMagstance;

    /**
     * Reflective handles for ConnectivityManager's mobile data getter and setter, resolved in the
     * constructor and used only by getDataEnabled and setDataEnabled.
     */
    private Method handle_getDataEnabled;
    private Method handle_setDataEnabled;

    /**
     * Resolves all reflective state once; any handle left null here makes the matching method
     * return its default.
     */
    public QcomManagerHelper44() {
        // Runs first; if it returns early, the multi-SIM handles stay null and isMulSimCard
        // reports false from then on.
        init_SubscriptionManager();
        // The user's mobile data switch is read and set on ConnectivityManager. Both data handles
        // are resolved even when the multi-SIM classes are missing.
        handle_getDataEnabled = ReflectUtils.getMethod(ConnectivityManager.class, "getMobileDataEnabled", new Class[0]);
        handle_setDataEnabled = ReflectUtils.getMethod(ConnectivityManager.class, "setMobileDataEnabled",
                new Class[] {
                boolean.class
        });
    }

    /**
     * 初始化需要通过反射调用的资源.
     */
    private void init_SubscriptionManager() {
        // A class that cannot be found leaves its field null, which the check below catches.
        cMSimTelephonyManager = ReflectUtils.getClass(nMSimTelephonyManager);
            cSubInfoRecord = ReflectUtils.getClass(nSubInfoRecord);
            cVivoSimCard = ReflectUtils.getClass(nVivoSimCard);
        // All three classes must resolve. Otherwise every multi-SIM handle and mSimInMagstance
        // stay null, isMulSimCard returns false, and per-slot methods use TelephonyManager or
        // return their defaults.
        if (cMSimTelephonyManager == null || cVivoSimCard == null || cSubInfoRecord == null) {
            return;
        }


        // The VivoSimCard handles below are invoked with a null receiver, as static calls, by the
        // methods of this class.
        handle_isMultiSimEnabled = ReflectUtils.getMethod(cVivoSimCard, "isMulSimCard", new Class[0]);

        handle_getSubId = ReflectUtils.getMethod(cVivoSimCard, "getSimIdBySlot",
                new Class[] {
                Context.class, int.class
        });
        
        handle_getSlotId = ReflectUtils.getMethod(cVivoSimCard, "getSlotBySimId",
                new Class[] {
                Context.class, long.class
        });

        handle_getSimState = ReflectUtils.getMethod(cVivoSimCard, "getSimStateBySlot",
                new Class[] {
                int.class
        });

        handle_getSubInfoForSubscriber = ReflectUtils.getMethod(cVivoSimCard, "getSimInfoBySimId", new Class[] {
                Context.class, long.class
        });

        handle_getCallState = ReflectUtils.getMethod(cVivoSimCard, "getCallStateBySlot", new Class[] {
                int.class
        });

        // getSubscriberId, isSubActive and getPreferredDataSubscription are later invoked on
        // mSimInMagstance, while getTelephonyProperty is invoked with a null receiver.
        handle_getSubscriberId = ReflectUtils.getMethod(cMSimTelephonyManager, "getSubscriberId",
                new Class[] {
                int.class
        });
        // isRadioOn reports the result of isSubActive as the slot's radio state.
        handle_isRadioOnForSlot = ReflectUtils.getMethod(cMSimTelephonyManager, "isSubActive",
                new Class[] {
                int.class
        });

        // Takes a property name, a slot and a default value; getSimOperator and getSimOperatorName
        // always pass "" as the default.
        handle_getSimOperator = ReflectUtils.getMethod(cMSimTelephonyManager, "getTelephonyProperty",
                new Class[] {
                String.class, int.class, String.class
        });

        // Yields a slot index, which getDefaultDataSubId maps to a sim id.
        handle_getDefaultDataSubId = ReflectUtils.getMethod(cMSimTelephonyManager, "getPreferredDataSubscription",
                new Class[0]);

        // Must run after the class check, because it resolves getDefault on cMSimTelephonyManager.
        getMSimTelephonyManagerInstance();
    }

    /**
     * Fetches MSimTelephonyManager's getDefault() instance; an exception is only logged, and
     * mSimInMagstance then stays null.
     */
    private void getMSimTelephonyManagerInstance() {
        try {
            Method getDefault = ReflectUtils.getMethod(cMSimTelephonyManager,
                    "getDefault", new Class[0]);
            // Null receiver because getDefault is invoked as a static method.
            mSimInMagstance = ReflectUtils.invokeMethod(null, getDefault, (Object[]) null);
        } catch (Exception e) {
            Log.d("sim_debug", "getMSimTelephonyManagerInstance wrong e:" + e);
        }
    }

    /**
     * On multi-SIM builds, resolves MSimSmsManager and its slot-aware sendTextMessage on every
     * call and stores the handle in handle_getSmsManagerForSlot. If the class, instance or method
     * is unavailable, nothing is sent and the caller is not told.
     */
    @Override
    public void sendTextMessage(String destinationAddress, String scAddress, String text,
    		PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {
        // 是否支持多卡
        if (isMulSimCard()) {
        	String nSmsMg = "android.telephony.MSimSmsManager";
            Class cSmsMg = ReflectUtils.getClass(nSmsMg);
            if(cSmsMg != null){
                // 获取smsmanager实例
            	Method getDefault = ReflectUtils.getMethod(cSmsMg, "getDefault", new Class[0]);
            	Object smsMgInstance = ReflectUtils.invokeMethod(null, getDefault, (Object[]) null);
                if (smsMgInstance != null) {
                    // 获取smsmanager handle
                	handle_getSmsManagerForSlot = ReflectUtils.getMethod(cSmsMg, "sendTextMessage", new Class[] {
                            String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, int.class
                    });
                    if (handle_getSmsManagerForSlot != null) {
                    	// 发送短信
                    	ReflectUtils.invokeMethod(smsMgInstance,handle_getSmsManagerForSlot, destinationAddress, scAddress, text, sentIntent, deliveryIntent , slotId);
                    }
                }

            }
        } else {
        	// The single-SIM path drops slotId and sends through the default SmsManager.
        	SmsManager.getDefault().sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        }
        
    }

    /**
     * 基于卡槽获取电话卡id
     * 
     * @param slot 0，1
     * @return 电话卡id
     */
    @Override
    public long getSimIdBySlot(Context ctx, int slot) {
        // 0 is returned when the build is not multi-SIM, the handle is missing or the call yields
        // null, so a failed lookup looks like sim id 0.
        long simid = 0;
        // 是否支持多卡
        if (isMulSimCard() && handle_getSubId != null) {
            // Static call with (ctx, slot); the result is cast to Long, so a result of another
            // type would throw ClassCastException.
            Object result = ReflectUtils.invokeMethod(null, handle_getSubId, ctx,slot);
            if (result != null) {
                simid = (Long) result;
            }
        }
        return simid;
    }

    /**
     * 高通系统，基于电话卡获取卡槽id
     * 
     * 0，1
     */
    @Override
    public int getSlotBySimId(Context ctx,long SIMId) {
        // Defaults to slot 0, so a failed lookup maps any sim id to the first slot.
        int slot = 0;
        // 是否支持多卡
        if (isMulSimCard() && handle_getSlotId != null) {
            Object result = ReflectUtils.invokeMethod(null, handle_getSlotId, ctx, SIMId);
            if (result != null) {
                slot = (Integer) result;
            }
        }
        return slot;
    }

    /**
     * 基于TelephonyManager构建TSimInfo
     * 
     * @return TSimInfo
     */
    private TSimInfo fromTelephonyManager() {
        // Slot 0, sim id 1 and the display name "sim" are fixed; only the number and operator
        // fields come from TelephonyManager.
        TelephonyManager tel = TelephonyManager.getDefault();
        TSimInfo siminfo = new TSimInfo();
        siminfo.mSlot = 0;
        siminfo.mSimId = 1;
        siminfo.mDisplayName = "sim";
        siminfo.mNumber = tel.getLine1Number();
        siminfo.mOperator = tel.getSimOperator();
        siminfo.mOperatorName = tel.getSimOperatorName();
        return siminfo;
    }

    /**
     * 基于subinfo构建TSimInfo
     * 
     * @return TSimInfo
     */
    private TSimInfo fromSubInfoRecord(Object subinfo) {
        // Copies each field by name from the SimInfo object. A null value leaves the TSimInfo
        // default in place, and each non-null value is cast as shown, so a field of another type
        // would throw ClassCastException.
        TSimInfo siminfo = new TSimInfo();
        

        Object result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "mSimId");
        if (result != null) {
            siminfo.mSimId = (Long) result;
        }

        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "mICCId");
        if (result != null) {
            siminfo.mICCId = (String) result;
        }

        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "mDisplayName");
        if (result != null) {
            siminfo.mDisplayName = (String) result;
        }

        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "mNameSource");
        if (result != null) {
            siminfo.mNameSource = (Integer) result;
        }

        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "mColor");
        if (result != null) {
            siminfo.mColor = (Integer) result;
        }
        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "mNumber");
        if (result != null) {
            siminfo.mNumber = (String) result;
        }
        // The name mDispalyNumberFormat is looked up as written and must match the field name in
        // SimInfo exactly.
        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "mDispalyNumberFormat");
        if (result != null) {
            siminfo.mDispalyNumberFormat = (Integer) result;
        }
        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "mDataRoaming");
        if (result != null) {
            siminfo.mDataRoaming = (Integer) result;
        }
        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "mSlot");
        if (result != null) {
            siminfo.mSlot = (Integer) result;
        }
        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "mSimBackgroundRes");
        if (result != null) {
            siminfo.mSimBackgroundRes = (Integer) result;
        }
        // getSimInfoBySimId overwrites the mOperator copied here with the value from
        // getSimOperator.
        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "mOperator");
        if (result != null) {
            siminfo.mOperator = (String) result;
        }
        return siminfo;
    }

    /**
     * 基于电话卡id获取电话卡信息.
     * 
     * @param ctx 当前的上下文
     * @param SIMId 电话卡id
     * @return TSimInfo
     */
    @Override
    public TSimInfo getSimInfoBySimId(Context ctx, long SIMId) {
        // Returns null when no record is found or, on single-SIM builds, when slot 0 holds no
        // card.
        TSimInfo siminfo = null;
        // 是否支持多卡
        if (isMulSimCard()) {
            if (handle_getSubInfoForSubscriber != null) {
                Object oSubInfoRecord = ReflectUtils.invokeMethod(null, handle_getSubInfoForSubscriber, ctx, SIMId);
                if (oSubInfoRecord != null) {
                    siminfo = fromSubInfoRecord(oSubInfoRecord);
                    // Operator code and name are re-read per slot from telephony properties,
                    // replacing what the record held.
                    siminfo.mOperator = getSimOperator(ctx, SIMId);
                    siminfo.mOperatorName = getSimOperatorName(ctx, SIMId);
                }
            }
        } else {
            // The single-SIM path ignores SIMId and only checks slot 0.
            if (isSimInserted(0)) {
                siminfo = fromTelephonyManager();
            }
        }
        return siminfo;
    }

    /**
     * 基于卡槽判断电话卡是否已经插入.
     */
    @Override
    public boolean isSimInserted(int slotId) {
        int simState = getSimStateBySlot(slotId);
        // Android defines SIM_STATE_UNKNOWN as 0 and SIM_STATE_ABSENT as 1, so the default 0 from
        // a failed getSimStateBySlot counts as not inserted, while SIM_STATE_READY (5) counts as
        // inserted.
        boolean isInserted = ((simState != TelephonyManager.SIM_STATE_ABSENT) &&
                (simState != TelephonyManager.SIM_STATE_UNKNOWN));
        return isInserted;
    }

    /**
     * 基于卡槽id判断卡槽是否开机.
     */
    @Override
    public boolean isRadioOn(int slotId) {
        boolean radioOn = false;
        if (handle_isRadioOnForSlot != null) {
            // Invoked on the MSimTelephonyManager instance; a missing handle or a null result
            // gives false.
            Object result = ReflectUtils.invokeMethod(mSimInMagstance, handle_isRadioOnForSlot, slotId);
            radioOn = (result != null) && (Boolean) result;
        }
        return radioOn;
    }

    /**
     * 获取已经插入的电话卡个数.
     */
    @Override
    public int getInsertedSimCount() {

        // Both slots are queried on every build, but on single-SIM builds getSimStateBySlot
        // ignores the slot and only the slot 0 answer is used below.
        boolean slot_1_inserted = isSimInserted(0);
        boolean slot_2_inserted = isSimInserted(1);
        int simCount = 0;
        // 是否支持多卡
        if (isMulSimCard()) {
            // Example: slot 0 inserted and slot 1 absent gives 1, and both inserted gives 2.
            if (slot_1_inserted == true && slot_2_inserted == true) {
                simCount = 2;
            } else if (slot_1_inserted == true && slot_2_inserted == false) {
                simCount = 1;
            } else if (slot_1_inserted == false && slot_2_inserted == true) {
                simCount = 1;
            } else {
                simCount = 0;
            }
        } else {
            if (slot_1_inserted == true) {
                simCount = 1;
            } else {
                simCount = 0;
            }
        }
        return simCount;
    }

    /**
     * 是否支持视频电话.
     * 
     * @return 支持为true,不支持为false
     */
    @Override
    public boolean isSupportVideoCall() {
		// Video calls are reported as unsupported in every case.
		return false;
	}

	/**
     * 基于卡槽id获取电话卡状态.
     */
    @Override
    public int getSimStateBySlot(int slotId) {
        // 0 equals TelephonyManager.SIM_STATE_UNKNOWN, which isSimInserted treats as no card.
        int simState = 0;
        if (!isMulSimCard()) {
            // Single-SIM builds report the one SIM's state whatever slotId is.
            simState = TelephonyManager.getDefault().getSimState();
        } else {
            if (handle_getSimState != null) {
                Object result = ReflectUtils.invokeMethod(null, handle_getSimState, slotId);
                simState = (result != null) ? (Integer) result : simState;
            }
        }
        return simState;
    }

    /**
     * 基于卡槽id获取电话卡通话状态.
     */
    @Override
    public int getCallStateBySlot(int slotId) {
        // 0 equals TelephonyManager.CALL_STATE_IDLE, so a failed lookup reads as idle.
        int callState = 0;
        if (!isMulSimCard()) {
            callState = TelephonyManager.getDefault().getCallState();
        } else {
            if (handle_getCallState != null) {
                Object result = ReflectUtils.invokeMethod(null, handle_getCallState, slotId);
                if (result != null) {
                    callState = (Integer) result;
                }
            }
        }
        return callState;
    }

    /**
     * 基于卡槽id获取电话卡信息.
     */
    @Override
    public TSimInfo getSIMInfoBySlot(Context ctx,int slotId) {

        // A failed slot lookup yields sim id 0, which is then passed on like any real id.
        long simid = getSimIdBySlot(ctx,slotId);
        return getSimInfoBySimId(ctx,simid);
        

    }

    /**
     * 是否支持多卡.
     */
    @Override
    public boolean isMulSimCard() {
        // Evaluated again on every call, not cached; false when the handle was not resolved or the
        // call yields null.
        boolean flag = false;
        Object result = null;
        if (handle_isMultiSimEnabled != null) {
            // Static call with no arguments.
            result = ReflectUtils.invokeMethod(null, handle_isMultiSimEnabled);
        }
        flag = (result != null) ? (Boolean) result : flag;
        return flag;

    }

    /**
     * 获取电话卡的IMSI
     */
    @Override
    public String getSubscriberId(Context ctx,long simid) {
    	
        String scriberId = null;
        // The slot is resolved even on the single-SIM path, which does not use it.
        int slotId = getSlotBySimId(ctx, simid);
        // 是否支持多卡
        if (isMulSimCard()) {
            // Needs the MSimTelephonyManager instance as receiver; if getDefault failed in the
            // constructor, null is returned.
            if ((handle_getSubscriberId != null) && (mSimInMagstance != null)) {
                Object result = ReflectUtils.invokeMethod(mSimInMagstance, handle_getSubscriberId, slotId);
                if (result != null) {
                    scriberId = (String) result;
                }
            }
        } else {
            TelephonyManager tel = TelephonyManager.getDefault();
            scriberId = tel.getSubscriberId();
        }

        return scriberId;
    }

    /**
     * Empty on this platform; no call is started.
     */
    @Override
    public void startCallIntentBySlotId(Context context, String number, int slotId) {
    }

    /**
     * Empty on this platform; no call is started.
     */
    @Override
    public void startCallIntent(Context context, String number) {
    	
    }

    /**
     * Empty on this platform; no call is placed, whatever isVideo or slot is.
     */
    @Override
    public void bbkPlaceCall(Context context, String number, String suggestionName, boolean isVideo,
            int slot) {
    }

    /**
     * 基于电话卡id获取sim卡的运营商信息.
     */

    @Override
    public String getSimOperator(Context ctx, long subId) {
        // Stays "" on multi-SIM builds when the getTelephonyProperty handle is missing.
        String simOperator = "";
        TelephonyManager tel = TelephonyManager.getDefault();
        if (!isMulSimCard()) {
            simOperator = tel.getSimOperator();
        } else {
            int slotId = getSlotBySimId(ctx, subId);
            if (handle_getSimOperator != null) {
                // Reads the SIM's numeric operator property for the slot, with "" as its default.
                Object result = ReflectUtils.invokeMethod(null, handle_getSimOperator, "gsm.sim.operator.numeric",
                        slotId, "");
                // A null or empty SIM value falls back to the network operator property, and that
                // second result is returned as it comes, which may be null or empty.
                if (result != null && (result.toString().length() > 0)) {
                    simOperator = (String) result;
                } else {
                    Object result2 = ReflectUtils.invokeMethod(null, handle_getSimOperator,
                            "gsm.operator.numeric", slotId, "");
                    simOperator = (String) result2;
                }
            }
        }
        return simOperator;
    }

    @Override
    public String getSimOperatorName(Context ctx, long subId) {
        // Same two-step property lookup as getSimOperator, using the alpha properties instead of
        // the numeric ones.
        String simOperatorName = "";
        TelephonyManager tel = TelephonyManager.getDefault();
        if (!isMulSimCard()) {
            simOperatorName = tel.getSimOperatorName();
        } else {
            int slotId = getSlotBySimId(ctx, subId);
            if (handle_getSimOperator != null) {
                Object result = ReflectUtils.invokeMethod(null, handle_getSimOperator, "gsm.sim.operator.alpha", slotId,
                        "");
                // A null or empty SIM name falls back to the network operator name, which is
                // returned as it comes.
                if (result != null && (result.toString().length() > 0)) {
                    simOperatorName = (String) result;
                } else {
                    Object result2 = ReflectUtils.invokeMethod(null, handle_getSimOperator, "gsm.operator.alpha",
                            slotId, "");
                    simOperatorName = (String) result2;
                }
            }
        }
        return simOperatorName;
    }

    /**
     * No ICC card type is reported on this platform; both overloads return null.
     */
    @Override
    public String getIccCardType() {
        return null;
    }

    @Override
    public String getIccCardType(int slot) {
        return null;
    }

    /**
     * 获取系统默认推荐的数据连接(联网)卡.
     * @return 卡的simid，获取失败为-1000
     */
    @Override
    public long getDefaultDataSubId(Context ctx) {
        // 获取默认电话卡的slot
        Object result = null;
        // Invoked on the MSimTelephonyManager instance to read the preferred data slot.
        if (handle_getDefaultDataSubId != null) {
            result = ReflectUtils.invokeMethod(mSimInMagstance, handle_getDefaultDataSubId);
        }
        // Example: a result of 1 becomes getSimIdBySlot(ctx, 1). -1000 marks a missing handle or
        // null result, while a failed slot-to-id mapping still returns 0.
        return result != null ? getSimIdBySlot(ctx, (Integer) result) : -1000L;
    }

    /**
     * VoLTE is reported as off, both by platform and by user.
     */
    @Override
    public boolean isVolteEnabledByPlatform(Context ctx){
        return false;
    }

    @Override
    public boolean isVolteEnabledByUser(Context ctx){
        return false;
    }

    @Override
    public boolean getDataEnabled(Context ctx){
        // Stays false when the handle is missing or the call yields null.
        boolean userEnable = false;
        Object result = null;
        if(handle_getDataEnabled != null){
            // The getter is invoked on the system ConnectivityManager taken from the given
            // context.
            ConnectivityManager cnManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            result = ReflectUtils.invokeMethod(cnManager, handle_getDataEnabled);
        }
        // The switch counts whether or not a data connection is up at the moment.
        userEnable = (result != null && (Boolean) result) ? true : userEnable;
        return userEnable;
    }

    @Override
    public void setDataEnabled(Context ctx ,boolean enable){
            // Does nothing when the setter handle or the ConnectivityManager is unavailable, and
            // no outcome is reported to the caller.
            ConnectivityManager cnManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (handle_setDataEnabled != null && cnManager != null) {
                ReflectUtils.invokeMethod(cnManager, handle_setDataEnabled ,enable);
            }
    }
}
