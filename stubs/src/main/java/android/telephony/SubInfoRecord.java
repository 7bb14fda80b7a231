/*
 * Stand-in for the MediaTek Android L framework's android.telephony.SubInfoRecord, the record of
 * one active subscription (reached through SubscriptionManager.getActiveSubInfoList by reflection).
 * On such a phone the platform's own class is used. Plain fields only.
 */
package android.telephony;

public class SubInfoRecord {
    public long subId;
    public String iccId;
    public int slotId;
    public String displayName;
    public String number;
    public int displayNumberFormat;
    public int color;
    public int[] simIconRes;
}
