/*
 * Holds the keys, fixed values, paging sizes, list and sort codes, and endpoint URLs that network
 * requests are built from; there are no methods and no state beyond these fields. Most endpoint
 * URLs are composed once, during class initialization, from a chain of mutable static base fields
 * rooted at DOMAIN, so the textual order of those fields is what makes the composition work.
 * Fields given a plain literal are compile-time constants and are copied into the classes that
 * read them. The composed URLs, because they read non-final fields, are read from this class at
 * run time.
 */
package com.vivo.doctors.netcheck;

public class DataLoader {
    /**
     * A constant false, so a branch written as if (DEVELOP) is known at compile time never to run;
     * changing it means recompiling every class that reads it, not just this one.
     */
    public static final boolean DEVELOP = false;
    public static final String ELAPSED_TIME_TAG = "elapsedtime";
    public static final String E_ID_TAG = "e";
    public static final String MIEI_CODE_TAG = "imei";
    public static final String MODEL_NUMBER_TAG = "model";
    /**
     * Set to Integer.MAX_VALUE, 2147483647, the largest int, so it is an int code that no smaller
     * message code can equal.
     */
    public static final int MSG_GET_DATA_ERROR = Integer.MAX_VALUE;

    /**
     * NECESSARY_TAG and PARAM_KEY_CATEGORY_TAG share the text "tag", and other groups here share
     * text too ("id", "type", "content", "key", "cfrom", "related", "source", "status",
     * "module_id"); a map keyed by these strings keeps one value per text, so putting two
     * constants with the same text overwrites the first.
     */
    public static final String NECESSARY_TAG = "tag";
    /**
     * A full literal on the statistics host, so it stays the same when DOMAIN is reassigned,
     * unlike the composed endpoints further down.
     */
    public static final String NET_CHECK_FEED_BACK = "http://st.appstore.brand.example/network/checkFeedback";
    /**
     * The path that the four NET_CHECK_*_URL endpoints near the end of the class append, each to a
     * different host base.
     */
    private static final String NET_CHECK_URL = "network/main";
    public static final String PARAM_APP_VERSION = "appversion";
    public static final String PARAM_APP_VERSION_CODE = "appversioncode";
    public static final String PARAM_BARCODE_BITMAP = "barcode_bitmap";
    public static final String PARAM_CHECK_BY_USER = "manual";
    public static final String PARAM_FEEDBACK_ID = "id";
    public static final String PARAM_NET_STATE_CLASS_1 = "net_state_class_1";
    public static final String PARAM_NET_STATE_CLASS_2 = "net_state_class_2";
    public static final String PARAM_KEY_CALCULATE_MD5 = "calculateMd5";
    public static final String PARAM_KEY_CATEGORIY_TYPE = "categoriy_type";
    public static final String PARAM_KEY_CATEGORY_ISPARENT = "isParent";
    public static final String PARAM_KEY_CATEGORY_ORDER = "order";
    public static final String PARAM_KEY_CATEGORY_PARENT_ID = "id";
    public static final String PARAM_KEY_CATEGORY_TAG = "tag";
    public static final String PARAM_KEY_CFROM = "cfrom";
    public static final String PARAM_KEY_COMMENT_CONTENT = "content";
    public static final String PARAM_KEY_COMMENT_SCORE = "score";
    public static final String PARAM_KEY_CONTENT = "content";
    public static final String PARAM_KEY_COUNTS_PER_PAGE = "apps_per_page";
    public static final String PARAM_KEY_CP_TYPE = "cp";
    public static final String PARAM_KEY_ACTIVITY_ID = "id";
    public static final String PARAM_KEY_ADVERTISING_LIST_ID = "id";
    public static final String PARAM_KEY_ADVERTISING_PACKAGE_LIST_ID = "id";
    public static final String PARAM_KEY_APK_STATUS = "status";
    public static final String PARAM_KEY_EMAIL = "email";
    public static final String PARAM_KEY_FEED_BACK_CONTACT = "contact";
    public static final String PARAM_KEY_FEED_BACK_CONTENT = "content";
    public static final String PARAM_KEY_HUB_KEYWORD = "key";
    public static final String PARAM_KEY_ICP_TYPE = "icp";
    public static final String PARAM_KEY_MODULE_ID = "module_id";
    public static final String PARAM_KEY_NETWORK_CHECK = "network_check";
    public static final String PARAM_KEY_ORIGIN_ID = "origin_id";
    public static final String PARAM_KEY_PACKAGE_BUG_CODE = "errCode";
    public static final String PARAM_KEY_PACKAGE_BUG_CONTENT = "content";
    public static final String PARAM_KEY_PACKAGE_CONTENT_COMPLETE = "content_complete";
    public static final String PARAM_KEY_PACKAGE_ERR_TYPE = "type";
    public static final String PARAM_KEY_PACKAGE_ID = "id";
    public static final String PARAM_KEY_PACKAGE_NAME = "package";
    public static final String PARAM_KEY_PACKAGE_NEED_COMMENT = "need_comment";
    public static final String PARAM_KEY_PACKAGE_ORDER_TYPE = "order_type";
    public static final String PARAM_KEY_PACKAGE_PARENT_ID = "id";
    public static final String PARAM_KEY_PACKAGE_PATCH_VERSION = "patch";
    public static final String PARAM_KEY_PACKAGE_UPDATE = "update";
    public static final String PARAM_KEY_PACKAGE_UPDATE_PACKAGES = "packages";
    public static final String PARAM_KEY_PAGE_INDEX = "page_index";
    public static final String PARAM_KEY_PARAMS1 = "p1";
    public static final String PARAM_KEY_PARAMS2 = "p2";
    public static final String PARAM_KEY_PASSWORD = "password";
    public static final String PARAM_KEY_PROVIDER_MD5 = "providerMd5";
    public static final String PARAM_KEY_RELATED = "related";
    public static final String PARAM_KEY_REQ_ID = "req_id";
    public static final String PARAM_KEY_SEARCH_KEYWORD = "key";
    public static final String PARAM_KEY_SIGN = "sign";
    public static final String PARAM_KEY_SOURCE = "source";
    public static final String PARAM_KEY_SOURCE_APP_ID = "sourceAppId";
    public static final String PARAM_KEY_STATUS = "status";
    public static final String PARAM_KEY_ST_COMMENTSOURCE = "commentSource";
    public static final String PARAM_KEY_ST_SOURCE = "source";
    public static final String PARAM_KEY_SUGGESTION_KEY = "word";
    public static final String PARAM_KEY_TARGET = "target";
    public static final String PARAM_KEY_TOP_TYPE = "type";
    public static final String PARAM_KEY_TYPE = "type";
    public static final String PARAM_KEY_UPDATED = "updated";
    public static final String PARAM_KEY_UPDATE_TYPE = "updateType";
    public static final String PARAM_KEY_USER_NAME = "user_name";
    public static final String PARAM_KEY_WHICH_FROM_ID = "module_id";
    public static final String PARAM_LOGIN_TYPE = "login_type";
    public static final String PARAM_NETWORK_TYPE = "nt";
    public static final String PARAM_PUSH_NO_CLICK_TIMES = "times";
    public static final String PARAM_PUSH_PDVERSION = "pdVersion";
    public static final String PARAM_PUSH_PID = "pid";
    public static final String PARAM_PUSH_SDK_VERSION = "sdkVersion";
    public static final String PARAM_RELATED_PACKAGE_NAME = "package_name";
    public static final String PARAM_REPORT_TYPE = "type";
    public static final String PARAM_SEARCH_TYPE = "search_type";
    /**
     * The SIM keys come in pairs whose name and value both end in 1 or 2, such as "sn1"/"sn2" and
     * "st1"/"st2"; PARAM_SIM_COUNT ("sf") and PARAM_SIM_STATE have no such pair.
     */
    public static final String PARAM_SIM_COUNT = "sf";
    public static final String PARAM_SIM_MODE1 = "sm1";
    public static final String PARAM_SIM_MODE2 = "sm2";
    public static final String PARAM_SIM_NAME1 = "sn1";
    public static final String PARAM_SIM_NAME2 = "sn2";
    public static final String PARAM_SIM_NETCLASS_1 = "srm1";
    public static final String PARAM_SIM_NETCLASS_2 = "srm2";
    public static final String PARAM_SIM_STATE = "sim_state";
    public static final String PARAM_SIM_TIME1 = "st1";
    public static final String PARAM_SIM_TIME2 = "st2";
    public static final String PARAM_SIM_TYPE_1 = "sim_type_1";
    public static final String PARAM_SIM_TYPE_2 = "sim_type_2";
    public static final String PARAM_SPACE_MOVE_NUM = "moveNum";
    public static final String PARAM_SPACE_MOVE_SIZE = "moveSize";
    public static final String PARAM_SPACE_PACKAGE = "packageName";
    public static final String PARAM_SPACE_UNINSTALL_NUM = "delNum";
    public static final String PARAM_SPACE_UNINSTALL_SIZE = "delSize";
    public static final String PARAM_TARGET_BAIDU = "baidu";
    public static final String PARAM_TARGET_LOCAL = "local";
    public static final String PARAM_TARGET_OFFICAL = "offical";
    public static final String PARAM_TARGET_UNKNOW = "unknown";
    public static final String PARAM_USER_ID = "user_id";
    public static final String PARAM_VERSION_CODE = "versioncode";
    public static final short REPLACE_PER_PAGE = (short) 40;
    public static final String REQUEST_SOURCE_TAG = "cs";
    public static final short SAVE_BAIDU_LOG = (short) 210;
    public static final String SEARCH_BROWSER_FROM_KEYWORDS = "keyword";
    public static final String SEARCH_BROWSER_FROM_POSTION = "pos";
    public static final String SEARCH_FROM_KEYWORDS = "sourword";
    public static final String SEARCH_FROM_POSTION = "dlpos";
    public static final short SPECIAL_COUNT_PER_PAGE = (short) 3;
    /**
     * The TOP_* codes take each value from 6 to 12 exactly once, so a switch over them has no
     * duplicate case labels.
     */
    public static final short TOP_APPLICATION = (short) 6;
    public static final short TOP_BOY = (short) 11;
    public static final short TOP_GAME = (short) 7;
    public static final short TOP_GIRL = (short) 12;
    public static final short TOP_ONLINE_GAME = (short) 10;
    public static final short TOP_RISE = (short) 8;
    public static final short TOP_SINGLE_GAME = (short) 9;
    public static final String USER_INFO = "userInfo";
    public static final String USER_INFO_DEFAULT_VALUE = "XX";
    public static final String USER_INFO_FROM = "from";
    public static final String USER_INFO_LOCAL = "locale";
    public static final String USER_INFO_OPENID = "openid";
    public static final String USER_INFO_SYSTEMVER = "sysver";
    public static final String USER_INFO_TOKEN = "token";
    public static final String USER_INFO_UUID = "uuid";
    public static final String USER_INFO_VSIGN = "s";
    public static final String USER_INFO_VSIGN_NEW = "vaccsign";
    public static final String USER_ISLOGIN = "islogin";
    public static final String VIVO_URL = "http://www.brand.example";
    public static final String ANDROID_VER = "av";
    public static final String APP_VERSION_CODE = "app_version";
    public static final String CLICK_APP_FROM = "cfrom";
    public static final String DB_VERSION = "dbversion";
    /**
     * The page sizes here are short constants that widen to int in arithmetic; page index 3 times
     * COUNT_PER_PAGE yields the int 60, so offsets computed this way do not wrap at the short
     * range.
     */
    public static final short COUNT_PER_PAGE = (short) 20;
    /**
     * Non-final and ending in "/", which every base below relies on by appending a path or "port/"
     * straight after it. Without the trailing slash, host and path would run together. The bases
     * are computed when the class initializes, so assigning DOMAIN afterwards changes none of the
     * derived URLs.
     */
    public static String DOMAIN = "appstore.brand.example/";
    public static String APP_UPDATE_BASE_URL = ("http://update." + DOMAIN);
    public static String APP_PUSH_BASE_URL = ("http://update." + DOMAIN);
    public static String SEARCH_AND_SUGGESTION_BASE_URL = ("http://search." + DOMAIN);
    public static String DETAIL_BASE_URL = ("http://info." + DOMAIN + "port/");
    public static String NORMAL_BASE_URL = ("http://" + DOMAIN);
    public static String SPECIAL_BASE_URL = (new StringBuilder(String.valueOf(NORMAL_BASE_URL))
            .append("port/").toString());
    /**
     * The self-update and account bases are full literals on other hosts and are not built from
     * DOMAIN. ACCOUNT_BASE_URL is the only https address in the class.
     */
    public static String SELF_UPDATE = "http://comm.inner.vendor.example/";
    public static String ACCOUNT_BASE_URL = "https://usrsys.inner.vendor.example/";
    public static final String FROM_RELATED_REC_APP_TAG = "related";
    public static final String LAUNCHER_COUNT = "count";
    public static final String LAUNCHER_DETAIL = "detail";
    public static final String LAUNCHER_ID = "id";
    public static final String LAUNCHER_IMAGE_URL = "image_url";
    public static final String LAUNCHER_TITLE = "title";
    public static final String LAUNCHER_TYPE = "launcher_type";
    /**
     * The statistics host. REPORT_BASE_URL, REPORT_COMMENT_URL, REPORT_SPACE_URL and
     * NET_CHECK_FEED_BACK each repeat this text as a literal instead of reading this field, so
     * changing the host means editing each of them.
     */
    public static final String LOG_URL = "http://st.appstore.brand.example/";

    public static final String START_PAGE_URL = NORMAL_BASE_URL + "startpage/startpage";
    public static final String FEED_BACK_URL = NORMAL_BASE_URL + "feedback/postfeedback";
    public static final String HOT_APP_LIST_URL = NORMAL_BASE_URL + "rec/installedapps";
    public static final String RECOMMENED_LIST_URL = NORMAL_BASE_URL + "interface/index_recommend";
    public static final String ADVERTISING_LIST_URL = SPECIAL_BASE_URL + "advertisings/";
    public static final String FOCUSPIC_LIST_URL = NORMAL_BASE_URL + "focuspic/focuspics";
    public static final String ADVERTISING_PACKAGE_LIST_URL = SPECIAL_BASE_URL + "advertisings_soft/";
    public static final String CATEGORY_LIST_URL = SPECIAL_BASE_URL + "categories/";
    public static final String CATEGORY_SPECIAL_SUB_LIST_URL = NORMAL_BASE_URL + "personal/personalTypeApps";
    public static final String PACKAGE_LIST_URL = SPECIAL_BASE_URL + "packages/";
    public static final String TOP_PACKAGE_LIST_URL = SPECIAL_BASE_URL + "packages_top/";
    public static final String PACKAGE_INSTALL_ERR = SPECIAL_BASE_URL + "reporterr/";
    public static final String PACKAGE_DETAIL_URL = DETAIL_BASE_URL + "package/";
    public static final String PACKAGE_COMMENT_LIST_URL = SPECIAL_BASE_URL + "comments/";
    public static final String LOGIN_URL = SPECIAL_BASE_URL + "userlogin/";
    public static final String REGISTER_ACCOUNT_URL = SPECIAL_BASE_URL + "userreg/";
    public static final String UPDATE_ACCOUNT_URL = SPECIAL_BASE_URL + "apkfileslist/";
    public static final String CREATE_COMMENT_URL = SPECIAL_BASE_URL + "postComments/";
    public static final String PACKAGE_UPDATE_URL = APP_UPDATE_BASE_URL + "port/packages_update/";
    public static final String REPORT_BUG_URL = SPECIAL_BASE_URL + "reporterr/";
    public static final String REPORT_BASE_URL = "http://st.appstore.brand.example/stat/";
    public static final String REPORT_COMMENT_URL = "http://st.appstore.brand.example/app/comment";
    public static final String REPORT_SPACE_URL = "http://st.appstore.brand.example/space/clear";
    public static final String HUB_PACKAGE_LIST_URL = SPECIAL_BASE_URL + "hubapps/";
    public static final String NEW_APP_LIST_URL = NORMAL_BASE_URL + "rec/newapps";
    public static final String SUBJECT_LIST = NORMAL_BASE_URL + "topic/topics";
    public static final String ACTIVITY_LIST = NORMAL_BASE_URL + "activity/activities";
    public static final String PACKAGE_LIST = NORMAL_BASE_URL + "topic/topics_soft";

    public static final String BAIDU_DOWNLOAD_LOG_URL = NORMAL_BASE_URL + "appinfo/saveDownloadBaiduAppLog";
    public static final String RELATED_RECOMMEND_URL = NORMAL_BASE_URL + "app/rec";

    public static final String CHECK_APP_UPDATE_URL = SELF_UPDATE + "upapk/apk/query";
    public static final String CHECK_SYSTEM_UPDATE_URL = "http://sysupgrade.vendor.example/checkapp/query";
    public static final String RECOMMENED_APP_LIST_URL = SPECIAL_BASE_URL + "recommendApp";
    public static final String RECOMMENED_GAME_LIST_URL = SPECIAL_BASE_URL + "recommendGame";
    public static final String RECOMMENED_AMUST_LIST_URL = NORMAL_BASE_URL + "amust/index";

    public static final String USER_INFO_ADD_URL = ACCOUNT_BASE_URL + "level/v1/port/addExperience";
    public static final String USER_INFO_URL = ACCOUNT_BASE_URL + "level/v1/port/getExperience";
    public static final String USER_INFO_DETAIL_URL = ACCOUNT_BASE_URL + "level/v1/port/getLevelInfoForWapPage";

    public static final String BLACK_WHITE_LIST_URL = NORMAL_BASE_URL + "config/cls";

    public static final String VIVOGAME_GIFT_URL = "http://203.0.113.25:1266/clientRequest/gameDynamic";

    public static final String AUTH_WIFI_CHECK_URL = "http://appstore.brand.example/network/main";

    /**
     * The order codes run from 0 to 5 in pairs: each ASC constant takes the even value and the
     * matching DES constant takes the next odd one.
     */
    public static final short ORDER_TYPE_TIME_ASC = (short) 0;
    public static final short ORDER_TYPE_TIME_DES = (short) 1;
    public static final short ORDER_TYPE_DOWNLOAD_ASC = (short) 2;
    public static final short ORDER_TYPE_DOWNLOAD_DES = (short) 3;
    public static final short ORDER_TYPE_SCORE_ASC = (short) 4;
    public static final short ORDER_TYPE_SCORE_DES = (short) 5;

    public static final String COMMENT_VERSION = "cur";
    public static final String COMMENT_SHOW_DEFAULT = "showDefault";
    /**
     * Clean is 0 and append is 1, both short; compared with an int they widen without any change
     * in value.
     */
    public static final short DATA_ADD_TYPE_CLEAN = (short) 0;
    public static final short DATA_ADD_TYPE_APPEND = (short) 1;
    public static final String CATEGORY_INFO_APPEND_STRING = "append";

    public static final String CATEGORY_RECOMMEND_PAGE_URL = NORMAL_BASE_URL + "categories/recommend";
    public static final String APPTAB_CATEGORY_PAGE_URL = NORMAL_BASE_URL + "categories/info";
    public static final String APPTAB_CATEGORY_APP_URL = NORMAL_BASE_URL + "categories/apps";
    public static final String GAMETAB_CATEGORY_PAGE_URL = NORMAL_BASE_URL + "categories/info";
    public static final String SEARCH_KEY_CYCLE_URL = NORMAL_BASE_URL + "keys/popupWords";
    public static final String SEARCH_HOT_WORDS_URL = NORMAL_BASE_URL + "search/hotwords";
    public static final String SEARCH_HOT_APP_URL = NORMAL_BASE_URL + "keys/appSearchWords";
    public static final String SEARCH_LIST_URL = SEARCH_AND_SUGGESTION_BASE_URL + "port/packages/";
    public static final String SEARCH_SUGGESTION = SEARCH_AND_SUGGESTION_BASE_URL + "search/sug";

    public static final String PUSH_URL = APP_PUSH_BASE_URL + "push/pushback";
    public static final String PUSH_FEEDBACK_URL = NORMAL_BASE_URL + "push/pushFeedback";
    public static final String NETWORK_CONFIGURATION_URL = NORMAL_BASE_URL + "network/check";

    /**
     * A private literal used only by the next line to build NETWORK_CHECK_INFO_URL.
     */
    private static final String HTTP = "http://";
    public static final String NETWORK_CHECK_INFO_URL = HTTP + "info." + DOMAIN;

    public static final String NET_CHECK_SRC_URL = NORMAL_BASE_URL + NET_CHECK_URL;
    public static final String NET_CHECK_SERACH_URL = SEARCH_AND_SUGGESTION_BASE_URL + NET_CHECK_URL;
    public static final String NET_CHECK_UPDATE_URL = APP_UPDATE_BASE_URL + NET_CHECK_URL;
    public static final String NET_CHECK_INFO_URL = NETWORK_CHECK_INFO_URL + NET_CHECK_URL;

    public static final String REPORT_MESSAGE_ARRIVE_URL = REPORT_BASE_URL + "arrive";
    public static final String REPORT_MESSAGE_CLICK_URL = REPORT_BASE_URL + "click";
    public static final String REPORT_SETTINGS_STATUS_URL = REPORT_BASE_URL + "setting";

    public static final String REPORT_DOWNLOAD_STATUS_URL = NORMAL_BASE_URL + "userfeedback/downloadlog";

    public static final String FAST_COMMENT_BLACK_LIST_URL = NORMAL_BASE_URL + "config/indexComment";

}
