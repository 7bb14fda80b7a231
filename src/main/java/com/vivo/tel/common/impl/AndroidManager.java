/*
 * Supplies the fallback backend that TelManager picks when the platform property matches neither
 * of its two known values. Every query returns a fixed neutral value (false, 0 or null) and every
 * action method does nothing, so callers get predictable results on such platforms.
 */
package com.vivo.tel.common.impl;

import android.app.PendingIntent;
import android.content.Context;

import com.vivo.tel.common.IBaseManager;
import com.vivo.tel.common.TSimInfo;

public class AndroidManager implements IBaseManager {

	@Override
	public boolean getDataEnabled(Context ctx) {
		return false;
	}

	@Override
	public long getDefaultDataSubId(Context ctx) {
		// 0 is above TelManager.INVALID_SUB_ID, so isValidSubId accepts this result.
		return 0;
	}

	@Override
	public boolean isMulSimCard() {
		// Returning false makes TelManager.isDoubleMode return false without querying SIM states
		// or counts.
		return false;
	}

	/**
	 * Nothing is sent, so neither PendingIntent is ever fired and callers waiting on them get no
	 * callback.
	 */
	@Override
	public void sendTextMessage(String destinationAddress, String scAddress,
			String text, PendingIntent sentIntent, PendingIntent deliveryIntent,
			int slotId) {
	}

	@Override
	public long getSimIdBySlot(Context ctx, int slot) {
		return 0;
	}

	@Override
	public int getSlotBySimId(Context ctx, long SIMId) {
		return 0;
	}

	@Override
	public TSimInfo getSimInfoBySimId(Context ctx, long SIMId) {
		return null;
	}

	@Override
	public boolean isSimInserted(int slotId) {
		return false;
	}

	@Override
	public boolean isRadioOn(int slotId) {
		return false;
	}

	@Override
	public int getInsertedSimCount() {
		return 0;
	}

	@Override
	public boolean isSupportVideoCall() {
		return false;
	}

	@Override
	public int getSimStateBySlot(int slotId) {
		// 0 equals TelephonyManager.SIM_STATE_UNKNOWN.
		return 0;
	}

	@Override
	public int getCallStateBySlot(int slotId) {
		// 0 equals TelephonyManager.CALL_STATE_IDLE.
		return 0;
	}

	@Override
	public TSimInfo getSIMInfoBySlot(Context ctx, int slotId) {
		// A null here makes TelManager.getNameBySlot return an empty string.
		return null;
	}

	@Override
	public String getSubscriberId(Context ctx,long subId) {
		return null;
	}

	@Override
	public void startCallIntentBySlotId(Context context, String number,
			int slotId) {
	}

	@Override
	public void startCallIntent(Context context, String number) {
		
	}

	@Override
	public void bbkPlaceCall(Context context, String number, String suggestionName, boolean isVideo,
			int slot) {
		
	}

	@Override
	public String getSimOperator(Context ctx, long subId) {
		return null;
	}

	@Override
	public String getSimOperatorName(Context ctx, long subId) {
		return null;
	}

	@Override
	public void setDataEnabled(Context ctx,boolean enable) {
		
	}

	@Override
	public String getIccCardType() {
		return null;
	}

	@Override
	public String getIccCardType(int slot) {
		return null;
	}

	@Override
	public boolean isVolteEnabledByPlatform(Context ctx) {
		return false;
	}

	@Override
	public boolean isVolteEnabledByUser(Context ctx) {
		return false;
	}

}
