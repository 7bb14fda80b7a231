/*
 * Shared integer codes for scan categories, diagnose states, secure-list levels, key events and
 * per-item inspection IDs. It also holds string keys, separators and device properties that are
 * read once when the class is initialized.
 */
package com.vivo.sda.utils;

import android.os.Build;
import android.os.SystemProperties;

public class Constant {
    /**
     * Scan category codes run without gaps from 20 to 27 and overlap no other int group in this
     * class.
     */
    public static final int SCAN_SOFTWARE = 20;
    public static final int SCAN_STORAGE = 21;
    public static final int SCAN_MISC = 22;
    public static final int SCAN_BATTERY = 23;
    public static final int SCAN_HARDWARE = 24;
    public static final int SCAN_NETCHECK = 25;
    public static final int SCAN_CONNECTNETWORK = 26;
    public static final int SCAN_DEVICES = 27;

    /**
     * Diagnose-state codes 1 to 7 share the values 1 to 3 with the SECURE_ codes, so a stored 2
     * alone cannot tell DIAGNOSE_RUNNING from SECURE_COMMON.
     */
    public static final int DIAGNOSE_READY = 1;
    public static final int DIAGNOSE_RUNNING = 2;
    public static final int DIAGNOSE_COMPLETE = 3;
    public static final int RESULT_PREPARE = 4;
    public static final int RESULT_COMPLETE = 5;
    public static final int DIAGNOSE_ERROR = 6;
    public static final int DIAGNOSE_AT = 7;


    /**
     * Three secure-list levels, in order: white list, common, black list.
     */
    public static final int SECURE_WHITE_LIST = 1;
    public static final int SECURE_COMMON = 2;
    public static final int SECURE_BLACK_LIST = 3;

    /**
     * Key codes come in pairs, each followed by its _OK code one higher: 33 and 34 for back, 35
     * and 36 for menu.
     */
    public static final int KEY_BACK = 33;
    public static final int KEY_BACK_OK = 34;
    public static final int KEY_MENU = 35;
    public static final int KEY_MENU_OK = 36;

    /**
     * INSPECT_FLAG and SCAN_PROGRESS_START both hold 37. Java rejects them as two case labels in
     * one switch, and a received 37 cannot tell which one was meant.
     */
    public static final int INSPECT_FLAG = 37;

    public static final int SCAN_PROGRESS_START = 37;
    public static final int SCAN_PROGRESS_STOP = 38;

    /**
     * Every PC_INSPECT_APP_ value in this class is distinct, and none overlaps the smaller codes
     * above. Most are three digits grouped by hundreds, for example 101 to 104 and 203 to 206.
     */
    public static final int PC_INSPECT_APP_ROOT = 101;
    public static final int PC_INSPECT_APP_ABNORMAL_BRUSH = 102;
    public static final int PC_INSPECT_APP_IMEI = 103;
    public static final int PC_INSPECT_APP_UPDATER = 104;

    public static final int PC_INSPECT_APP_HANGVIVO = 205;
    public static final int PC_INSPECT_APP_EMMC_CHECK = 206;

    public static final int PC_INSPECT_APP_POWERKEY = 204;
    public static final int PC_INSPECT_APP_FILEINTEGRITY = 203;

    public static final int PC_INSPECT_APP_ANR = 403;
    public static final int PC_INSPECT_APP_CRASH = 404;
    public static final int PC_INSPECT_APP_POWERSAVING_MODE = 405;
    public static final int PC_INSPECT_APP_BATTERY = 406;
    public static final int PC_INSPECT_APP_CPU = 407;
    public static final int PC_INSPECT_APP_PCBA = 408;

    public static final int PC_INSPECT_APP_IOSLOW = 301;
    public static final int PC_INSPECT_APP_SYSTEMSPACE = 305;
    public static final int PC_INSPECT_APP_STORAGE = 306;
    public static final int PC_INSPECT_APP_MEMORYINFO = 307;
    public static final int PC_INSPECT_APP_AUTOBOOTSOFT = 308;
    public static final int PC_INSPECT_APP_THIRDSECURESOFT = 309;
    public static final int PC_INSPECT_APP_EXTERNAL_SDCARD = 310;
    public static final int PC_INSPECT_APP_EXTERNAL_VIRUS_SCANNING = 311;


    public static final int PC_INSPECT_APP_DATA_USAGE = 501;
    public static final int PC_INSPECT_APP_DATA_REJECT = 502;

    public static final int PC_INSPECT_APP_BATTERY_STATE = 602;
    public static final int PC_INSPECT_APP_SOFTWARE_POWERUSAGE = 604;
    public static final int PC_INSPECT_APP_HARDWARE_POWERUSAGE = 605;
    public static final int PC_INSPECT_APP_HARDWARE_POWERSIZE = 606;
    public static final int PC_INSPECT_APP_DURATION = 603;

    /**
     * These are the only four-digit codes; 6030 and 6040 are separate from 603 and 604 above.
     */
    public static final int PC_INSPECT_APP_CPUSTAB = 6030;
    public static final int PC_INSPECT_APP_RAMSTAB = 6040;

    /**
     * The 900s codes are not in numeric order and are spread over several blocks, so check a new
     * code against the whole class; 924, 925, 933, 937 and 944 to 946 are still unused.
     */
    public static final int PC_INSPECT_APP_BUTTON = 911;
    public static final int PC_INSPECT_APP_FINGERPRINT = 914;
    public static final int PC_INSPECT_APP_FINGERPRINT_COVER = 913;
    public static final int PC_INSPECT_APP_MIKE_ECHO = 912;
    public static final int PC_INSPECT_APP_RINGTONE = 910;

    public static final int PC_INSPECT_APP_FRONT_CAMERA = 906;
    public static final int PC_INSPECT_APP_BACK_LIGHT = 720;
    public static final int PC_INSPECT_APP_HIFI = 716;
    public static final int PC_INSPECT_APP_ELECTRONIC_COMPASS = 722;
    public static final int PC_INSPECT_APP_GYROSCOPE = 724;
    public static final int PC_INSPECT_APP_GSENSOR = 723;
    public static final int PC_INSPECT_APP_SIM_INOUT = 915;
    public static final int PC_INSPECT_APP_TOUCH_PANEL = 903;
    public static final int PC_INSPECT_APP_INFRARED_CALIBRATION = 916;
    public static final int PC_INSPECT_APP_INFRARED = 917;
    public static final int PC_INSPECT_APP_BUTTON_LIGHT = 918;
    public static final int PC_INSPECT_APP_LCM_three_COLOR = 919;
    public static final int PC_INSPECT_APP_AUTO_CALL = 920;

    public static final int PC_INSPECT_APP_BLUETOOTH = 922;
    public static final int PC_INSPECT_APP_AITOUCH = 928;
    public static final int PC_INSPECT_APP_LIGHT_SENSOR = 929;
    public static final int PC_INSPECT_APP_HEADSET = 930;
    public static final int PC_INSPECT_APP_FLASHLIGHT = 936;
    public static final int PC_INSPECT_APP_MUSIC = 934;

    public static final int PC_INSPECT_APP_WLAN = 921;
    public static final int PC_INSPECT_APP_SIMULATE_CALL = 909;
    public static final int PC_INSPECT_APP_FRONT_FILL_LIGHT = 908;

    public static final int PC_INSPECT_APP_HWTEST = 931;
    public static final int PC_INSPECT_APP_NFC = 941;

    public static final int PC_INSPECT_APP_PA_2G_CHECK = 809;


    public static final int PC_INSPECT_APP_ATTENTION_KEY = 947;

    public static final int PC_INSPECT_APP_MULTI_FRAME_RATE = 940;
    public static final int PC_INSPECT_APP_POST_CAMERA = 904;
    public static final int PC_INSPECT_APP_DUAL_CHARGING_LIGHTS = 907;
    public static final int PC_INSPECT_APP_FINGERPRINT_CALIBRATION = 923;
    public static final int PC_INSPECT_APP_ANTENNA = 807;

    public static final int PC_INSPECT_APP_PA_CHECK = 808;

    public static final int PC_INSPECT_APP_NET_PERSSION = 810;


    public static final int PC_INSPECT_APP_MOTOR = 901;
    public static final int PC_INSPECT_APP_TP_CHECK = 902;

    public static final int PC_INSPECT_APP_POST_ASSISTANT = 905;



    public static final int PC_INSPECT_APP_OPT_COPY = 927;
    public static final int PC_INSPECT_APP_PHOTOSESITIVE_CAL = 926;

    public static final int PC_INSPECT_APP_POST_CAMERA_BLUR = 939;

    public static final int PC_INSPECT_APP_POST_CAMERA_WIDE = 938;

    public static final int PC_INSPECT_APP_SOUND_RECORDING = 935;

    public static final int PC_INSPECT_APP_POST_CAMERA_POR = 942;
    public static final int PC_INSPECT_APP_POST_CAMERA_PER = 943;


    public static final int PC_INSPECT_APP_SIDEKEY = 932;

    /**
     * The value ends in '?', so query parameters are appended to it directly with no extra
     * separator.
     */
    public static final String CONTENT_SYS_UPDATE_URL = "http://firmware.example/update/query?";

    //被加密的daemon脚本
    public static final String CRYPTED_VIVO_DAEMON = "persist.vivo.vivo_daemon";
    public static final String DAEMON_ENCRYPTED_VERSION = "3.1.0";

    //换行符 区分平台
    public static final String CONTENT_NEWLINE = "\n";
    /**
     * FILE_NEWLINE and CMD_RESULT_SPLIT hold the same CRLF string. Used as a String.split pattern
     * it has no regex metacharacters and matches literally, so text with bare \n line ends is not
     * split by it.
     */
    public static final String FILE_NEWLINE = "\r\n";
    public static final String CMD_RESULT_SPLIT = "\r\n";
    /**
     * When used with String.split, trailing empty fields are dropped, so "a,b,," gives two
     * elements.
     */
    public static final String FILE_CONTENT_SPLIT = ",";

    public static final String USER_EXPERIENCE_IMPROVE_PLAN = "user_experience_improve_plan";

    /**
     * Each label is the CAPACITY_EVENT_ID digits 1052 plus a suffix of 11, 1, 9 or 7. Because
     * "105211" also starts with "10521", a prefix test on these strings must check the longer
     * label first.
     */
    public static final String CAPACITY_EVENT_LABEL_MEMARY = "105211";
    public static final String CAPACITY_EVENT_LABEL_GAME = "10521";
    public static final String CAPACITY_EVENT_LABEL_SLAB = "10529";
    public static final String CAPACITY_EVENT_LABEL_IO = "10527";

    public static final String CAPACITY_EVENT_ID = "1052";

    //mtk deviceid
    public static String ID = null;

    /**
     * These values are read once, when the class is first initialized, so later property changes
     * are not seen here.
     */
    public final static int sdkVersion= android.os.Build.VERSION.SDK_INT;
    public final static String platform = android.os.SystemProperties.get("ro.vivo.product.platform");
    /**
     * trim() removes surrounding whitespace from these property values; platform is not trimmed.
     */
    public final static String MODEL = android.os.SystemProperties.get("ro.vivo.product.model").trim();
    public final static String MODEL_OEM = android.os.SystemProperties.get("ro.vivo.oem.model").trim();
    public final static String SYSTEM_VERSION = SystemProperties.get("ro.build.software.version").trim();
}
