/*
 * Holds only string constants, with no methods or state; each value is either a literal or a
 * private prefix joined to a name. Every field is a static final String set from a constant
 * expression, so the compiler copies the values into any class that reads them. Editing a value
 * here therefore reaches those classes only after they are recompiled as well.
 */
package com.vivo.doctors.netcheck;

/**
 * Shared string keys for the app. Intent extras use the "com.evmerel.appstore.ikey." prefix, stored
 * preference keys use "com.evmerel.appstore.spkey.", and broadcast actions use
 * "com.evmerel.appstore.action.". Keep every value stable, because these strings name saved data and
 * messages between components.
 */
public class IDUtils {
    /**
     * These first six values write their prefixes out as literals instead of using the prefix
     * constants below, and they mix intent-key and preference-key prefixes, so read the prefix
     * inside each string, not the block it sits in, before reusing one.
     */
    public static final String COMMENT_SETTING_KEY = "com.evmerel.appstore.ikey.COMMENT_SETTING_KEY";
    public static final String COMMENT_SETTING_CLICKED_KEY = "com.evmerel.appstore.ikey.COMMENT_SETTING_CLICKED_KEY";
    public static final String COMMENT_TIMES_KEY = "com.evmerel.appstore.ikey.COMMENT_TIMES_KEY";
    public static final String FAST_COMMENT_BLACK_LIST = "com.evmerel.appstore.spkey.FAST_COMMENT_BLACK_LIST";
    public static final String NETWORK_CHECK_FEED_BACK = "com.evmerel.appstore.ikey.NETWORK_CHECK_FEED_BACK";
    public static final String CHECK_FAST_COMMENT_TIME = "com.evmerel.appstore.spkey.CHECK_FAST_COMMENT_TIME";
    /**
     * The prefixes must stay declared above every constant that concatenates them, because Java
     * rejects a static initializer that reads a later static field by its simple name (an illegal
     * forward reference).
     */
    private static final String PRE_INTENT_KEY = "com.evmerel.appstore.ikey.";
    private static final String PRE_SP_KEY = "com.evmerel.appstore.spkey.";
    private static final String PRE_BROADCAST_ACTION = "com.evmerel.appstore.action.";
    private static final String PRE_HANDLER_ACTION = "com.evmerel.appstore.handler.";
    /**
     * Concatenation adds no separator, so the value is the preference prefix followed directly by
     * "CHECK_NETWORK_KEY"; the dot comes from the prefix's own last character.
     */
    public static final String CHECK_NETWORK_KEY = PRE_SP_KEY + "CHECK_NETWORK_KEY";
    public static final String SPACE_CLEAR_APPNAME_LIST = PRE_INTENT_KEY + "SPACE_CLEAR_APPNAME_LIST";
    public static final String SPACE_CLEAR_PACKAGENAME_LIST = PRE_INTENT_KEY + "SPACE_CLEAR_PACKAGENAME_LIST";
    public static final String SPACE_CLEAR_START_SPACE_SIZE = PRE_SP_KEY + "SPACE_CLEAR_START_SPACE_SIZE";
    public static final String SPACE_CLEAR_INIT_SPACE_SIZE = PRE_SP_KEY + "SPACE_CLEAR_INIT_SPACE_SIZE";
    public static final String SPACE_CLEAR_MOVEAPP_NUM = PRE_INTENT_KEY + "SPACE_CLEAR_MOVEAPP_NUM";

    public static final String SPACE_CLEAR_WHITE_LIST = PRE_SP_KEY + "SPACE_CLEAR_WHITE_LIST";
    public static final String SPACE_CLEAR_BLACK_LIST = PRE_SP_KEY + "SPACE_CLEAR_BLACK_LIST";

    /**
     * The line break only wraps a long declaration; the value is still one constant expression,
     * with no whitespace added.
     */
    public static final String SPACE_CLEAR_CURRENT_CONTENT = PRE_SP_KEY
            + "SPACE_CLEAR_CURRENT_CONTENT";
    public static final String SPACE_CLEAR_CURRENT_PROGRESS = PRE_SP_KEY
            + "SPACE_CLEAR_CURRENT_PROGRESS";
    public static final String SPACE_CLEAR_CURRENT_STATUS = PRE_SP_KEY
            + "SPACE_CLEAR_CURRENT_STATUS";

    public static final String TOP_BAR_HEIGHT = PRE_SP_KEY + "TOP_BAR_HEIGHT";
    public static final String SHOW_PUSH_TIME = PRE_SP_KEY + "SHOW_PUSH_TIME";
    public static final String SHOW_PUSH_NO_CLICK_TIMES = PRE_SP_KEY + "SHOW_PUSH_NO_CLICK_TIMES";
    public static final String CHECK_APP_UPDATE = PRE_BROADCAST_ACTION + "CHECK_APP_UPDATE";
    public static final String CHECK_APP_UPDATE_BY_RECEIVER = PRE_BROADCAST_ACTION
            + "CHECK_APP_UPDATE_BY_RECEIVER";
    public static final String CHECK_APPSTORE_UPDATE = PRE_BROADCAST_ACTION
            + "CHECK_APPSTORE_UPDATE";
    public static final String CHECK_APPSTORE_UPDATE_TIME = PRE_SP_KEY + "CHECK_APPSTORE_UPDATE_TIME";
    public static final String APPSTORE_UPDATE_NOFITY_HAS_SHOW = PRE_SP_KEY + "APPSTORE_UPDATE_NOFITY_HAS_SHOW";
    public static final String CHECK_PUSH = PRE_BROADCAST_ACTION + "CHECK_PUSH";
    public static final String CHECK_PUSH_TIME = PRE_SP_KEY + "CHECK_PUSH_TIME";
    public static final String START_PAGE_CACH_KEY = PRE_SP_KEY + "START_PAGE_CACH_KEY";
    public static final String APP_DETAIL_DEFAULT_PAGE = PRE_INTENT_KEY + "APP_DETAIL_DEFAULT_PAGE";
    public static final String START_PAGE_SKIP_DATA = PRE_SP_KEY + "START_PAGE_SKIP_DATA";
    public static final String START_PAGE_DURING = PRE_SP_KEY + "START_PAGE_DURING";
    public static final String USER_INFO_SHOW_USERNAME = PRE_SP_KEY + "USER_INFO_SHOW_USERNAME";
    public static final String USER_INFO_AVATER_URL = PRE_SP_KEY + "USER_INFO_AVATER_URL";
    public static final String USER_INFO_LEVEL = PRE_SP_KEY + "USER_INFO_LEVEL";
    public static final String USER_INFO_SIGN_TOKEN = PRE_SP_KEY + "USER_INFO_SIGN_TOKEN";
    public static final String USER_INFO_LASTSIGN_USERNAME = PRE_SP_KEY + "USER_INFO_LASTSIGN_USERNAME";
    public static final String USER_INFO_SIGN_TIME = PRE_SP_KEY + "USER_INFO_SIGN_TIME";
    public static final String USER_INFO_NEEDVALUE = PRE_SP_KEY + "USER_INFO_NEEDVALUE";
    public static final String UPDATE_FROM_NOTIFY_KEY = PRE_INTENT_KEY + "UPDATE_FROM_NOTIFY_KEY";
    /**
     * Unlike the other names, this value ends in an underscore, and that underscore is part of the
     * stored string.
     */
    public static final String WLAN_UPDATE_PACKAGE = PRE_SP_KEY + "WLAN_UPDATE_PACKAGE_";
    public static final String PHONE_IMEI = PRE_SP_KEY + "PHONE_IMEI";
    public static final String EMMC_ID_CACHE = PRE_SP_KEY + "EMMC_ID_CACHE";
    public static final String BG_NET_CHECK_SERVICE = PRE_INTENT_KEY + "BG_NET_CHECK_SERVICE";
    public static final String BG_NET_CHECK_POST_SERVICE = PRE_INTENT_KEY
            + "BG_NET_CHECK_POST_SERVICE";
    public static final String SPACE_CLEAR_LIST_REQUEST = PRE_SP_KEY + "SPACE_CLEAR_LIST_REQUEST";
    public static final String NET_CHECK_LOG_SP_KEY = PRE_SP_KEY + "NET_CHECK_LOG_SP_KEY";
    public static final String NET_CHECK_BACKGROUND_LOG_SP_KEY = PRE_SP_KEY + "NET_CHECK_BACKGROUND_LOG_SP_KEY";
    public static final String NET_CHECK_TIME_LOG_SP_KEY = PRE_SP_KEY + "NET_CHECK_TIME_LOG_SP_KEY";
    public static final String NET_CHECK_POST_IS_FROM_APPSTORE = PRE_SP_KEY
            + "NET_CHECK_POST_IS_FROM_APPSTORE";
    /**
     * This value has no shared prefix, so the string is exactly the field's own name.
     */
    public static final String NET_CHECK_AGREE_FADEBACK_KEY = "NET_CHECK_AGREE_FADEBACK_KEY";
    public static final String APPSTORE_UPDATE_REQUEST_INTERVAL = PRE_INTENT_KEY
            + "APPSTORE_UPDATE_REQUEST_INTERVAL";
    public static final String FIRST_START_NEW_VERSION = PRE_SP_KEY + "FIRST_START_NEW_VERSION";
    public static final String CLICK_PAGE_SOURCE = PRE_INTENT_KEY + "CLICK_PAGE_SOURCE";
    public static final String CLICK_FROM_PAGE = PRE_INTENT_KEY + "CLICK_FROM_PAGE";
    public static final String EXPERIENCE_ADD_OK = PRE_BROADCAST_ACTION + "EXPERIENCE_ADD_OK";
    public static final String REINSTALL_TO_REDOWNLOADING_BROCAST = PRE_BROADCAST_ACTION
            + "REINSTALL_TO_REDOWNLOADING_BROCAST";

    public static final String SPACE_CLEAR_STATUS = PRE_INTENT_KEY + "SPACE_CLEAR_STATUS";
    public static final String SPACE_CLEAR_PROGRESS = PRE_INTENT_KEY + "SPACE_CLEAR_PROGRESS";
    public static final String SPACE_CLEAR_STEP = PRE_INTENT_KEY + "SPACE_CLEAR_STEP";
    public static final String SPACE_CLEAR_UPDATE_UI = PRE_BROADCAST_ACTION
            + "SPACE_CLEAR_UPDATE_UI";
    public static final String SPACE_CLEAR_APPNAME = PRE_INTENT_KEY + "SPACE_CLEAR_APPNAME";
    public static final String PUSH_REQUEST_INTERVAL = PRE_INTENT_KEY + "PUSH_REQUEST_INTERVAL";
    public static final String ONE_KEY_MOVE_OVER =
            PRE_BROADCAST_ACTION + "ONE_KEY_MOVE_OVER";
    /**
     * The string ends in "KEY_INTENT_PUSH_DATA", not the field name, so a text search for the
     * stored key must use that spelling.
     */
    public static final String PUSH_DATA = PRE_INTENT_KEY + "KEY_INTENT_PUSH_DATA";
    public static final String IS_OPEN_BY_PUSH = PRE_INTENT_KEY + "IS_OPEN_BY_PUSH";
    public static final String PUSH_ID_KEY = PRE_INTENT_KEY + "PUSH_ID_KEY";
    public static final String TOTAL_SYSTEM_SPACE_SIZE = PRE_SP_KEY + "TOTAL_SYSTEM_SPACE_SIZE";
    public static final String KEY_NEED_BACK_TO_HOMEPAGE = PRE_INTENT_KEY
            + "KEY_NEED_BACK_TO_HOMEPAGE";

    /**
     * This block writes the full prefixed strings as literals again, so a change to a prefix
     * constant above would not reach them.
     */
    public static final String UPDATE_IGNORE_BROCAST = "com.evmerel.appstore.action.UPDATE_IGNORE_BROCAST";
    public static final String MOVE_SUPPORT_TO_THREE = "com.evmerel.appstore.spkey.MOVE_SUPPORT_TO_THREE";
    public static final String HAVE_SHOW_CLICK_TOP_INDICATOR = "com.evmerel.appstore.spkey.HAVE_SHOW_CLICK_TOP_INDICATOR";


    /** game gift keys */
    public static final String GAME_GIFT_GAMEID = "com.evmerel.appstore.spkey.GAME_GIFT_GAMEID";
    public static final String GAME_GIFT_APPNAME = "com.evmerel.appstore.spkey.GAME_GIFT_APPNAME";
    public static final String GAME_GIFT_PKGNAME = "com.evmerel.appstore.spkey.GAME_GIFT_PKGNAME";
	/**
	 * This one carries the intent-key prefix, although the three gift entries before it use the
	 * preference-key prefix.
	 */
	public static final String GAME_GIFT_DOWN_VIVOGAME = "com.evmerel.appstore.ikey.GAME_GIFT_DOWN_VIVOGAME";
}
