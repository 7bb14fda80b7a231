package com.vivo.sda.host;

import android.os.SystemProperties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Presents the vendor phone's system properties (stubs/phone.properties) to the app, in front of
 * Robolectric's own build properties. A property set during a test hides the file's value until
 * Robolectric resets its properties for the next test (the mark that it was set goes with them).
 */
@Implements(value = SystemProperties.class, isInAndroidSdk = false)
public class ShadowPhoneProperties extends ShadowSystemProperties {

    private static final String SET = "phone.set.";
    private static Properties phone;

    private static synchronized Properties phone() {
        if (phone == null) {
            phone = new Properties();
            try (InputStream in = new FileInputStream(System.getProperty("phone.properties", "stubs/phone.properties"))) {
                phone.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return phone;
    }

    @Implementation
    protected static String native_get(String key) {
        return native_get(key, "");
    }

    @Implementation
    protected static String native_get(String key, String def) {
        String value = ShadowSystemProperties.native_get(SET + key, "").isEmpty() ? phone().getProperty(key) : null;
        return value != null ? value : ShadowSystemProperties.native_get(key, def);
    }

    @Implementation
    protected static int native_get_int(String key, int def) {
        try {
            return Integer.parseInt(native_get(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @Implementation
    protected static long native_get_long(String key, long def) {
        try {
            return Long.parseLong(native_get(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @Implementation
    protected static boolean native_get_boolean(String key, boolean def) {
        String value = native_get(key, "");
        if (value.equals("1") || value.equals("true") || value.equals("y") || value.equals("yes") || value.equals("on")) {
            return true;
        }
        if (value.equals("0") || value.equals("false") || value.equals("n") || value.equals("no") || value.equals("off")) {
            return false;
        }
        return def;
    }

    @Implementation
    protected static void native_set(String key, String value) {
        ShadowSystemProperties.native_set(SET + key, "1");
        ShadowSystemProperties.native_set(key, value);
    }

    /** Reads stubs/phone.properties (or -Dphone.properties) again, for a test that changes the phone. */
    public static synchronized void reload() {
        phone = null;
    }
}
