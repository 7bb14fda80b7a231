/*
 * Stand-in for the vendor framework's com.vivo.services.security.client.VivoPermissionInfo, one
 * package's entry in the vendor permission manager's trusted/monitor lists. On the vendor's phone
 * the platform's own class is used (the lists are reached by reflection, so here there are none).
 */
package com.vivo.services.security.client;

public class VivoPermissionInfo {

    private final String mPackageName;
    private final int[] mPermissionResults;

    public VivoPermissionInfo(String packageName, int[] permissionResults) {
        mPackageName = packageName;
        mPermissionResults = permissionResults;
    }

    /**
     * The result recorded for the permission at index.
     */
    public int getPermissionResult(int index) {
        return mPermissionResults[index];
    }

    public String getPackageName() {
        return mPackageName;
    }
}
