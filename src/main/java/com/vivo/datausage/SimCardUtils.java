/*
 * Static wrappers over VivoSimCard for checking insertion and looking up SIM info by slot, plus
 * slot constants; SLOT_ID1 and SLOT_SINGLE share the value 0.
 */
package com.vivo.datausage;

import android.content.Context;

import com.vivo.telphony.VivoSimCard;

public class SimCardUtils {

    public static final String TAG = "Commlock/SimCardUtils";

    public interface SimSlot {
        int SLOT_ID1 = 0;
        int SLOT_ID2 = 1;
        int SLOT_NONE = -1;
        int SLOT_SINGLE = 0;
        int SLOT_DUAL = 2;
    }

    public static boolean isSimInserted(int simSlot) {
        return VivoSimCard.isSimInserted(simSlot);
    }

    public static com.vivo.telphony.SimInfo getSIMInfoBySlot(Context context, int simSlot) {
        return VivoSimCard.getSIMInfoBySlot(context, simSlot);
    }
}
