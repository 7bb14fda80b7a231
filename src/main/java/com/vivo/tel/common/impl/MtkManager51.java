package com.vivo.tel.common.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vivo.tel.common.IBaseManager;
import com.vivo.tel.common.TSimInfo;

public class MtkManager51 implements IBaseManager {

	/**
	 * Holds all behaviour for the forwarding methods; they add no checks or conversions of their
	 * own.
	 */
	private ManagerHelper51 helper = new ManagerHelper51();
	
    /**
     * Static and public, so it is shared across instances and set externally; only bbkPlaceCall
     * reads it, writing 1 or 0 right after the number.
     */
    public static boolean isMotionCall = false;

	@Override
	public void sendTextMessage(String destinationAddress, String scAddress,
								String text, PendingIntent sentIntent, PendingIntent deliveryIntent,
								int slotId) {
		helper.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent, slotId);
	}

	@Override
	public long getSimIdBySlot(Context ctx, int slot) {
		return helper.getSimIdBySlot(ctx, slot);
	}

	@Override
	public int getSlotBySimId(Context ctx, long SIMId) {
		return helper.getSlotBySimId(ctx, SIMId);
	}

	@Override
	public TSimInfo getSimInfoBySimId(Context ctx, long SIMId) {
		return helper.getSimInfoBySimId(ctx, SIMId);
	}

	@Override
	public boolean isSimInserted(int slotId) {
		return helper.isSimInserted(slotId);
	}

	@Override
	public boolean isRadioOn(int slotId) {
		return helper.isRadioOn(slotId);
	}

	@Override
	public int getInsertedSimCount() {
		return helper.getInsertedSimCount();
	}

	@Override
	public boolean isSupportVideoCall() {
		return helper.isSupportVideoCall();
	}

	@Override
	public int getSimStateBySlot(int slotId) {
		return helper.getSimStateBySlot(slotId);
	}

	@Override
	public int getCallStateBySlot(int slotId) {
		return helper.getCallStateBySlot(slotId);
	}

	@Override
	public TSimInfo getSIMInfoBySlot(Context ctx, int slotId) {
		return helper.getSIMInfoBySlot(ctx, slotId);
	}

	@Override
	public boolean isMulSimCard() {
		return helper.isMulSimCard();
	}

	@Override
	public String getSubscriberId(Context ctx, long simid) {
		return helper.getSubscriberId(ctx, simid);
	}

	@Override
	public void startCallIntentBySlotId(Context context, String number,
			int slotId) {
        String tempNumber = number;
        // Prefixes a plus only for 86 followed by exactly eleven digits, e.g. 8613912345678
        // becomes +8613912345678.
        if (number.matches("86[0-9]{11}")) {
            tempNumber = "+" + number;
        }
        context.getContentResolver().notifyChange(Uri.parse("content://bbk_place_call/" + tempNumber + "00" + slotId), null);
	}
	
	@Override
	public void startCallIntent(Context context, String number) {
        Intent outgoingCall = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
                number, null));

        // setFlags overwrites rather than adds, so only the value 524288 is set.
        outgoingCall.setFlags(524288);

        context.startActivity(outgoingCall);
	}

	@Override
	public void bbkPlaceCall(Context context, String number, String suggestionName, boolean isVideo, int slot) {
        // Addresses containing @ are ignored entirely.
        if(number.indexOf('@') < 0) {
            // Any slot other than 0 or 1 is passed on as 3.
            if (slot != 0 && slot != 1){
        		slot = 3;
        	}
        	
            if(suggestionName==null) {
                context.getContentResolver().notifyChange(
                        Uri.parse("content://bbk_place_call/" + number + (isMotionCall?"1":"0") + (isVideo?"1":"0") + slot), null);
            } else {
                // The name and a fixed separator character are put before the number; the flag and
                // slot digits still end the path.
                context.getContentResolver().notifyChange(
                        Uri.parse("content://bbk_place_call/" + suggestionName + "\u534d" + number + (isMotionCall?"1":"0") + (isVideo?"1":"0") + slot), null);
            }
        }
	}

	@Override
	public String getSimOperator(Context ctx, long subId) {
		return helper.getSimOperator(ctx, subId);
	}

	@Override
	public String getSimOperatorName(Context ctx, long subId) {
		return helper.getSimOperatorName(ctx, subId);
	}

	@Override
	public long getDefaultDataSubId(Context ctx) {
		return helper.getDefaultDataSubId(ctx);
	}

	@Override
	public boolean getDataEnabled(Context ctx) {
		return helper.getDataEnabled(ctx);
	}

	@Override
	public void setDataEnabled(Context ctx, boolean enable) {
		helper.setDataEnabled(ctx, enable);
	}

	@Override
	public String getIccCardType() {
		return helper.getIccCardType();
	}

	@Override
	public String getIccCardType(int slot) {
		return helper.getIccCardType(slot);
	}

	@Override
	public boolean isVolteEnabledByPlatform(Context ctx) {
		return helper.isVolteEnabledByPlatform(ctx);
	}

	@Override
	public boolean isVolteEnabledByUser(Context ctx) {
		return helper.isVolteEnabledByUser(ctx);
	}

}
