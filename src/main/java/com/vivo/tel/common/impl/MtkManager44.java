/*
 * Implements IBaseManager by forwarding SIM, SMS, data and operator queries to a
 * MtkManagerHelper44 that each instance creates and owns. Call placement is handled here instead,
 * either by notifying a content URI or by starting a CALL intent. The ICC card type and VoLTE
 * queries return fixed null or false. The static isMotionCall flag is shared by all instances and
 * is written into every URI that bbkPlaceCall builds.
 */
package com.vivo.tel.common.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vivo.tel.common.IBaseManager;
import com.vivo.tel.common.TSimInfo;

public class MtkManager44 implements IBaseManager {

    private MtkManagerHelper44 helper = new MtkManagerHelper44();


    @Override
    public void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {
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

    /**
     * Public and static, so any code can change it; bbkPlaceCall reads it at call time and writes
     * "1" or "0" into the URI.
     */
    public static boolean isMotionCall = false;

    /**
     * A number of 86 followed by exactly 11 digits gets a leading "+". The URI path then ends with
     * "00" and the slot, so "8612345678901" on slot 1 yields the path "+8612345678901001". The two
     * zeros sit where bbkPlaceCall writes its motion and video digits.
     */
    @Override
    public void startCallIntentBySlotId(Context context, String number, int slotId) {
    	String tempNumber = number;
    	// String.matches must match the whole string, so only 13-digit values qualify; an empty or
    	// longer string is left unchanged.
    	if(number.matches("86[0-9]{11}")) {
    		tempNumber = "+" + number;
    	}
    	context.getContentResolver().notifyChange(Uri.parse("content://bbk_place_call/" + tempNumber + "00" + slotId), null);
    }

    @Override
    public void startCallIntent(Context context, String number) {
        // Builds a tel: URI from the raw number, so no slot is chosen here.
        Intent intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", number, null));
        intent.setFlags(524288);
        context.startActivity(intent);
    }

    /**
     * Numbers containing '@' produce no notification at all. Any slot other than 0 or 1 becomes 3.
     * The path is the number, a motion digit, a video digit and the slot, so "12345" with
     * isMotionCall false, isVideo true and slot 1 gives "12345011". With a suggestion name, the
     * name and a fixed separator character come before the number.
     */
    @Override
    public void bbkPlaceCall(Context context, String number, String suggestionName, boolean isVideo, int slot) {

        if (number.indexOf('@') < 0) {

            if (slot != 0 && slot != 1) {
                slot = 3;
            }

            if (suggestionName == null) {
                context.getContentResolver().notifyChange(Uri.parse(
                        "content://bbk_place_call/" + number + (isMotionCall ? "1" : "0") + (isVideo ? "1" : "0") + slot), null);
            } else {
                context.getContentResolver().notifyChange(Uri.parse(
                        "content://bbk_place_call/" + suggestionName + "\u534d" + number + (isMotionCall ? "1" : "0") + (isVideo ? "1" : "0") + slot), null);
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

    /**
     * Returns fixed values for this ICC card type query and the three below, without consulting
     * the helper or the device.
     */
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
