/*
 * Chooses one telephony backend when first constructed and routes each IBaseManager call through
 * it. A static initializer reads system properties once to set the platform flags and ROM version.
 * The private constructor, reached through getDefault, then picks an implementation from the SDK
 * level and those flags and stores it in the static sImpl. Each overriding method forwards its
 * arguments to sImpl and logs the result through logd. A few helpers combine those calls, such as
 * isDoubleMode and getNameBySlot, and others work without sImpl, such as the reflection helpers
 * and isForCMCCTest.
 */
package com.vivo.tel.common;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.widget.AbsListView;

import com.android.internal.app.IBatteryStats;
import com.vivo.tel.common.impl.AndroidManager;
import com.vivo.tel.common.impl.MtkManager44;
import com.vivo.tel.common.impl.MtkManager50;
import com.vivo.tel.common.impl.MtkManager51;
import com.vivo.tel.common.impl.QcomManager44;
import com.vivo.tel.common.impl.QcomManager50;
import com.vivo.tel.common.impl.QcomManager51;

import java.io.IOException;
import java.lang.reflect.Method;

public class TelManager implements IBaseManager {

	/**
	 * Sub ids must be strictly greater than this value to pass isValidSubId.
	 */
	public final static long INVALID_SUB_ID = -1000;
	/**
	 * Gates logd only, and nothing in this class assigns it, so the delegate logging stays silent
	 * unless this initial value is changed.
	 */
	private static boolean DEBUG_ENABLE = false;
	private static final Logit logger = new Logit(
			TelManager.class.getSimpleName());

	/**
	 * Raw value of the PLATFORM_TAG property, filled by init; an unset or unrecognised value
	 * leaves both isMtk and isQcom false.
	 */
	private static String PLATFORM_INFO = null;
	private static String QCOM_PLATFORM = "QCOM";
	private static String MTK_PLATFORM = "MTK";
	private static String PLATFORM_TAG = "ro.vivo.product.solution";
	private static String ROM_VERSION_KEY = "ro.vivo.rom.version";
	public static boolean isMtk = false;
	public static boolean isQcom = false;
	public static float VIVO_ROM_VERSION = 1.0f;
	public static int ANDROID_VERSION = Build.VERSION.SDK_INT;
	/**
	 * Shared by every instance and assigned at most once, by the first constructor call.
	 */
	private static IBaseManager sImpl = null;
	private static TelManager sInstance = null;
	public static final int SLOT_ID_1 = 0;
	public static final int SLOT_ID_2 = 1;
	private Context mContext;
	static {
		// Static initialisers run in text order, so this call sees the key constants declared
		// above it; moving those constants below this block would make init read them as null.
		init();
	}

	private static void logd(String msg) {
		if (DEBUG_ENABLE)
			logger.d(msg);
	}

	private static void init() {
		VIVO_ROM_VERSION = getRomVersion();
		PLATFORM_INFO = SystemProperties.get(PLATFORM_TAG);
		// The two flags compare against different strings, so at most one of them can be true.
		isQcom = QCOM_PLATFORM.equals(PLATFORM_INFO);
		isMtk = MTK_PLATFORM.equals(PLATFORM_INFO);
		// Uses logger directly rather than logd, so this summary is written whatever DEBUG_ENABLE
		// holds.
		logger.d("isQcom == " + isQcom + ";isMtk == " + isMtk + ";ANDROID_VERSION == "+ANDROID_VERSION);

	}

	/**
	 * API levels below 21 select the 44 classes, level 21 the 50 classes, and 22 or above the 51
	 * classes, with AndroidManager whenever neither flag is set. For example, SDK 21 with isMtk
	 * true yields MtkManager50. Because of the null check, only the first construction chooses the
	 * backend.
	 */
	private TelManager() {
		if (sImpl == null) {
			if (ANDROID_VERSION < 21) {
				if (isMtk) {
					sImpl = new MtkManager44();
				} else if (isQcom) {
					sImpl = new QcomManager44();
				} else {
					sImpl = new AndroidManager();
				}
			} else if (ANDROID_VERSION < 22) {
				if (isMtk) {
					sImpl = new MtkManager50();
				} else if (isQcom) {
					sImpl = new QcomManager50();
				} else {
					sImpl = new AndroidManager();
				}
			} else {
				if (isMtk) {
					sImpl = new MtkManager51();
				} else if (isQcom) {
					sImpl = new QcomManager51();
				} else {
					sImpl = new AndroidManager();
				}
			}
		}
	}

	/**
	 * Only exact strings are mapped; any other value, including an empty one, keeps the 1.0
	 * default, so rom_3.5 would read as 1.0.
	 */
	public static float getRomVersion() {
		String versionStr = SystemProperties.get(ROM_VERSION_KEY);
		float version = 1.0f;
		if (versionStr.equals("rom_1.0")) {
			version = (float) 1.0;
		} else if (versionStr.equals("rom_1.5")) {
			version = (float) 1.5;
		} else if (versionStr.equals("rom_2.0")) {
			version = (float) 2.0;
		} else if (versionStr.equals("rom_2.5")) {
			version = (float) 2.5;
		} else if (versionStr.equals("rom_3.0")) {
			version = (float) 3.0;
		}
		return version;
	}

	public static boolean isMtk() {
		return isMtk;
	}

	public static boolean isQcom() {
		return isQcom;
	}

	/**
	 * Lazily creates the single instance on the first call; later calls return the same object and
	 * therefore the same sImpl.
	 */
	public static TelManager getDefault() {
		if (sInstance == null) {
			sInstance = new TelManager();
		}
		return sInstance;
	}

	/**
	 * Returns an empty string rather than null when the backend has no SIM info for the slot, as
	 * AndroidManager always does.
	 */
	public String getNameBySlot(Context ctx, int slotId) {
		TSimInfo SIMInfo = getSIMInfoBySlot(ctx, slotId);
		return SIMInfo != null ? SIMInfo.mDisplayName : "";
	}

	public boolean isForCMCCTest() {
		// The empty-string default keeps toUpperCase from running on null, and upper-casing makes
		// the match ignore case.
		String OpName = SystemProperties.get("ro.vivo.op.entry", "");
		return "CMCC".equals(OpName.toUpperCase());
	}

	/**
	 * True only on a multi-SIM device with exactly two SIMs inserted whose slots agree, both READY
	 * or both not READY. For example, slot 0 READY and slot 1 ABSENT gives false, as does any
	 * single-SIM case. The doubleMode local is only ever true.
	 */
	public boolean isDoubleMode() {
		boolean doubleMode = true;
		if (isMulSimCard() && getInsertedSimCount() == 2) {
			int slot1State = getSimStateBySlot(0);
			int slot2State = getSimStateBySlot(1);
			if (slot1State == TelephonyManager.SIM_STATE_READY
					&& slot2State == TelephonyManager.SIM_STATE_READY) {
				return doubleMode;
			} else if (slot1State != TelephonyManager.SIM_STATE_READY
					&& slot2State != TelephonyManager.SIM_STATE_READY) {
				return doubleMode;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Resolves the slot to an id with getSimIdBySlot, then asks the backend directly rather than
	 * through getSubscriberId, so only this method's own log line is written.
	 */
	public String getSubscriberIdBySlotid(Context ctx, int slotId) {
		long simid = getSimIdBySlot(ctx, slotId);
		String result = sImpl.getSubscriberId(ctx, simid);
		logd("getSubscriberId==>" + result);
		return result;
	}

	public boolean isValidSubId(long subId) {
		// Example: -999 passes and -1000 fails; 0, which AndroidManager returns for ids, passes.
		return subId > INVALID_SUB_ID ? true : false;
	}

	/**
	 * Wraps the battery statistics in a shared-memory descriptor.
	 * @param service
	 * @throws ReflectiveOperationException
	 */
	public ParcelFileDescriptor getStatisticsStream(IBatteryStats service)
			throws ReflectiveOperationException {
		
		// getStatistics is reached by reflection, since newer platforms no longer have it. Its
		// absence, or a RemoteException from it (wrapped in an InvocationTargetException),
		// propagates to the caller. A failure to build the descriptor is only logged, and null is
		// returned.
		ParcelFileDescriptor stats_pfd = null;
        byte[] stats = (byte[]) service.getClass().getMethod("getStatistics").invoke(service);
        try {
            stats_pfd = ParcelFileDescriptor.fromData(stats, "battery-stats");
        } catch (IOException e) {
        	// Logged through logger directly, so the message appears even when DEBUG_ENABLE is
        	// false.
        	logger.d("Unable to create shared memory"+e.toString());
        }
        return stats_pfd;
	}

	/**
	 * This and the other overriding methods below add only a debug log line around the matching
	 * sImpl call, so their results, nulls included, come straight from the backend. Being instance
	 * methods, they can only run after the constructor has set sImpl.
	 */
	@Override
	public boolean isMulSimCard() {
		boolean result = sImpl.isMulSimCard();
		logd("isMulSimCard ==>" + result);
		return result;
	}

	@Override
	public void sendTextMessage(String destinationAddress, String scAddress,
			String text, PendingIntent sentIntent, PendingIntent deliveryIntent,
			int slotId) {
		logd("sendTextMessage.....");
		sImpl.sendTextMessage(destinationAddress, scAddress, text, sentIntent,
				deliveryIntent, slotId);
	}

	@Override
	public long getSimIdBySlot(Context ctx, int slot) {
		long result = sImpl.getSimIdBySlot(ctx, slot);
		logd("getSimIdBySlot ==>" + result);
		return result;
	}

	@Override
	public int getSlotBySimId(Context ctx, long SIMId) {
		int result = sImpl.getSlotBySimId(ctx, SIMId);
		logd("getSlotBySimId==>" + result);
		return result;
	}

	@Override
	public TSimInfo getSimInfoBySimId(Context ctx, long SIMId) {
		TSimInfo result = sImpl.getSimInfoBySimId(ctx, SIMId);
		// Null results get a separate log line because toString cannot be called on them.
		if (result != null) {
			logd("getSimInfoBySimId==>" + result.toString());
		}else{
			logd("getSimInfoBySimId==>null");
		}
		return result;
	}

	@Override
	public boolean isSimInserted(int slotId) {
		boolean result = sImpl.isSimInserted(slotId);
		logd("isSimInserted==>" + result);
		return result;
	}

	@Override
	public boolean isRadioOn(int slotId) {
		boolean result = sImpl.isRadioOn(slotId);
		logd("isRadioOn==>" + result);
		return result;
	}

	@Override
	public int getInsertedSimCount() {
		int result = sImpl.getInsertedSimCount();
		logd("getInsertedSimCount==>" + result);
		return result;
	}

	@Override
	public boolean isSupportVideoCall() {
		boolean result = sImpl.isSupportVideoCall();
		logd("isSupportVideoCall==>" + result);
		return result;
	}

	@Override
	public int getSimStateBySlot(int slotId) {
		int result = sImpl.getSimStateBySlot(slotId);
		logd("getSimStateBySlot==>" + result);
		return result;
	}

	@Override
	public int getCallStateBySlot(int slotId) {
		int result = sImpl.getCallStateBySlot(slotId);
		logd("getCallStateBySlot==>" + result);
		return result;
	}

	@Override
	public TSimInfo getSIMInfoBySlot(Context ctx, int slotId) {
		TSimInfo result = sImpl.getSIMInfoBySlot(ctx, slotId);
		if (result != null) {
			logd("getSIMInfoBySlot==>" + result.toString());
		}else{
			logd("getSIMInfoBySlot==>null");
		}
		return result;
	}

	@Override
	public String getSubscriberId(Context ctx, long simid) {
		String result = sImpl.getSubscriberId(ctx, simid);
		logd("getSubscriberId==>" + result);
		return result;
	}

	@Override
	public void startCallIntentBySlotId(Context context, String number,
			int slotId) {
		logd("startCallIntentBySlotId.....");
		sImpl.startCallIntentBySlotId(context, number, slotId);
	}

	@Override
	public void startCallIntent(Context context, String number) {
		logd("startCallIntent......");
		sImpl.startCallIntent(context, number);
	}

	@Override
	public void bbkPlaceCall(Context context, String number, String suggestionName, boolean isVideo, int slot) {
		logd("bbkPlaceCall........");
		sImpl.bbkPlaceCall(context, number, suggestionName, isVideo, slot);
	}

	@Override
	public String getSimOperator(Context ctx, long subId) {
		String result = sImpl.getSimOperator(ctx, subId);
		logd("getSimOperator==>" + result);
		return result;
	}

	@Override
	public String getSimOperatorName(Context ctx, long subId) {
		String result = sImpl.getSimOperatorName(ctx, subId);
		logd("getSimOperatorName==>" + result);
		return result;
	}

	@Override
	public long getDefaultDataSubId(Context ctx) {
		long result = sImpl.getDefaultDataSubId(ctx);
		logd("getDefaultDataSubId==>" + result);
		return result;
	}

	@Override
	public boolean getDataEnabled(Context ctx) {
		boolean result = sImpl.getDataEnabled(ctx);
		logd("getDataEnabled==>" + result);
		return result;
	}

	@Override
	public void setDataEnabled(Context ctx, boolean enable) {
		logd("setDataEnabled......");
		sImpl.setDataEnabled(ctx, enable);
	}

	/**
	 * Enables the spring effect and disables the edge effect of the list,
	 * via reflection when the list class provides these methods.
	 */
	public void setListViewScrollEnabled(AbsListView listView) {
		try {
			// Both lookups run before either call, so an exception from the second lookup skips
			// both effects, while a null from a lookup skips only that method.
			Method m_setSpringEffect = ReflectUtils.getMethod(listView
					.getClass(), "setSpringEffect",
					new Class[] { boolean.class });
			Method m_setEdgeEffect = ReflectUtils.getMethod(listView.getClass(),
					"setEdgeEffect", new Class[] { boolean.class });
			if (m_setSpringEffect != null) {
				ReflectUtils.invokeMethod(listView, m_setSpringEffect,
						new Object[] { true });
			}
			if (m_setEdgeEffect != null) {
				ReflectUtils
						.invokeMethod(listView, m_setEdgeEffect, new Object[] {
								false });
			}
		} catch (Exception e) {
			// Any exception ends here, leaving the list unchanged or partly changed, and is logged
			// only when DEBUG_ENABLE is true.
			logd("setListViewScrollEnabled false");
		}
	}

	@Override
	public String getIccCardType() {
		String result = sImpl.getIccCardType();
		logd("getIccCardType==>" + result);
		return result;
	}

	@Override
	public String getIccCardType(int slot) {
		String result = sImpl.getIccCardType(slot);
		logd("getIccCardType==>" + result);
		return result;
	}

	@Override
	public boolean isVolteEnabledByPlatform(Context ctx) {
		boolean result = sImpl.isVolteEnabledByPlatform(ctx);
		logd("isVolteEnabledByPlatform==>" + result);
		return result;
	}

	@Override
	public boolean isVolteEnabledByUser(Context ctx) {
		boolean result = sImpl.isVolteEnabledByUser(ctx);
		logd("isVolteEnabledByUser==>" + result);
		return result;
	}

}
