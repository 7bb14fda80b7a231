/*
 * Answers SIM, call, radio, data, SMS and VoLTE queries for one or two SIM slots by calling hidden
 * Android telephony APIs through reflection. The constructor resolves each hidden method once and
 * caches it as a Method handle in a field. Most public methods first ask isMulSimCard and then
 * take one of two paths: on a single-SIM device they call the plain default TelephonyManager API;
 * otherwise they invoke the cached handle, keyed by a slot index or a subscription id. If a handle
 * is missing or an invocation returns null, the method falls back to a fixed default. SIM details
 * are built by reading SubInfoRecord fields by name, and the ICC card type comes from a
 * vivoTelephonyApi call on the phone service binder.
 */
package com.vivo.tel.common.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.os.ServiceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.VivoTelephonyApiParams;
import com.vivo.tel.common.IBaseManager;
import com.vivo.tel.common.Logit;
import com.vivo.tel.common.ReflectUtils;
import com.vivo.tel.common.TSimInfo;
import com.vivo.tel.common.TelManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ManagerHelper50 implements IBaseManager {

	private Logit logger = new Logit(ManagerHelper50.class.getSimpleName());

	/**
	 * Both class names are resolved in init_SubscriptionManager; if either class is absent, all
	 * four SubscriptionManager handles stay null.
	 */
	private String nSubscriptionManager = "android.telephony.SubscriptionManager";
	private String nSubInfoRecord = "android.telephony.SubInfoRecord";

	/**
	 * cSubInfoRecord is the class whose fields fromSubInfoRecord reads by name from the records
	 * that getSubInfoForSubscriber returns.
	 */
	private Class cSubscriptionManager;
	private Class cSubInfoRecord;
	/**
	 * SubscriptionManager handles are static, so they are always invoked with a null receiver.
	 */
	private Method handle_getSlotId;
	private Method handle_getSubId;
	private Method handle_getSubInfoForSubscriber;
	private Method handle_getDefaultDataSubId;
	private Method handle_isVolteEnabledByPlatform;
	private Method handle_isVolteEnabledByUser;

	/**
	 * Per-SIM TelephonyManager handles take different keys: getSimState takes an int slot index,
	 * while getSubscriberId, getCallState, getSimOperator and getSimOperatorName take a long
	 * subscription id.
	 */
	private Method handle_getSmsManagerForSubscriber;
	private Method handle_getSimState;
	private Method handle_getCallState;
	private Method handle_getSubscriberId;
	private Method handle_isMultiSimEnabled;
	private Method handle_isRadioOnForSubscriber;
	private Method handle_isRadioOn;
	private Method handle_getSimOperator;
	private Method handle_getSimOperatorName;
	private Method handle_getDataEnabled;
	private Method handle_setDataEnabled;

	public ManagerHelper50() {

		this.init_SubscriptionManager();

		this.handle_getSmsManagerForSubscriber = ReflectUtils.getMethod(SmsManager.class, "getSmsManagerForSubscriber", new Class[] { long.class });
		this.handle_getSimState = ReflectUtils.getMethod(TelephonyManager.class, "getSimState", new Class[] { int.class });
		this.handle_getSubscriberId = ReflectUtils.getMethod(TelephonyManager.class, "getSubscriberId", new Class[] { long.class });
		this.handle_isMultiSimEnabled = ReflectUtils.getMethod(TelephonyManager.class, "isMultiSimEnabled", new Class[] {});
		this.handle_getCallState = ReflectUtils.getMethod(TelephonyManager.class, "getCallState", new Class[] { long.class });
		this.handle_isRadioOnForSubscriber = ReflectUtils.getMethod(ITelephony.class, "isRadioOnForSubscriber", new Class[] { long.class });
		this.handle_isRadioOn = ReflectUtils.getMethod(ITelephony.class, "isRadioOn", new Class[] {});
		this.handle_getSimOperator = ReflectUtils.getMethod(TelephonyManager.class, "getSimOperator", new Class[] { long.class });
		this.handle_getSimOperatorName = ReflectUtils.getMethod(TelephonyManager.class, "getSimOperatorName", new Class[] { long.class });
		this.handle_getDataEnabled = ReflectUtils.getMethod(TelephonyManager.class, "getDataEnabled", new Class[] {});
		this.handle_setDataEnabled = ReflectUtils.getMethod(TelephonyManager.class, "setDataEnabled", new Class[] { boolean.class });

		// The platform's VoLTE support and the user's Enhanced 4G LTE switch, static on ImsManager.
		Class cImsManager = ReflectUtils.getClass("com.android.ims.ImsManager");
		// Without ImsManager both VoLTE handles stay null, and both VoLTE queries then return
		// false.
		if (cImsManager != null) {
			this.handle_isVolteEnabledByPlatform = ReflectUtils.getMethod(cImsManager, "isVolteEnabledByPlatform", new Class[] { Context.class });
			this.handle_isVolteEnabledByUser = ReflectUtils.getMethod(cImsManager, "isEnhanced4gLteModeSettingEnabledByUser", new Class[] { Context.class });
		}
	}

	/**
	 * Returns early when either class is missing, leaving getSlotId, getSubId,
	 * getSubInfoForSubscriber and getDefaultDataSubId unresolved.
	 */
	private void init_SubscriptionManager() {
		this.cSubscriptionManager = ReflectUtils.getClass(nSubscriptionManager);
		this.cSubInfoRecord = ReflectUtils.getClass(nSubInfoRecord);

		if (this.cSubscriptionManager == null || this.cSubInfoRecord == null) {
			return;
		}

		this.handle_getSlotId = ReflectUtils.getMethod(this.cSubscriptionManager, "getSlotId", new Class[] { long.class });
		this.handle_getSubId = ReflectUtils.getMethod(this.cSubscriptionManager, "getSubId", new Class[] { int.class });
		this.handle_getSubInfoForSubscriber = ReflectUtils.getMethod(this.cSubscriptionManager, "getSubInfoForSubscriber", new Class[] { long.class });
		this.handle_getDefaultDataSubId = ReflectUtils.getMethod(this.cSubscriptionManager, "getDefaultDataSubId", new Class[] {});
	}

	@Override
	public void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {

		// On a single-SIM device this gives 0, which fails the range check below, so the message
		// goes through the default SmsManager.
		long simid = getSimIdBySlot(null, slotId);

		logger.d("sendTextMessage simId: " + simid);

		// Only a positive id below 10000 selects a per-subscription manager; for example, slot 1
		// mapping to subId 2 calls getSmsManagerForSubscriber(2).
		if (isMulSimCard() && simid > 0 && simid < 10000) {
			SmsManager smsManager = null;
			if (this.handle_getSmsManagerForSubscriber != null) {
				smsManager = (SmsManager) ReflectUtils.invokeMethod(SmsManager.getDefault(), this.handle_getSmsManagerForSubscriber, simid);
			}
			// Falls back to the default manager when the handle is missing or the invocation gave
			// null.
			if (smsManager == null) {
				smsManager = SmsManager.getDefault();
			}
			smsManager.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
		} else {
			SmsManager.getDefault().sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
		}
	}

	/**
	 * getSubId returns an array of long ids for a slot, and only the first is used: [3] gives 3,
	 * while null or an empty array gives 0. The ctx argument is not read, so callers may pass
	 * null.
	 */
	@Override
	public long getSimIdBySlot(Context ctx, int slot) {

		long simid = 0;
		if (isMulSimCard()) {
			long[] result = (long[]) ReflectUtils.invokeMethod(null, this.handle_getSubId, slot);

			if (result != null && result.length > 0) {
				simid = result[0];
			}
		}
		return simid;
	}

	/**
	 * Reverse of getSimIdBySlot: it returns 0 on a single-SIM device or when the lookup gives
	 * null, and unboxes the result as an Integer.
	 */
	@Override
	public int getSlotBySimId(Context ctx, long SIMId) {

		int slot = 0;
		if (isMulSimCard()) {

			Object result = ReflectUtils.invokeMethod(null, this.handle_getSlotId, SIMId);

			if (result != null) {
				slot = (Integer) result;
			}
		}
		return slot;
	}

	/**
	 * Builds a record with a fixed identity (slot 0, id 1, name "sim") and fills number and
	 * operator from the default TelephonyManager; only the single-SIM path uses it.
	 */
	private TSimInfo fromTelephonyManager() {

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
	 * Copies public SubInfoRecord fields by name into a new TSimInfo, leaving each field at its
	 * default when the read gives null. The casts expect boxed Long, String and Integer values.
	 */
	private TSimInfo fromSubInfoRecord(Object subinfo) {

		TSimInfo siminfo = new TSimInfo();

		Object result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "subId");
		if (result != null) {
			siminfo.mSimId = (Long) result;
		}

		result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "iccId");
		if (result != null) {
			siminfo.mICCId = (String) result;
		}

		result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "displayName");
		if (result != null) {
			siminfo.mDisplayName = (String) result;
		}

		result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "nameSource");
		if (result != null) {
			siminfo.mNameSource = (Integer) result;
		}

		result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "color");
		if (result != null) {
			siminfo.mColor = (Integer) result;
		}

		result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "number");
		if (result != null) {
			siminfo.mNumber = (String) result;
		}

		result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "displayNumberFormat");
		if (result != null) {
			siminfo.mDispalyNumberFormat = (Integer) result;
		}

		result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "dataRoaming");
		if (result != null) {
			siminfo.mDataRoaming = (Integer) result;
		}

		result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "slotId");
		if (result != null) {
			siminfo.mSlot = (Integer) result;
		}

		// simIconRes is indexed by slot, so slotId must be read first; the entry is taken only
		// when 0 <= slot <= length-1. With a two-element array, slot 1 gives temp[1] and slot 2 is
		// skipped.
		result = ReflectUtils.getFieldValue(cSubInfoRecord, subinfo, "simIconRes");
		if (result != null) {
			int[] temp = (int[]) result;
			if (temp != null && (temp.length - 1) >= siminfo.mSlot && siminfo.mSlot >= 0)
				siminfo.mSimBackgroundRes = temp[siminfo.mSlot];
		}

		return siminfo;
	}

	/**
	 * On a multi-SIM device, adds operator code and name through the subscription-keyed getters to
	 * the record's fields. On a single-SIM device SIMId is ignored and a record is built only if
	 * slot 0 holds a SIM; null otherwise.
	 */
	@Override
	public TSimInfo getSimInfoBySimId(Context ctx, long SIMId) {

		TSimInfo siminfo = null;

		if (isMulSimCard()) {
			if (this.handle_getSubInfoForSubscriber != null) {
				Object oSubInfoRecord = ReflectUtils.invokeMethod(null, this.handle_getSubInfoForSubscriber, SIMId);
				if (oSubInfoRecord != null) {
					siminfo = fromSubInfoRecord(oSubInfoRecord);

					siminfo.mOperator = getSimOperator(ctx, SIMId);
					siminfo.mOperatorName = getSimOperatorName(ctx, SIMId);
				}
			}
		} else if (isSimInserted(0)) {
			siminfo = fromTelephonyManager();
		}
		return siminfo;
	}

	/**
	 * Both slots are always probed, but on a single-SIM device only slot 0 counts. For example, a
	 * multi-SIM device with slot 0 absent and slot 1 ready gives 1.
	 */
	@Override
	public int getInsertedSimCount() {

		boolean slot_1_inserted, slot_2_inserted;

		slot_1_inserted = this.isSimInserted(0);
		slot_2_inserted = this.isSimInserted(1);

		int simCount = 0;

		if (isMulSimCard()) {
			if (slot_1_inserted && slot_2_inserted) {
				simCount = 2;
			} else if (slot_1_inserted && !slot_2_inserted) {
				simCount = 1;
			} else if (!slot_1_inserted && slot_2_inserted) {
				simCount = 1;
			}
		} else {
			if (slot_1_inserted) {
				simCount = 1;
			}
		}
		return simCount;
	}

	/**
	 * The slot index goes to getSimState unchanged, with no subscription lookup; the state stays
	 * SIM_STATE_UNKNOWN when the handle is missing or the result is null.
	 */
	@Override
	public int getSimStateBySlot(int slotId) {

		int simState = TelephonyManager.SIM_STATE_UNKNOWN;

		if (!isMulSimCard()) {
            simState = TelephonyManager.getDefault().getSimState();
        } else if (this.handle_getSimState != null) {
			Object result = ReflectUtils.invokeMethod(TelephonyManager.getDefault(), this.handle_getSimState, slotId);
			if (result != null) {
				simState = (Integer) result;
			}
		}
		return simState;
	}

	/**
	 * Because UNKNOWN counts as not inserted, a failed state lookup reports the slot as empty.
	 */
	@Override
	public boolean isSimInserted(int slotId) {

		int simState = getSimStateBySlot(slotId);
		return simState != TelephonyManager.SIM_STATE_UNKNOWN
				&& simState != TelephonyManager.SIM_STATE_ABSENT;
	}

	/**
	 * Call state is keyed by subscription id, so the slot is converted first; the result stays
	 * CALL_STATE_IDLE when no answer is obtained.
	 */
	@Override
	public int getCallStateBySlot(int slotId) {

		int callState = TelephonyManager.CALL_STATE_IDLE;
		if (!isMulSimCard()) {
            callState = TelephonyManager.getDefault().getCallState();
        } else {
			if (this.handle_getCallState != null) {
				long simId = getSimIdBySlot(null, slotId);
				Object result = ReflectUtils.invokeMethod(TelephonyManager.getDefault(), this.handle_getCallState, simId);
				if (result != null) {
					callState = (Integer) result;
				}
			}
		}
		return callState;
	}

	/**
	 * Picks one of three strategies: MTK multi-SIM asks the phone service per subscription, other
	 * multi-SIM devices use SIM readiness, and single-SIM devices ask the phone-wide radio. isOn
	 * starts true, but every branch that gets no answer sets it false.
	 */
	@Override
	public boolean isRadioOn(int slotId) {

		boolean isOn = true;
		if (isMulSimCard()) {

			if (TelManager.isMtk) {
				try {
					final ITelephony iTel = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
					if (iTel != null && this.handle_isRadioOnForSubscriber != null) {
						long subId = getSimIdBySlot(null, slotId);
						// A non-positive id, such as the 0 returned for a slot without a
						// subscription, counts as radio off without any call.
						if (subId > 0) {
							Object result = ReflectUtils.invokeMethod(iTel, this.handle_isRadioOnForSubscriber, subId);
							if (result != null) {
								isOn = (Boolean) result;
							} else {
								isOn = false;
							}
						} else {
							isOn = false;
						}
					} else {
						isOn = false;
					}
				} catch (Exception e) {
					logger.d(e.toString());
					isOn = false;
				}
			} else {
				// Without a per-subscription radio query, radio-on here means that the slot's SIM
				// state is READY.
				if (getSimStateBySlot(slotId) != TelephonyManager.SIM_STATE_READY) {
                    isOn = false;
                }
			}
		} else {

			try {
				final ITelephony iTel = ITelephony.Stub.asInterface(ServiceManager.getService("phone"));
				if (iTel != null && this.handle_isRadioOn != null) {
					Object result = ReflectUtils.invokeMethod(iTel, this.handle_isRadioOn);
					if (result != null) {
						isOn = (Boolean) result;
					} else {
						isOn = false;
					}
				} else {
					isOn = false;
				}
			} catch (Exception e) {
				logger.d(e.toString());
				isOn = false;
			}
		}
		return isOn;
	}

	/**
	 * On a single-SIM device the slot maps to id 0, and getSimInfoBySimId ignores that id there
	 * anyway.
	 */
	@Override
	public TSimInfo getSIMInfoBySlot(Context ctx, int slotId) {
		long simId = getSimIdBySlot(ctx, slotId);
		return getSimInfoBySimId(ctx, simId);
	}

	/**
	 * Invoked again on every call rather than cached, and most methods here branch on it; returns
	 * false when the handle is missing or the result is null.
	 */
	@Override
	public boolean isMulSimCard() {

		boolean defaultValue = false;
		Object result = null;
		if (this.handle_isMultiSimEnabled != null) {
			result = ReflectUtils.invokeMethod(TelephonyManager.getDefault(), this.handle_isMultiSimEnabled);
		}
		return result != null ? (Boolean) result : defaultValue;
	}

	/**
	 * On a multi-SIM device the id is passed to the hidden getter; on a single-SIM device simid is
	 * ignored and the default subscriber id is returned.
	 */
	@Override
	public String getSubscriberId(Context ctx, long simid) {

		String scriberId = null;
		TelephonyManager tel = TelephonyManager.getDefault();
		if (isMulSimCard()) {
			if (this.handle_getSubscriberId != null) {
				Object result = ReflectUtils.invokeMethod(tel, this.handle_getSubscriberId, simid);
				if (result != null) {
					scriberId = (String) result;
				}
			}
		} else {
			scriberId = tel.getSubscriberId();
		}

		return scriberId;
	}

	@Override
	public void startCallIntentBySlotId(Context context, String number, int slotId) {

	}

	@Override
	public boolean isSupportVideoCall() {

		return false;
	}

	@Override
	public void bbkPlaceCall(Context context, String number, String suggestionName, boolean isVideo, int slot) {

	}

	@Override
	public void startCallIntent(Context context, String number) {

	}

	/**
	 * On a multi-SIM device the result is an empty string, not null, when the handle is missing or
	 * the invocation gives null.
	 */
	@Override
	public String getSimOperator(Context ctx, long subId) {
		String simOperator = "";
		TelephonyManager tel = TelephonyManager.getDefault();
		if (!isMulSimCard()) {
            simOperator = tel.getSimOperator();
        } else {
			if (this.handle_getSimOperator != null) {
				Object result = ReflectUtils.invokeMethod(tel, this.handle_getSimOperator, subId);
				if (result != null) {
					simOperator = (String) result;
				}
			}
		}
		return simOperator;
	}

	@Override
	public String getSimOperatorName(Context ctx, long subId) {
		String simOperatorName = "";
		TelephonyManager tel = TelephonyManager.getDefault();
		if (!isMulSimCard()) {
            simOperatorName = tel.getSimOperatorName();
        } else {
			if (this.handle_getSimOperatorName != null) {
				Object result = ReflectUtils.invokeMethod(tel, this.handle_getSimOperatorName, subId);
				if (result != null) {
					simOperatorName = (String) result;
				}
			}
		}
		return simOperatorName;
	}

	/**
	 * Returns -1000 when the handle is missing or the invocation gives null.
	 */
	@Override
	public long getDefaultDataSubId(Context ctx) {

		long subId = -1000;
		Object result = null;
		if (this.handle_getDefaultDataSubId != null) {
			result = ReflectUtils.invokeMethod(null, this.handle_getDefaultDataSubId);
		}
		return result != null ? (Long) result : subId;
	}

	/**
	 * Invokes on the TelephonyManager from ctx rather than the default instance, so ctx must be
	 * non-null.
	 */
	@Override
	public boolean getDataEnabled(Context ctx) {

		boolean defaultValue = false;
		Object result = null;
		if (this.handle_getDataEnabled != null) {
			result = ReflectUtils.invokeMethod(ctx.getSystemService(Context.TELEPHONY_SERVICE), this.handle_getDataEnabled);
		}
		return result != null ? (Boolean) result : defaultValue;
	}

	/**
	 * Does nothing when the handle is missing; it gives the caller no sign of success or failure.
	 */
	@Override
	public void setDataEnabled(Context ctx, boolean enable) {

		if (this.handle_setDataEnabled != null) {
			TelephonyManager tel = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			ReflectUtils.invokeMethod(tel, this.handle_setDataEnabled, enable);
		}
	}

    /**
     * Sends a request tagged "API_TAG_getIccCardType" to vivoTelephonyApi on the phone binder and
     * reads "iccCardType" from the reply. A reflection failure is logged and leads to null, and a
     * NullPointerException, such as from a null binder, is caught and logged.
     */
    @Override
    public String getIccCardType() {
        try {
            VivoTelephonyApiParams param = new VivoTelephonyApiParams("API_TAG_getIccCardType");
            ITelephony itel = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
            VivoTelephonyApiParams ret = null;
            try {
                // getDeclaredMethod looks only at methods declared directly on the binder object's
                // runtime class.
                Method vivoTelephonyApi = itel.getClass().getDeclaredMethod("vivoTelephonyApi", VivoTelephonyApiParams.class);
                ret = (VivoTelephonyApiParams) vivoTelephonyApi.invoke(itel, param);
            } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                e.printStackTrace();
                logger.d("vivoTelephonyApi reflect error");
            }
            if (ret != null) {
                return ret.getAsString("iccCardType");
            }
        } catch (NullPointerException e) {
            logger.d(e.toString());
        }
        return null;
    }

	/**
	 * Same flow as the no-argument version, except that the request also carries the slot under
	 * the key "slot".
	 */
	@Override
	public String getIccCardType(int slot) {
		try{
			VivoTelephonyApiParams param = new VivoTelephonyApiParams("API_TAG_getIccCardType");
			param.put("slot", slot);
			ITelephony itel = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
            VivoTelephonyApiParams ret = null;
            try {
                Method vivoTelephonyApi = itel.getClass().getDeclaredMethod("vivoTelephonyApi", VivoTelephonyApiParams.class);
                ret = (VivoTelephonyApiParams) vivoTelephonyApi.invoke(itel, param);
            } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                e.printStackTrace();
                logger.d("vivoTelephonyApi reflect error");
            }
            if (ret != null) {
				return ret.getAsString("iccCardType");
			}
		} catch (NullPointerException e) {
			logger.d(e.toString());
		}
		return null;
	}

	/**
	 * ImsManager's method is static, so it is invoked with a null receiver and ctx as its only
	 * argument; the result is false when no answer is obtained.
	 */
	@Override
	public boolean isVolteEnabledByPlatform(Context ctx) {

		boolean defaultValue = false;
		Object result = null;
		if (this.handle_isVolteEnabledByPlatform != null) {
			result = ReflectUtils.invokeMethod(null, this.handle_isVolteEnabledByPlatform, ctx);
		}
		return result != null ? (Boolean) result : defaultValue;
	}

	/**
	 * Reads the user's Enhanced 4G LTE setting through the static ImsManager method, returning
	 * false when the invocation gives null.
	 */
	@Override
	public boolean isVolteEnabledByUser(Context ctx) {

		boolean defaultValue = false;
		Object result = null;
		if (this.handle_isVolteEnabledByPlatform != null) {
			result = ReflectUtils.invokeMethod(null, this.handle_isVolteEnabledByUser, ctx);
		}
		return result != null ? (Boolean) result : defaultValue;
	}

}
