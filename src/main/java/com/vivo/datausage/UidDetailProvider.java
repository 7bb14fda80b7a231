package com.vivo.datausage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.TrafficStats;
import android.os.Process;
import android.util.SparseArray;

import com.vivo.sda.R;

/**
 * Looks up and caches the label of a uid: the app's label from the PackageManager, or a fixed
 * label for the system, root, removed-apps and tethering uids.
 */
public class UidDetailProvider {
    private final Context mContext;
    private final SparseArray<UidDetail> mUidDetailCache = new SparseArray<UidDetail>();

    public UidDetailProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Returns the cached detail of uid. When none is cached it is looked up now if blocking is
     * true; otherwise null is returned.
     */
    public UidDetail getUidDetail(int uid, boolean blocking) {
        UidDetail detail = mUidDetailCache.get(uid);
        if (detail == null && blocking) {
            detail = buildUidDetail(uid);
            mUidDetailCache.put(uid, detail);
        }
        return detail;
    }

    /**
     * The label never ends up null: an uid without an installed app falls back to the name the
     * PackageManager has for it, and then to the number itself.
     */
    private UidDetail buildUidDetail(int uid) {
        Resources res = mContext.getResources();
        PackageManager pm = mContext.getPackageManager();
        UidDetail detail = new UidDetail();
        switch (uid) {
            case Process.SYSTEM_UID:
                detail.label = res.getString(R.string.android_system);
                return detail;
            case Process.ROOT_UID:
                detail.label = res.getString(R.string.process_kernel_label);
                return detail;
            case TrafficStats.UID_REMOVED:
                detail.label = res.getString(R.string.data_usage_removed_apps);
                return detail;
            case TrafficStats.UID_TETHERING:
                detail.label = res.getString(R.string.data_usage_tethering);
                return detail;
        }
        String[] packages = pm.getPackagesForUid(uid);
        if (packages != null && packages.length > 0) {
            try {
                detail.label = pm.getApplicationInfo(packages[0], 0).loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                // falls back to the uid's name below
            }
        }
        if (detail.label == null) {
            String name = pm.getNameForUid(uid);
            detail.label = name != null ? name : Integer.toString(uid);
        }
        return detail;
    }
}
