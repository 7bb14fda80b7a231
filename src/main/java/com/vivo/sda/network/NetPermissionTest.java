/*
 * Builds a report of which installed apps fall into each of five uid categories read from firewall
 * data. It has NetPermissionCheck load iptables output and a file, in that order, and then reads
 * that object's map from category name to uid strings. Each installed package with a version name
 * is matched by uid against the category lists. Each match appends the app's label to the matching
 * string field, and the five strings are returned in a map keyed by field name.
 */
package com.vivo.sda.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vivo.sda.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetPermissionTest {
    private static final String TAG = LogUtils.getTag(NetPermissionTest.class);
    /**
     * Each category string holds space-separated app labels; a single match on an app labelled
     * Maps makes it "Maps ".
     */
    private String mPenaltyStr = "";
    private String m3gStr = "";
    private String mOtherStr = "";
    private String mWifiStr = "";
    private String mUnauthorizedStr = "";
    private List<PackageInfo> appInfos = new ArrayList<PackageInfo>();
    private boolean isAdintercept;
    
    public HashMap<String, String> netPermissionTest(Context context) {
        NetPermissionCheck np = new NetPermissionCheck();
        // These two calls run before getmUidMap, which supplies the category lists used below.
        np.getIptables();
        np.readFile();
        HashMap<String, ArrayList<String>> mUidMap = np.getmUidMap();
        ArrayList<String> adintercept = mUidMap.get("adintercept");
        ArrayList<String> list = mUidMap.get("white_list");
        // Only the first element of the adintercept list is checked, so a missing list or any
        // value other than exactly "true" leaves the flag false.
        if (adintercept != null && "true".equals(adintercept.get(0))) {
            isAdintercept = true;
        } else {
            isAdintercept = false;
        }
        PackageManager packMan = context.getPackageManager();
        // Flag 0 asks for no extra package details; only versionName and applicationInfo are used.
        appInfos = packMan.getInstalledPackages(0);
        LogUtils.d(TAG, "appInfos size: " + appInfos.size() + " mUidMap size: " + mUidMap.size());
        for (int i = 0; i < appInfos.size(); i++) {
            PackageInfo pInfo = appInfos.get(i);
            // Packages without a version name are skipped and never appear in any category.
            if (pInfo.versionName == null) {
                continue;
            }
            // The lists are fetched again for every package; a missing key gives null, and that
            // category is skipped for all apps.
            ArrayList<String> uidMap3G = mUidMap.get("droidwall3g");
            ArrayList<String> uidMapPenalty = mUidMap.get("penalty_box");
            ArrayList<String> uidMapOther = mUidMap.get("other");
            ArrayList<String> uidMapWifi = mUidMap.get("droidwallwifi");
            ArrayList<String> uidMapUnauthorized = mUidMap.get("unauthorized");
            int uid = pInfo.applicationInfo.uid;
            LogUtils.d (TAG, "uid : " + uid +" title: " + pInfo.applicationInfo.loadLabel(packMan).toString());
            if (uidMap3G != null) {
                for (String s : uidMap3G) {
                    LogUtils.d (TAG, "uidMap3G : " + uidMap3G);
                    // Entries are trimmed before they are compared with the decimal uid, so "
                    // 10123 " matches uid 10123. Each matching entry appends the label, so a uid
                    // listed twice puts the app in the string twice.
                    if (s.trim().equals(String.valueOf(uid))) {
                        String title = pInfo.applicationInfo.loadLabel(packMan).toString();
                        m3gStr += title + " ";
                    }
                }
            }
            if (uidMapPenalty != null) {
                for (String s : uidMapPenalty) {
                    LogUtils.d (TAG, "uidMapPenalty :  " + uidMapPenalty);
                    if (s.trim().equals(String.valueOf(uid))) {
                        String title = pInfo.applicationInfo.loadLabel(packMan).toString();
                        mPenaltyStr += title + " ";
                    }
                }
            }
            if (uidMapWifi != null) {
                for (String s : uidMapWifi) {
                    LogUtils.d (TAG, "uidMapOther :  " + uidMapOther);
                    if (s.trim().equals(String.valueOf(uid))) {
                        String title = pInfo.applicationInfo.loadLabel(packMan).toString();
                        mWifiStr += title + " ";
                    }
                }
            }
            if (uidMapUnauthorized != null) {
                for (String s : uidMapUnauthorized) {
                    LogUtils.d (TAG, "uidMapUnauthorized :  " + uidMapUnauthorized);
                    if (s.trim().equals(String.valueOf(uid))) {
                        String title = pInfo.applicationInfo.loadLabel(packMan).toString();
                        mUnauthorizedStr += title + " ";
                    }
                }
            }
            if (uidMapOther != null) {
                for (String s : uidMapOther) {
                    LogUtils.d (TAG, "uidMapOther  s:  " + s + "uidMapOther  s.substring:  " + s.substring(s.indexOf("|")).trim() +1 );
                    // Entries in the other list carry the uid after a "|", and the text after the
                    // first "|" is trimmed and compared, so "x|10123" gives "10123". An entry
                    // without "|" makes indexOf return -1, so the whole string is compared.
                    if (s.substring(s.indexOf("|")+1).trim().equals(String.valueOf(uid))) {
                        System.out.println("uidMapOther  if(s.equals(String.valueOf(uid))){ uid: " + uid );
                        String title = pInfo.applicationInfo.loadLabel(packMan).toString();
                        mOtherStr += title + " ";
                    }
                }
            }
        }
        // Keys are the field names, and a category with no matches maps to an empty string rather
        // than being left out.
        HashMap<String, String> permissionType = new HashMap<>();
        permissionType.put("mPenaltyStr", mPenaltyStr);
        permissionType.put("m3gStr", m3gStr);
        permissionType.put("mOtherStr", mOtherStr);
        permissionType.put("mUnauthorizedStr", mUnauthorizedStr);
        permissionType.put("mWifiStr", mWifiStr);
        LogUtils.d(TAG, "result is mPenaltyStr:" + mPenaltyStr + " m3gStr: " + m3gStr
                        + " mOtherStr: " + mOtherStr + " mUnauthorizedStr: " + mUnauthorizedStr
                        + " mWifiStr: " + mWifiStr);
        return  permissionType;
    }
}
