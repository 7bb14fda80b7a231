/*
 * Forwards SIM, SMS and mobile-data queries to a QcomManagerHelper44 created with each instance,
 * and implements call placement itself. A call starts either from a standard ACTION_CALL intent or
 * from a change notification on a place-call content URI. That URI's path encodes the number, two
 * digit flags and a slot. The static isMotionCall flag supplies the first of those digits for
 * every instance.
 */
package com.vivo.tel.common.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vivo.tel.common.IBaseManager;
import com.vivo.tel.common.TSimInfo;

public class QcomManager44 implements IBaseManager {
    private QcomManagerHelper44 helper = new QcomManagerHelper44();

    @Override
    public void sendTextMessage(String destinationAddress, String scAddress,
            String text, PendingIntent sentIntent,
            PendingIntent deliveryIntent, int slotId) {
        helper.sendTextMessage(destinationAddress, scAddress, text, sentIntent,
                deliveryIntent, slotId);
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
        // Only a number of the form 86 followed by exactly 11 digits gets a "+" prefix. The path
        // then ends in "00" and the raw slot, the layout bbkPlaceCall uses with both flags 0; for
        // example, number 8612345678901 with slot 1 gives the path +8612345678901001. Unlike
        // bbkPlaceCall, the slot is not normalized, and number must be non-null.
        String tempNumber = number;
        // 只有当号码是86形式的，才自动给“+”号
        if (tempNumber.matches("86[0-9]{11}")) {
            tempNumber = "+" + tempNumber;
        }
        context.getContentResolver().notifyChange(
                Uri.parse("content://bbk_place_call/" + tempNumber + "00"
                        + slotId), null);
    }

    /**
     * Shared by all instances; bbkPlaceCall writes it as the first flag digit, 1 when true and 0
     * otherwise.
     */
    public static boolean isMotionCall = false;

    @Override
    public void startCallIntent(Context context, String number) {
        // Starts a standard call from a tel: URI; setFlags replaces any flags already on the
        // intent with the given value.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
                number, null));
        intent.setFlags(524288);
        context.startActivity(intent);
    }

    /**
     * 通过通知 content://bbk_place_call/ 发起拨号，SIP 地址（含 '@'）不处理
     */
    @Override
    public void bbkPlaceCall(Context context, String number,
            String suggestionName, boolean isVideo, int slot) {
        if (number.indexOf('@') >= 0) {
            return;
        }
        // 0代表卡1，1代表卡2，其余一律为3
        if (slot != 0 && slot != 1) {
            slot = 3;
        }
        // Without a suggestion name, the path is the number, then the motion digit, the video
        // digit and the slot; for example, number 10086 with motion off, video off and slot 7
        // gives 10086003. With a name, the name and the separator character come before the
        // number.
        if (suggestionName == null) {
            context.getContentResolver().notifyChange(
                Uri.parse("content://bbk_place_call/"
                        + number
                        + (QcomManager44.isMotionCall ? "1" : "0")
                        + (isVideo ? "1" : "0") + slot), null);
        } else {
            // 使用\u534d这个汉字做分割用
            context.getContentResolver().notifyChange(
                    Uri.parse("content://bbk_place_call/" + suggestionName
                            + "\u534d" + number + ( QcomManager44.isMotionCall ? "1" : "0")
                            + (isVideo ? "1" : "0") + slot), null);

        }
    }

    /**
     * Operator and data queries go to the helper, while card type and VoLTE are answered locally
     * as null and false.
     */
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
