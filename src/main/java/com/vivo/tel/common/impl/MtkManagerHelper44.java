/*
 * Adapts a dual-SIM telephony layer, reached only through reflection, to the IBaseManager
 * interface. The constructor loads three classes by name and resolves method handles on them once.
 * Each public method then checks its handle, invokes it, and falls back to a default (0, false, an
 * empty string, null or SIM_STATE_UNKNOWN) when a handle or result is missing. Most queries first
 * ask isMulSimCard; when it answers false, the plain TelephonyManager or SmsManager API is used
 * and slot arguments are ignored. SIM ids and slots convert through getSimIdBySlot and
 * getSlotBySimId, and the operator and subscriber queries pass the resulting slot to the shared
 * TelephonyManagerEx instance.
 */
package com.vivo.tel.common.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.vivo.sda.utils.LogUtils;
import com.vivo.tel.common.IBaseManager;
import com.vivo.tel.common.Logit;
import com.vivo.tel.common.ReflectUtils;
import com.vivo.tel.common.TSimInfo;

import java.lang.reflect.Method;

public class MtkManagerHelper44 implements IBaseManager
{
    private Logit logger = new Logit(MtkManagerHelper44.class
            .getSimpleName());
    /**
     * Class names looked up at construction; if any of the three fails to load, no slot-aware
     * handle is resolved at all.
     */
    private String nTelephonyManagerEx = "com.mediatek.telephony.TelephonyManagerEx";
    private String nSubInfoRecord = "com.vivo.telphony.SimInfo";
    private String nVivoSimCard = "com.vivo.telphony.VivoSimCard";

    private Class cTelephonyManagerEx = null;
    private Class cSubInfoRecord = null;
    private Class cVivoSimCard = null;

    /**
     * Reflected handles; each stays null when its class or method can't be found, and each method
     * that uses one checks it for null before invoking.
     */
    private Method handle_isMultiSimEnabled = null;
    private Method handle_getSubId = null;
    private Method handle_getSlotId = null;
    private Method handle_getSimState = null;
    private Method handle_getSubInfoForSubscriber = null;
    private Method handle_isRadioOnForSlot = null;
    private Method handle_getCallState = null;
    private Method handle_getSmsManagerForSlot = null;
    private Method handle_getSubscriberId = null;
    private Method handle_getSimOperator = null;
    private Method handle_getSimOperatorName = null;
    private Method handle_getDataEnabled = null;
    private Method handle_setDataEnabled = null;
    private Method handle_getDefaultDataSubId = null;
    private Object mTelephonyMagstance = null; // MTK中根据SubId获取对应的信息需要传入SIM卡卡槽id，故需要调用逆向中的方法

    /**
     * Resolves every handle once, so later calls only invoke them; a handle that can't be found
     * stays null and its methods fall back to their defaults.
     */
    public MtkManagerHelper44()
    {
        init_SubscriptionManager();
        // The user's mobile data switch is read and set on ConnectivityManager.
        handle_getDataEnabled = ReflectUtils.getMethod(
                ConnectivityManager.class, "getMobileDataEnabled");
        handle_setDataEnabled = ReflectUtils.getMethod(
                ConnectivityManager.class, "setMobileDataEnabled",
                new Class[]
                { boolean.class });
    }

    /**
     * Loads the three classes by name, then resolves the slot-aware methods on VivoSimCard and
     * TelephonyManagerEx, and finally fetches the TelephonyManagerEx instance.
     */
    private void init_SubscriptionManager()
    {
        cTelephonyManagerEx = ReflectUtils.getClass(nTelephonyManagerEx);
        cSubInfoRecord = ReflectUtils.getClass(nSubInfoRecord);
        cVivoSimCard = ReflectUtils.getClass(nVivoSimCard);

        // All three classes must load; otherwise every slot handle stays null, isMulSimCard
        // returns false and the object behaves as a single-SIM device.
        if (cTelephonyManagerEx != null && cVivoSimCard != null
                && cSubInfoRecord != null)
        {
            handle_isMultiSimEnabled = ReflectUtils.getMethod(cVivoSimCard,
                    "isMulSimCard");
            handle_getSubId = ReflectUtils
                    .getMethod(cVivoSimCard, "getSimIdBySlot",
                            new Class[]
                            { Context.class, int.class });
            handle_getSlotId = ReflectUtils.getMethod(cVivoSimCard,
                    "getSlotBySimId", new Class[]
                    { Context.class, long.class });
            handle_getSimState = ReflectUtils.getMethod(cVivoSimCard,
                    "getSimStateBySlot", new Class[]
                    { int.class });
            handle_getSubInfoForSubscriber = ReflectUtils.getMethod(
                    cVivoSimCard, "getSimInfoBySimId", new Class[]
                    { Context.class, long.class });
            handle_isRadioOnForSlot = ReflectUtils.getMethod(cVivoSimCard,
                    "isRadioOn", new Class[]
                    { int.class });
            handle_getCallState = ReflectUtils.getMethod(cVivoSimCard,
                    "getCallStateBySlot", new Class[]
                    { int.class });
            handle_getSubscriberId = ReflectUtils.getMethod(
                    cTelephonyManagerEx, "getSubscriberId", new Class[]
                    { int.class });
            handle_getSimOperator = ReflectUtils.getMethod(
                    cTelephonyManagerEx, "getSimOperator", new Class[]
                    { int.class });
            handle_getSimOperatorName = ReflectUtils.getMethod(
                    cTelephonyManagerEx, "getSimOperatorName", new Class[]
                    { int.class });
            handle_getDefaultDataSubId = ReflectUtils.getMethod(
                    cTelephonyManagerEx, "getPreferredDataSubscription");
            // The instance is fetched only after the handles and becomes the receiver for
            // isRadioOn, getSubscriberId, getSimOperator and getSimOperatorName, while the other
            // handles are invoked with a null receiver.
            getTelephonyManagerExInstance();
        }
    }

    /**
     * Calls the static TelephonyManagerEx.getDefault() and keeps the result; an exception is only
     * logged, which leaves mTelephonyMagstance null so getSubscriberId skips its multi-SIM query
     * and returns null.
     */
    private void getTelephonyManagerExInstance()
    {
        try
        {
            Method getDefault = ReflectUtils.getMethod(cTelephonyManagerEx,
                    "getDefault");
            mTelephonyMagstance = ReflectUtils.invokeMethod(null, getDefault,
                    (Object[]) null);
        }
        catch (Exception e)
        {
            LogUtils.d("xieqingyu", "getMSimTelephonyManagerInstance wrong e:"
                    + e);
        }
    }

    // 兼容api
    @Override
    public void sendTextMessage(String destinationAddress, String scAddress,
            String text, PendingIntent sentIntent,
            PendingIntent deliveryIntent, int slotId)
    {
        // With a single SIM the slot is ignored and the default SmsManager sends the message.
        if (isMulSimCard() == false)
            SmsManager.getDefault().sendTextMessage(destinationAddress,
                    scAddress, text, sentIntent, deliveryIntent);
        else
        {
            // In multi-SIM mode SmsManagerEx is looked up on every call, its default instance
            // fetched, and its six-argument sendTextMessage resolved and stored in
            // handle_getSmsManagerForSlot; if the class, instance or method is missing, nothing is
            // sent and no error is reported.
            String nSmsMg = "com.mediatek.telephony.SmsManagerEx";
            Class cSmsMg = ReflectUtils.getClass(nSmsMg);
            if (cSmsMg != null)
            {
                Method getDefault = ReflectUtils.getMethod(cSmsMg, "getDefault");
                Object smsMgInstance = ReflectUtils.invokeMethod(null,
                        getDefault, (Object[]) null);
                if (smsMgInstance != null)
                {
                    handle_getSmsManagerForSlot = ReflectUtils.getMethod(cSmsMg,
                            "sendTextMessage",
                            new Class[]
                            { String.class, String.class, String.class,
                                    PendingIntent.class, PendingIntent.class,
                                    int.class, });

                    if (handle_getSmsManagerForSlot != null)
                    {
                        ReflectUtils.invokeMethod(smsMgInstance,
                                handle_getSmsManagerForSlot, destinationAddress,
                                scAddress, text, sentIntent, deliveryIntent,
                                slotId);
                    }
                }
            }
        }
    }

    @Override
    public long getSimIdBySlot(Context ctx, int slot)
    {
        // Returns 0 in single-SIM mode or when the lookup is missing or yields null; the result is
        // unboxed as a long, so the reflected method must return a Long.
        long simid = 0;
        if (isMulSimCard() == false)
        {
        }
        else
        {
            if (handle_getSubId != null)
            {
                Object result = ReflectUtils.invokeMethod(null,
                        handle_getSubId, ctx, slot);
                if (result != null)
                {
                    simid = (long) result;
                }
            }
        }

        return simid;
    }

    @Override
    public int getSlotBySimId(Context ctx, long SIMId)
    {
        // Defaults to slot 0 in single-SIM mode or on lookup failure, so an unknown SIM id maps to
        // the first slot in getSubscriberId, getSimOperator and getSimOperatorName.
        int slot = 0;
        if (isMulSimCard() == false)
        {
        }
        else
        {
            if (handle_getSlotId != null)
            {
                Object result = ReflectUtils.invokeMethod(null,
                        handle_getSlotId, ctx, SIMId);
                if (result != null)
                {
                    slot = (int) result;
                }
            }
        }

        return slot;
    }

    /**
     * Builds the single-SIM record: slot 0, SIM id 1 and the literal display name "sim" are fixed,
     * while number and operator fields come from the default TelephonyManager.
     */
    private TSimInfo fromTelephonyManager()
    {
        TelephonyManager tel = TelephonyManager.getDefault();
        TSimInfo siminfo = new TSimInfo();
        siminfo.mSlot = 0;
        siminfo.mSimId = 1; // 单卡对应的索引值为1
        siminfo.mDisplayName = "sim";
        siminfo.mNumber = tel.getLine1Number();
        siminfo.mOperator = tel.getSimOperator();
        siminfo.mOperatorName = tel.getSimOperatorName();
        return siminfo;
    }

    /**
     * Copies the reflected record field by field; a field that reads as null keeps the TSimInfo
     * default, and each value is cast to the TSimInfo field's type, so a record field of another
     * type raises ClassCastException.
     */
    private TSimInfo fromSubInfoRecord(Object subinfo)
    {
        TSimInfo siminfo = new TSimInfo();
        Object result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo,
                "mSimId");
        if (result != null)
        {
            siminfo.mSimId = (long) result;
        }
        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "mICCId");
        if (result != null)
        {
            siminfo.mICCId = (String) result;
        }
        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo,
                "mDisplayName");
        if (result != null)
        {
            siminfo.mDisplayName = (String) result;
        }
        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo,
                "mNameSource");
        if (result != null)
        {
            siminfo.mNameSource = (int) result;
        }
        result = ReflectUtils
                .getFieldValue(cSubInfoRecord, subinfo, "mColor");
        if (result != null)
        {
            siminfo.mColor = (int) result;
        }
        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "mNumber");
        if (result != null)
        {
            siminfo.mNumber = (String) result;
        }
        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo,
                "mDispalyNumberFormat");
        if (result != null)
        {
            siminfo.mDispalyNumberFormat = (int) result;
        }
        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo,
                "mDataRoaming");
        if (result != null)
        {
            siminfo.mDataRoaming = (int) result;
        }
        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "mSlot");
        if (result != null)
        {
            siminfo.mSlot = (int) result;
        }
        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo,
                "mSimBackgroundRes");
        if (result != null)
        {
            siminfo.mSimBackgroundRes = (int) result;
        }
        result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo,
                "mOperator");
        if (result != null)
        {
            siminfo.mOperator = (String) result;
        }
        return siminfo;
    }

    @Override
    public TSimInfo getSimInfoBySimId(Context ctx, long SIMId)
    {
        TSimInfo siminfo = null;
        // The single-SIM path ignores SIMId and returns a record only when slot 0 holds a card;
        // otherwise the result stays null.
        if (isMulSimCard() == false)
        {
            if (isSimInserted(0))
            {
                siminfo = fromTelephonyManager();
            }
        }
        else
        {
            if (handle_getSubInfoForSubscriber != null)
            {
                Object oSubInfoRecord = ReflectUtils.invokeMethod(null,
                        handle_getSubInfoForSubscriber, ctx, SIMId);
                if (oSubInfoRecord != null)
                {
                    // The operator fields are replaced right after the copy, so the mOperator read
                    // from the record is overwritten, with an empty string if the
                    // TelephonyManagerEx query fails.
                    siminfo = fromSubInfoRecord(oSubInfoRecord);
                    siminfo.mOperator = getSimOperator(ctx, SIMId);
                    siminfo.mOperatorName = getSimOperatorName(ctx, SIMId);
                }
            }
        }
        return siminfo;
    }

    @Override
    public boolean isSimInserted(int slotId)
    {
        // Any state other than ABSENT and UNKNOWN counts as inserted, so PIN-locked or not-ready
        // cards are included; a failed lookup yields UNKNOWN and hence false.
        int simState = getSimStateBySlot(slotId);
        return (simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN) ? true
                : false;
    }

    @Override
    public boolean isRadioOn(int slotId)
    {
        boolean radioOn = false;
        // False unless the handle exists and returns a non-null true; unlike the other slot
        // queries, this one does not consult isMulSimCard.
        if (handle_isRadioOnForSlot != null)
        {
            Object result = ReflectUtils.invokeMethod(mTelephonyMagstance,
                    handle_isRadioOnForSlot, slotId);
            radioOn = result != null && (boolean) result;
        }
        return radioOn;
    }

    @Override
    public int getInsertedSimCount()
    {
        // Both slots are queried up front, but in single-SIM mode only slot 0 counts; in multi-SIM
        // mode cards in slots 0 and 1 give 2, and a card in only one of them gives 1.
        boolean slot_1_inserted = isSimInserted(0);
        boolean slot_2_inserted = isSimInserted(1);
        int simCount = 0;
        if (isMulSimCard())
        {
            if (slot_1_inserted && slot_2_inserted)
                simCount = 2;
            else if (slot_1_inserted && !slot_2_inserted)
                simCount = 1;
            else if (!slot_1_inserted && slot_2_inserted)
                simCount = 1;
        }
        else
        {
            if (slot_1_inserted)
                simCount = 1;
        }
        return simCount;
    }

    @Override
    public boolean isSupportVideoCall()
    {
        return false;
    }

    @Override
    public int getSimStateBySlot(int slotId)
    {
        int simState = TelephonyManager.SIM_STATE_UNKNOWN;
        // In single-SIM mode the slot is ignored and the device-wide state is returned.
        if (isMulSimCard() == false)
        {
            simState = TelephonyManager.getDefault().getSimState(); // 单卡

        }
        else
        {
            if (handle_getSimState != null)
            {
                Object result = ReflectUtils.invokeMethod(null,
                        handle_getSimState, slotId);
                if (result != null)
                    simState = (int) result;
            }
        }
        return simState;
    }

    @Override
    public int getCallStateBySlot(int slotId)
    {
        // Stays IDLE when the multi-SIM handle is missing or returns null; single-SIM mode ignores
        // slotId and returns the device-wide call state.
        int callState = TelephonyManager.CALL_STATE_IDLE; // 0
        if (isMulSimCard() == false)
        {
            callState = (TelephonyManager.getDefault()).getCallState();
        }
        else
        {
            if (handle_getCallState != null)
            {
                Object result = ReflectUtils.invokeMethod(null,
                        handle_getCallState, slotId);
                if (result != null)
                    callState = (int) result;
            }
        }
        return callState;
    }

    @Override
    public TSimInfo getSIMInfoBySlot(Context ctx, int slotId)
    {
        // Two steps, slot to SIM id to record; in single-SIM mode the id is 0, which
        // getSimInfoBySimId ignores in favor of the TelephonyManager record.
        long simId = getSimIdBySlot(ctx, slotId);
        return getSimInfoBySimId(ctx, simId);
    }

    @Override
    public boolean isMulSimCard()
    {
        // Asked through reflection on every call rather than cached; false when the handle is
        // missing or returns null.
        boolean defaultValue = false;
        Object result = null;
        if (this.handle_isMultiSimEnabled != null)
        {
            result = ReflectUtils.invokeMethod(null,
                    this.handle_isMultiSimEnabled);
        }
        return result != null ? ((boolean) result) : defaultValue;
    }

    @Override
    public String getSubscriberId(Context ctx, long simid)
    {
        String scriberId = null;
        // The slot is resolved before the mode check; in multi-SIM mode both the handle and the
        // TelephonyManagerEx instance must exist, otherwise null is returned.
        int slotId = getSlotBySimId(ctx, simid);
        if (isMulSimCard())
        {
            if ((this.handle_getSubscriberId != null)
                    && (this.mTelephonyMagstance != null))
            {
                Object result = ReflectUtils.invokeMethod(
                        this.mTelephonyMagstance, this.handle_getSubscriberId,
                        slotId);
                if (result != null)
                {
                    scriberId = (String) result;
                }
            }
        }
        else
        {
            TelephonyManager tel = TelephonyManager.getDefault();
            scriberId = tel.getSubscriberId();
        }
        return scriberId;
    }

    /**
     * Call placement is left empty in this class; the three call methods do nothing.
     */
    @Override
    public void startCallIntentBySlotId(Context context, String number,
            int slotId)
    {
    }

    @Override
    public void startCallIntent(Context context, String number)
    {
    }

    @Override
    public void bbkPlaceCall(Context context, String number,
            String suggestionName, boolean isVideo, int slot)
    {
    }

    @Override
    public String getSimOperator(Context ctx, long subId)
    {
        // An empty string, not null, is the fallback for a missing handle or a null or empty
        // result; the mode isn't checked, so whenever the handle exists the query goes through
        // TelephonyManagerEx with the resolved slot.
        String simOperator = "";
        int slotId = getSlotBySimId(ctx, subId);
        if (handle_getSimOperator != null)
        {
            Object result = ReflectUtils.invokeMethod(mTelephonyMagstance,
                    handle_getSimOperator, slotId);
            if (result != null && result.toString().length() > 0)
            {
                simOperator = (String) result;
            }
        }
        return simOperator;
    }

    @Override
    public String getSimOperatorName(Context ctx, long subId)
    {
        // Same fallbacks as getSimOperator: an empty string for a missing handle or for a null or
        // empty result.
        String simOperatorName = "";
        int slotId = getSlotBySimId(ctx, subId);

        if (handle_getSimOperatorName != null)
        {
            Object result = ReflectUtils.invokeMethod(mTelephonyMagstance,
                    handle_getSimOperatorName, slotId);
            if (result != null && result.toString().length() > 0)
            {
                simOperatorName = (String) result;
            }
        }
        return simOperatorName;
    }

    @Override
    public long getDefaultDataSubId(Context ctx)
    {
        // The setting holds a one-based SIM number that defaults to 1 and is shifted to a
        // zero-based slot: a stored 2 gives slot 1, and an absent setting gives slot 0. Any
        // exception also leaves slot 0, and the slot then becomes a SIM id, which is 0 in
        // single-SIM mode.
        int slot = 0;
        try
        {
            slot = Settings.System.getInt(ctx.getContentResolver(),
                    "vivo_gprs_connection_sim_setting", 1) - 1;
        }
        catch (Exception e)
        {
        }
        return getSimIdBySlot(ctx, slot);
    }

    @Override
    public boolean getDataEnabled(Context ctx)
    {
        // False when the handle is missing or when the reflected call returns null.
        boolean userEnable = false;
        Object result = null;
        if (handle_getDataEnabled != null)
        {
            ConnectivityManager cnManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            result = ReflectUtils.invokeMethod(cnManager, handle_getDataEnabled);
        }
        // The switch counts whether or not a data connection is up at the moment.
        if (result != null && (Boolean) result)
        {
            userEnable = true;
        }
        return userEnable;
    }

    @Override
    public void setDataEnabled(Context ctx, boolean enable)
    {
        // Does nothing, with no error, when the service or the reflected setter is unavailable.
        ConnectivityManager cnManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if ((handle_setDataEnabled != null) && (cnManager != null))
        {
            ReflectUtils.invokeMethod(cnManager, handle_setDataEnabled, enable);
        }
    }

    /**
     * No card type is known here: both overloads return null, and both VoLTE queries return false.
     */
    @Override
    public String getIccCardType()
    {
        return null;
    }

    @Override
    public String getIccCardType(int slot)
    {
        return null;
    }

    @Override
    public boolean isVolteEnabledByPlatform(Context ctx)
    {
        return false;
    }

    @Override
    public boolean isVolteEnabledByUser(Context ctx)
    {
        return false;
    }

}
