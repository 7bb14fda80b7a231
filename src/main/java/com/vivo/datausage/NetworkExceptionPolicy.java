/*
 * Holds one SIM's exception-snooze time, identified by subscriber id and sim id. The snooze is
 * cleared by setting the sentinel SNOOZE_NEVER (-1), which hasExceptionSnooze tests, and any other
 * value counts as a snooze. Instances cross a Parcel in writeToParcel's field order, compare equal
 * on sim id plus subscriber id, hash on subscriber id alone, and sort by ascending sim id.
 */
package com.vivo.datausage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;
import com.vivo.sda.utils.LogUtils;

public class NetworkExceptionPolicy implements Parcelable,
        Comparable<NetworkExceptionPolicy> {
    private static final String TAG = "NetworkExceptionPolicy";

    public final String mSubScriberId;
    public final long mSimId;
    /**
     * Snooze time, or SNOOZE_NEVER when there is none; the only field that can change after
     * construction, and ignored by equals and hashCode.
     */
    public long lastExptionSnooze;

    public final static int SNOOZE_NEVER = -1;

    public NetworkExceptionPolicy(String subScriberId, long simId,
            long exptionSnooze) {
        mSubScriberId = subScriberId;
        mSimId = simId;
        lastExptionSnooze = exptionSnooze;
        log("NetworkExceptionPolicy subScriberId:" + subScriberId
                + " mSimId:" + mSimId + " lastExptionSnooze:"
                + lastExptionSnooze);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them.
     */
    public NetworkExceptionPolicy(Parcel in) {
        mSubScriberId = in.readString();
        mSimId = in.readLong();
        lastExptionSnooze = in.readLong();
    }

    public void clearExceptionSnooze() {
        lastExptionSnooze = SNOOZE_NEVER;
        log("clearExceptionSnooze");
    }

    public void setExceptionSnooze(long snoozeTime) {
        lastExptionSnooze = snoozeTime;
        log("setExceptionSnooze lastExptionSnooze:" + lastExptionSnooze);
    }

    public boolean hasExceptionSnooze() {
        return lastExptionSnooze != SNOOZE_NEVER;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NetworkExceptionPolicy) {
            final NetworkExceptionPolicy other = (NetworkExceptionPolicy) o;
            // The snooze time plays no part, and a null mSubScriberId on this object throws
            // NullPointerException here.
            return (mSimId == other.mSimId)
                    && (mSubScriberId.equals(other.mSubScriberId));
        }
        return false;
    }

    @Override
    public int compareTo(NetworkExceptionPolicy another) {
        // Orders by ascending sim id. Equal ids give 0 and a null argument gives -1.
        if (another != null && mSimId > another.mSimId)
            return 1;
        else if (another != null && mSimId == another.mSimId)
            return 0;
        else
            return -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSubScriberId);
        dest.writeLong(mSimId);
        dest.writeLong(lastExptionSnooze);
    }

    public static final Creator<NetworkExceptionPolicy> CREATOR = new Creator<NetworkExceptionPolicy>() {

        @Override
        public NetworkExceptionPolicy createFromParcel(Parcel source) {
            return new NetworkExceptionPolicy(source);
        }

        @Override
        public NetworkExceptionPolicy[] newArray(int size) {
            return new NetworkExceptionPolicy[size];
        }
    };

    @Override
    public int hashCode() {
        // Hashing only the subscriber id keeps equal objects hashing alike, since equals also
        // requires matching subscriber ids; Objects.hashCode maps null to 0.
        return Objects.hashCode(mSubScriberId);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder(
                "NetworkExceptionPolicy");
        builder.append(" mSubScriberId:").append(mSubScriberId)
                .append(" mSimId:").append(mSimId)
                .append(" lastExptionSnooze:").append(lastExptionSnooze);
        return builder.toString();
    }

    private void log(String msg) {
        LogUtils.d(TAG, msg);
    }
}
