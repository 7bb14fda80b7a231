package com.vivo.tel.common.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vivo.tel.common.IBaseManager;
import com.vivo.tel.common.TSimInfo;

public class QcomManager50 implements IBaseManager {
	/**
	 * Each instance gets its own helper, and every method except the three call-placing ones
	 * delegates to it.
	 */
	private ManagerHelper50 helper = new ManagerHelper50();
    /**
     * Public and static, so a single value is shared by all QcomManager50 instances and can be set
     * from outside. bbkPlaceCall reads it on each call.
     */
    public static boolean isMotionCall = false;

	@Override
	public void sendTextMessage(String destinationAddress, String scAddress,
			String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent, int slot) {
		helper.sendTextMessage(destinationAddress, scAddress, text,
				sentIntent, deliveryIntent, slot);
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
	public boolean isSimInserted(int slot) {
		return helper.isSimInserted(slot);
	}

	@Override
	public boolean isRadioOn(int slot) {
		return helper.isRadioOn(slot);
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
	public int getSimStateBySlot(int slot) {
		return helper.getSimStateBySlot(slot);
	}

	@Override
	public int getCallStateBySlot(int slot) {
		return helper.getCallStateBySlot(slot);
	}

	@Override
	public TSimInfo getSIMInfoBySlot(Context ctx, int slot) {
		return helper.getSIMInfoBySlot(ctx, slot);
	}

	@Override
	public boolean isMulSimCard() {
		return helper.isMulSimCard();
	}

	@Override
	public String getSubscriberId(Context ctx, long subid) {
		return helper.getSubscriberId(ctx, subid);
	}

	@Override
	public void startCallIntentBySlotId(Context context, String number, int slotId) {
		String tempNumber = number;
		// Matches only "86" followed by exactly eleven digits, so a number already starting with
		// "+" passes through unchanged. A null number throws here.
		if (number.matches("86[0-9]{11}")) {
			tempNumber = "+" + number;
		}
		// Uses the same tail layout as bbkPlaceCall with both flags fixed at 0, so slotId 1 ends
		// the URI in "001". slotId is not clamped, so 12 gives a four-character tail.
		context.getContentResolver().notifyChange(Uri.parse("content://bbk_place_call/" + tempNumber + "00" + slotId), null);
	}

	@Override
	public void startCallIntent(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
		// setFlags replaces any flags already on the intent rather than adding to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		context.startActivity(intent);
	}

    @Override
    public void bbkPlaceCall(Context context, String number, String mName, boolean isVideo, int phoneId) {
        if (number.indexOf('@') < 0) {
		if (phoneId != 0 && phoneId != 1) {
            phoneId = 3;
		}
		if (mName == null) {
			context.getContentResolver().notifyChange(Uri.parse(
				"content://bbk_place_call/" + number + (isMotionCall ? "1" : "0") + (isVideo ? "1" : "0") + phoneId), null);
		} else {
			context.getContentResolver().notifyChange(Uri.parse(
				"content://bbk_place_call/" + mName + "\u534d" + number + (isMotionCall ? "1" : "0") + (isVideo ? "1" : "0") + phoneId), null);
		}
        }
    }

    @Override
    public String getSimOperator(Context ctx, long subid) {
        return helper.getSimOperator(ctx, subid);
    }

    @Override
    public String getSimOperatorName(Context ctx, long subid) {
        return helper.getSimOperatorName(ctx, subid);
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
    public void setDataEnabled(Context ctx, boolean enabled) {
        helper.setDataEnabled(ctx, enabled);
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
