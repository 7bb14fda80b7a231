/*
 * Stand-in for the vendor framework's android.telephony.FtSubInfo, the subscription record that
 * FtTelephony.getSubInfoBySlot hands out. On the vendor's phone the platform's own class is used;
 * here it carries the ICC id of the platform's SubscriptionInfo.
 */
package android.telephony;

public class FtSubInfo {
    public String mIccId;
}
