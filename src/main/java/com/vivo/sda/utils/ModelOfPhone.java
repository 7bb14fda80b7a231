/*
 * Holds a fixed table from device model strings to display names; the constructor fills it and
 * getExternalPhoneName reads it.
 */
package com.vivo.sda.utils;

import java.util.HashMap;

public class ModelOfPhone {
    private HashMap<String, String> externalPhoneName = new HashMap<String, String>();

    public ModelOfPhone() {
        initMap();
    }

    /**
     * Returns null for any model not in the table, and for a null key, since HashMap allows null
     * lookups.
     */
    public String getExternalPhoneName(String key) {
        return externalPhoneName.get(key);
    }

    /**
     * Several model keys share one value. Calling this again re-puts the same pairs and leaves the
     * table unchanged.
     */
    public void initMap() {
        externalPhoneName.put("vivo 1601","V5");
        externalPhoneName.put("vivo 1603","Y55");
        externalPhoneName.put("vivo 1609","V5Lite");
        externalPhoneName.put("vivo 1611","V5Plus");
        externalPhoneName.put("vivo 1610","Y55s");
        externalPhoneName.put("vivo 1606","Y53");
        externalPhoneName.put("vivo 1713","V5s");
        externalPhoneName.put("vivo 1707","Y52");
        externalPhoneName.put("vivo 1714","Y69");
		externalPhoneName.put("vivo 1730","Y69");
        externalPhoneName.put("vivo 1716","V7+");
        externalPhoneName.put("vivo 1719","Y65");
        externalPhoneName.put("vivo 1718","V7");
        externalPhoneName.put("vivo 1721","X20");
        externalPhoneName.put("vivo 1720","X20 Plus");
        externalPhoneName.put("vivo 1723","V9");
        externalPhoneName.put("vivo 1724","Y71");
        externalPhoneName.put("vivo 1725","X21");
        externalPhoneName.put("vivo 1726","Y85");
        externalPhoneName.put("vivo 1727","V9 Youth");
        externalPhoneName.put("vivo 1801","Y71");
        externalPhoneName.put("vivo 1802","Y83");



    }
}
