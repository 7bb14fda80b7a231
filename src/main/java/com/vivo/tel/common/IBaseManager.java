/*
 * Declares the telephony operations that callers use without knowing the implementation: sending
 * SMS, switching mobile data, querying SIM and call state, checking VoLTE and video calls, and
 * placing calls. SIMs are addressed three ways: by slot index, by a long SIM id and by a long
 * subscription id. Several methods convert between slot and SIM id.
 */
package com.vivo.tel.common;

import android.app.PendingIntent;
import android.content.Context;

public interface IBaseManager {

    public void sendTextMessage(String number, String scAddres, String sendText,
            PendingIntent sendIntent, PendingIntent deliverIntent, int slotId);

    public void setDataEnabled(Context context, boolean enable);

    public boolean getDataEnabled(Context context);

    public boolean isMulSimCard();

    public int getInsertedSimCount();

    public String getIccCardType(int slotId);

    public String getIccCardType();

    public boolean isVolteEnabledByPlatform(Context context);

    public boolean isVolteEnabledByUser(Context context);

    public boolean isRadioOn(int slotId);

    public int getSlotBySimId(Context context, long simId);

    public String getSubscriberId(Context context, long simId);

    public long getSimIdBySlot(Context context, int slot);

    /**
     * Both lookups return a TSimInfo, whose mSlot and mSimId link the two ways of addressing a
     * SIM.
     */
    public TSimInfo getSIMInfoBySlot(Context context, int slot);

    public TSimInfo getSimInfoBySimId(Context context, long simId);

    public String getSimOperator(Context context, long subId);

    public String getSimOperatorName(Context context, long subId);

    public int getCallStateBySlot(int slotId);

    public int getSimStateBySlot(int slotId);

    public boolean isSimInserted(int slotId);

    public void bbkPlaceCall(Context context, String type, String location, boolean Incall,
            int slot);

    public void startCallIntentBySlotId(Context mContext, String num, int slotId);

    public void startCallIntent(Context mContext, String num);

    public long getDefaultDataSubId(Context context);

    public boolean isSupportVideoCall();

}
