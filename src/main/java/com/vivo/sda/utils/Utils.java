package com.vivo.sda.utils;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class Utils {

    /**
     * True when the platform lists a removable storage volume (a TF card).
     */
    public static boolean isSupportTF(Context context) {
        return getRemovableVolume(context) != null;
    }

    /**
     * The first removable storage volume (a TF card) the platform lists, or null.
     */
    public static StorageVolume getRemovableVolume(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : sm.getStorageVolumes()) {
            if (volume.isRemovable()) {
                return volume;
            }
        }
        return null;
    }

    /**
     * True when the product model (Constant.MODEL) starts with one of the given models, e.g.
     * "PD1728" matches "PD1728" and "PD1728F_EX".
     */
    public static boolean isContains(String[] models) {
        for (String model : models) {
            if (Constant.MODEL.startsWith(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes repeated entries in place, keeping the first of each, e.g. [a, b, a, a] becomes
     * [a, b]. A null list is ignored.
     */
    public static void deleteAllSame(List<String> list) {
        if (list != null) {
            List<String> unique = new ArrayList<String>(new LinkedHashSet<String>(list));
            list.clear();
            list.addAll(unique);
        }
    }
}
