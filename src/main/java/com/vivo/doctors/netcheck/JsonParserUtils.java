package com.vivo.doctors.netcheck;

import org.json.JSONObject;

public class JsonParserUtils {

    /**
     * Returns the text of the value stored under key, or null when the key is absent.
     */
    public static String getRawString(String key, JSONObject obj) {
        Object value = obj.opt(key);
        return value == null ? null : value.toString();
    }
}
