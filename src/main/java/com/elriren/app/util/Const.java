/*
 * Holds the app's shared constants: location update and paging numbers, item counts, key strings,
 * integer action codes, menu and event ids, swipe thresholds, notification id roots, FB permission
 * lists and intent action names. Most are compile-time constants, which javac copies into every
 * class that reads them, so a changed value only reaches callers that are recompiled. The rest are
 * computed once, when the class is first initialized. Five of those call
 * AppController.getInstance(), so the first use of Const must come after that instance exists, or
 * class initialization throws and the class stays unusable for the rest of the process.
 */
package com.elriren.app.util;

import android.net.Uri;

import com.elriren.app.R;

import java.util.Arrays;
import java.util.List;

/**
 * All members are static, so callers read them through the class and nothing here needs an
 * instance.
 */
public class Const {

    /**
     * 60 * 1000 is folded at compile time to 60000, which is one minute if read as milliseconds.
     */
    public static final int LOCATION_UPDATE_INTERVAL = 60 * 1000;
    public static final int LOCATION_UPDATE_DISTANCE = 10;


    /**
     * The value is read from an integer resource once, when the class is initialized. It keeps
     * that value for the life of the process, even if a configuration change would later select a
     * different resource value. Because it is not a compile-time constant, callers see it through
     * a field read rather than an inlined copy.
     */
    public static final int DEFAULT_SINGUP_CATEGORY = AppController.getInstance()
            .getResources().getInteger(R.integer.cat_20);


    /**
     * These counts are plain compile-time ints, so a caller that sizes an array or loop with them
     * keeps the old number until it is rebuilt.
     */
    public static final int PROGRAME_ITEM_COUNT = 5;

    public static final int GALLERY_ITEM_COUNT = 2;
    public static final int PLUGIN_ITEM_IMAGE_URL_SIZE = 3;
    public static final int BROWSABLE_ITEM_IMAGE_URL_SIZE = 6;
    public static final int FOLLOWED_ITEM_IMAGE_URL_SIZE = 10;
    public static final int FOLLOWED_ITEM_VIDEO_URL_SIZE = 1;

    public static final String PHOTO_TEMP_FILE_NAME = "elriren_temp.png";



    /**
     * Each key is matched by its string value, not by the field name. Renaming a field is
     * harmless, but changing a value means anything stored or passed under the old string is no
     * longer found.
     */
    public static final String SYSTEM_REFERENCE_PRIVATE_SEARCH_HISTORY = "REFERENCE_PRIVATE_SEARCH_HISTORY";
    public static final String SYSTEM_REFERENCE_PUBLIC_SEARCH_HISTORY = "REFERENCE_PUBLIC_SEARCH_HISTORY";
    public static final String SYSTEM_REFERENCE_LOGIN_HISTORY = "REFERENCE_LOGIN_HISTORY";
    public static final String SYSTEM_REFERENCE_LOGIN_HISTORY_SELECTED = "REFERENCE_LOGIN_HISTORY_SELECTED";

    public static final String SYSTEM_REFERENCE_LOCATION = "REFERENCE_LOCATION";
    public static final String SYSTEM_REFERENCE_LANGUAGE = "REFERENCE_LANGUAGE";
    public static final String SYSTEM_REFERENCE_NOTIFICATION_SOUND = "REFERENCE_NOTIFICATION_SOUND";
    public static final String SYSTEM_REFERENCE_NOTIFICATION_VIBRATE = "REFERENCE_NOTIFICATION_VIBRATE";
    public static final String SYSTEM_REFERENCE_NOTIFICATION_LIGHT = "REFERENCE_NOTIFICATION_LIGHT";

    /**
     * The profile and token keys are plain strings like the reference keys above. Their values
     * must stay distinct from those keys so that entries sharing one store do not overwrite each
     * other.
     */
    public static final String SYSTEM_USER_PROFILE = "USER_PROFILE";
    public static final String SYSTEM_ACCESS_TOKEN = "ACCESS_TOKEN";

    public static final String SYSTEM_TEMP_LAST_NOTIFY_ANNOUNCEMENT = "LAST_NOTIFY_ANNOUNCEMENT";
    public static final String SYSTEM_TEMP_LAST_NOTIFY_PRIVATE_MESSAGE = "LAST_NOTIFY_PRIVATE_MESSAGE";
    public static final String SYSTEM_TEMP_IS_FOREGROUND = "IS_FOREGROUND";

    /**
     * The two SUBMIT_POST keys that follow pair with this entry by name only; nothing in this
     * class ties their values together.
     */
    public static final String SYSTEM_TEMP_POST_SUBMIT_LIST = "POST_SUBMIT_LIST";

    public static final String SUBMIT_POST_PARAM_TASK = "SUBMIT_POST_TASK";
    public static final String SUBMIT_POST_PARAM_STATUS = "SUBMIT_POST_STATUS";

    public static final String UPDATER_PARAM_UPGRADE_LIST = "UPDATER_UPGRADE_LIST";

    /**
     * This is a double so that half-size steps are not truncated. The int defaults below widen to
     * 0.0 when combined with it, so adding one step to a default gives 0.5 and four steps give
     * 2.0.
     */
    public static final double SEARCH_RADIUS_STEP = 0.5;
    public static final int DEFAULT_PUBLIC_SEARCH_RADIUS = 0;
    public static final int DEFAULT_PRIVILAGE_LIST_RADIUS = 0;

    /**
     * Page sizes differ per list: 30 for the two search lists, 4 for reviews, and 5 or 10 for most
     * others. Changing one affects only the list whose constant is read.
     */
    public static final int USER_USER_RECORD_PER_PAGE = 10;
    public static final int MARCHANT_RESULT_RECORD_PER_PAGE = 5;
    public static final int PLUGIN_RESULT_RECORD_PER_PAGE = 10;
    public static final int WATCHLIST_RESULT_RECORD_PER_PAGE = 10;
    public static final int PUBLIC_SEARCH_RECORD_PER_PAGE = 30;
    public static final int PRIVATE_SEARCH_RECORD_PER_PAGE = 30;
    public static final int PROMOTION_RESULT_RECORD_PER_PAGE = 5;
    public static final int PREVILAGE_RESULT_RECORD_PER_PAGE = 5;
    public static final int PM_RESULT_RECORD_PER_PAGE = 10;
    public static final int FOLLOWED_RECORD_PER_PAGE = 10;
    public static final int EVENT_MENU_RESULT_RECORD_PER_PAGE = 6;
    public static final int RECOMMEND_RECORD_PER_PAGE = 5;
    public static final int REVIEW_RECORD_PER_PAGE = 4;
    public static final int ANNOUNCEMENT_RESULT_RECORD_PER_PAGE = 10;
    public static final int SEARCH_RESULT_RECORD_PER_PAGE = 6;

    /**
     * Like the counts above, these are inlined literals, so 22 and 100 are baked into each reader
     * at compile time.
     */
    public static final int CATEGORY_ITEM_COUNT = 22;
    public static final int ADDRESS_ITEM_COUNT = 100;

    /**
     * Minimum text length for an address search; at 2, a one-character entry falls below it.
     */
    public static final int ADDRESS_SEARCH_MIN_LEN = 2;

    /**
     * Each offline data name is built at class initialization from AppController's package name
     * plus a suffix, so the result follows the running application's package. It is not a
     * compile-time constant and is not inlined.
     */
    public static final String OFFLINE_DATA_PREFERENCE = AppController.getInstance().getPackageName() + ".data.preference";
    public static final String OFFLINE_DATA_PROFILE = AppController.getInstance().getPackageName() + "data.profile";
    public static final String OFFLINE_DATA_ACCESS_TOKEN = AppController.getInstance().getPackageName() + ".data.accessToken";
    public static final String OFFLINE_DATA_TEMP = AppController.getInstance().getPackageName() + ".data.temp";

    public static final String GUEST_USER_NAME = "Guest";

    public static final String APP_FONT = "fonts/arial.ttf";

    /**
     * Uri.parse runs during class initialization, and the resulting Uri instance is shared by
     * every caller.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.elriren.app/");

    /**
     * The action codes are distinct from one another: ACTION_NONE is 0 and the rest fall between
     * 2001 and 2041, with 2005 and 2011 unused. They are not declared in numeric order, for
     * example ACTION_PLAY_STORE (2038) sits beside 2015. A new code must therefore be checked
     * against the whole block to avoid a clash.
     */
    public static final int ACTION_SPLASH = 2024;
    public static final int ACTION_NONE = 0;
    public static final int ACTION_VOICE_RECORNIZE = 2001;
    public static final int ACTION_IMG_PICK_GALLERY = 2003;
    public static final int ACTION_IMG_PICK_CAMERA = 2002;
    public static final int ACTION_IMG_EDIT = 2004;
    public static final int ACTION_IMG_REMOVE = 2006;
    public static final int ACTION_POST = 2007;
    public static final int ACTION_BROWSE = 2008;
    public static final int ACTION_ACTIVATE = 2009;
    public static final int ACTION_SEARCH_POST = 2010;
    public static final int ACTION_ANNOUNCEMENT = 2012;
    public static final int ACTION_BROWSE_PRIVATE_CHAT = 2013;
    public static final int ACTION_VIEW_PRIVATE_CHAT = 2014;
    public static final int ACTION_PLAN_SELECTION = 2015;
    public static final int ACTION_PLAY_STORE = 2038;

    public static final int ACTION_SETTING = 2016;
    public static final int ACTION_VIEW_HOT_ITEMS = 2017;
    public static final int ACTION_ADDRESS_LOCATOR = 2018;
    public static final int ACTION_LOGIN = 2019;
    public static final int ACTION_POST_REVIEW = 2025;


    public static final int ACTION_LOCATION_SELECTION = 2022;
    public static final int ACTION_WATCH_LIST = 2023;
    public static final int ACTION_PROFILE = 2021;
    public static final int ACTION_LOGOUT = 2020;

    public static final int ACTION_VIEW_SPONSOR = 2026;
    public static final int ACTION_WRITE_POST_DETAIL = 2027;
    public static final int ACTION_FOLLOWED_LIST = 2028;
    public static final int ACTION_FACEBOOK_INVITE = 2029;
    public static final int ACTION_PAID_SUBSCRIBE = 2030;
    public static final int ACTION_PAID_TOPUP = 2031;
    public static final int ACTION_RETRY = 2032;

    public static final int ACTION_MAIN = 2033;
    public static final int ACTION_PLUGIN_DEATIL = 2034;
    public static final int ACTION_SCAN_QR_REDEEM = 2035;
    public static final int ACTION_SCAN_QR_FOLLOW = 2036;
    public static final int ACTION_VIEW_QR = 2037;

    public static final int ACTION_SHOW_LOCATION_SETTING = 2039;
    public static final int ACTION_VIEW_PROMO_CARD = 2040;
    public static final int ACTION_SHOW_PROMO_CARD_DETAIL = 2041;

    /**
     * Extra-key strings. A sender and its receiver must use the same constant, since a lookup only
     * succeeds when the exact string value matches.
     */
    public static final String IMG_ACTION = "IMAGE_ACTION";
    public static final String IMG_MODIFIED = "IMAGE_MODIFIED";
    public static final String IMG_TOKEN = "IMAGE_TOKEN";
    public static final String IMG_SOURCE_FILE_URI = "IMAGE_SOURCE_FIL_URI";
    public static final String IMG_OUTPUT_FILE_URI = "IMAGE_OUTPUT_FIL_URI";
    public static final String QR_REFERENCE = "QR_REFERENCE";
    public static final String QR_ACTION = "QR_ACTION";
    public static final String QR_CODE = "QR_CODE";
    public static final String MENU_PARAM = "MENU_OPERATION_PARAM";
    public static final String FOLLOWED_PARAM_ID = "FOLLOWED_ID";
    public static final String NOTIFY_PARAM_REFERENCE = "NOTIFY_REFERENCE";
    public static final String BROWSE_PLUGIN_PARAM_ID = "BROWSE_PLUGIN_ID";
    public static final String BROWSE_PM_PARAM_ID = "BROWSE_PM_ID";
    public static final String BROWSE_POST_PARAM_TYPE = "BROWSE_POST_TYPE";
    public static final String BROWSE_POST_PARAM_REFERENCE = "BROWSE_POST_REFERENCE";
    public static final String BROWSE_POST_PARAM_REFERENCE_LIST = "BROWSE_POST_REFERENCE_LIST";
    public static final String BROWSE_POST_PARAM_ACTIVATED_ACTION = "BROWSE_POST_ACTIVATED_ACTION";
    public static final String BROWSE_POST_PARAM_BOOST_ACTION = "BROWSE_POST_BOOST_ACTION";
    public static final String BROWSE_POST_PARAM_BOOST_OBJECT = "BROWSE_POST_BOOST_POST_OBJECT";
    public static final String BROWSE_POST_PARAM_DELETE_ACTION = "BROWSE_POST_DELETE_ACTION";
    public static final String BROWSE_POST_PARAM_MARK_ACTION = "BROWSE_POST_MARK_ACTION";
    public static final String BROWSE_POST_PARAM_MARK_VALUE = "BROWSE_POST_MARK_VALUE";

    public static final String BROWSE_PICTURE_PARAM_POSITION = "BROWSE_PICTURE_POSITION";
    public static final String BROWSE_PICTURE_PARAM_URL_LIST = "BROWSE_PICTURE_URL_LIST";

    public static final String BROWSE_VIDEO_PARAM_URL = "BROWSE_VIDEO_URL";

    public static final String COMMON_BROWSE_PARAM_IMAGE = "COMMON_BROWSE_IMAGE";
    public static final String COMMON_BROWSE_PARAM_WEB_TITLE = "COMMON_BROWSE_WEB_TITLE";
    public static final String COMMON_BROWSE_PARAM_WEB_URL = "COMMON_BROWSE_WEB_URL";
    public static final String COMMON_BROWSE_PARAM_WEB_POST_PARAM = "COMMON_BROWSE_WEB_POST_PARAM";
    public static final String COMMON_BROWSE_PARAM_WEB_POST_ACTION = "COMMON_BROWSE_WEB_POST_ACTION";

    public static final String PROMO_CARD_DETAIL_PARAM_TAB = "ROMO_CARD_DETAIL_TAB";

    public static final String LOGIN_PARAM_PRE_SINGUP = "LOGIN_PRE_SINGUP";
    public static final String LOGIN_PARAM_TAB = "LOGIN_TAB";

    public static final String TOPUP_PARAM_PRICE_ID = "TOPUP_PRICE_ID";
    public static final String FOLLOW_PARAM = "FOLLOWED_OBJECT";

    public static final String LOCATION_SELECTION_PARAM_TYPE = "LOCATION_SELECTION_TYPE";

    /**
     * A fully qualified key string; like the others, it matches only by exact value.
     */
    public static final String PLUGIN_KEY_NAME = "com.elriren.plugin.PLUGIN_KEY";

    /**
     * These two keys are short strings, so their values must not collide with any other key used
     * in the same bundle or map.
     */
    public static final String SEARCH_PARAM_POST_CAT = "CAT";
    public static final String SEARCH_PARAM_POST_PROG = "PROG";

    public static final String WRITE_POST_PARAM_TITLE = "WRITE_POST_TITLE";
    public static final String WRITE_POST_PARAM_DESCRIPTION = "WRITE_POST_DESCRIPTION";
    public static final String WRITE_POST_PARAM_ADDR = "WRITE_POST_ADDRESS";
    public static final String WRITE_POST_PARAM_LAT = "WRITE_POST_LAT";
    public static final String WRITE_POST_PARAM_LNG = "WRITE_POST_LNG";
    public static final String WRITE_POST_PARAM_CONDITION = "WRITE_POST_CONDITION";
    public static final String WRITE_POST_PARAM_FESTIVAL = "WRITE_POST_FESTIVAL";

    /**
     * The menu ids are sparse (1, 2, 9, 11), so they cannot be treated as a contiguous range or
     * used directly as array indexes.
     */
    public static final int MENU_ID_TOP_RANKING = 1;
    public static final int MENU_ID_RECOMMENDED = 2;
    public static final int MENU_ID_HOT_DEAL_NEAR_BY = 9;
    public static final int MENU_ID_FOLLOW_LIST = 11;

    /**
     * The event ids run 0 to 4. NONE is 0, which is also the default value of an uninitialized int
     * field, so such a field reads as NONE until it is set.
     */
    public static final int EVENT_SESSION_NONE = 0;
    public static final int EVENT_SESSION_UPDATED_WRITE_POST = 1;
    public static final int EVENT_SESSION_UPDATED_LOCATION_SELECT = 2;
    public static final int EVENT_SESSION_ADD_WATCH_LIST = 3;
    public static final int EVENT_SESSION_ADD_FOLLOW_LIST = 4;

    /**
     * Gesture thresholds are kept as plain ints. The minimum distance of 300 is larger than the
     * maximum off-path of 250, so the two limits are distinct numbers rather than one shared
     * bound.
     */
    public static final int VIEW_POST_SWIPE_MIN_DISTANCE = 300;
    public static final int VIEW_POST_SWIPE_MAX_OFF_PATH = 250;
    public static final int VIEW_POST_SWIPE_THRESHOLD_VELOCITY = 100;
    public static final int BROWSE_POST_NAVIGATION_HIDE_TIME = 5000;

    /**
     * The roots are 1000 apart, so any id built as a root plus an offset from 0 to 999 cannot
     * reach the next root. For example, 1000 + 999 = 1999, which is still below 2000.
     */
    public static final int NOTIFICATION_ANNOUNCEMENT_ROOT = 1000;
    public static final int NOTIFICATION_PRIVATE_MESSAGE_ROOT = 2000;
    public static final int NOTIFICATION_POST_SUBMIT_ROOT = 3000;
    public static final int NOTIFICATION_POST_DONE_ROOT = 4000;
    public static final int NOTIFICATION_POST_QUEUE_ROOT = 5000;

    /**
     * Arrays.asList returns a fixed-size list backed by an array. Calling add or remove on these
     * shared lists throws UnsupportedOperationException, while set would change the list for every
     * reader despite the final field.
     */
    public static final List<String> FB_READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_friends");
    public static final List<String> FB_WRITE_PERMISSIONS = Arrays.asList("publish_actions");

    /**
     * Intent action strings are matched exactly by whatever sends or filters on them, so a changed
     * value breaks the pairing with code or manifest entries that still use the old string.
     */
    public static final String INTENT_ACTION_RESULT_OK = "com.elriren.app.intent.action.RESULT_OK";
    public static final String INTENT_ACTION_RESULT_CANCEL = "com.elriren.app.intent.action.RESULT_CANCEL";
    public static final String INTENT_ACTION_WRITE_POST = "com.elriren.app.intent.action.WRITE_POST";
    public static final String INTENT_ACTION_POST_SUBMIT = "com.elriren.app.intent.action.POST_SUBMIT";
    public static final String INTENT_ACTION_POST_RETRY = "com.elriren.app.intent.action.POST_RETRY";
    public static final String INTENT_ACTION_POST_CANCEL = "com.elriren.app.intent.action.POST_CANCEL";
    public static final String INTENT_ACTION_POST_DONE = "com.elriren.app.intent.action.POST_DONE";
    public static final String INTENT_ACTION_SELECT_RECOMMENDED = "com.elriren.app.intent.action.SELECT_RECOMMENDED";
    public static final String INTENT_ACTION_SELECT_FOLLOW = "com.elriren.app.intent.action.SELECT_FOLLOW";
    public static final String INTENT_ACTION_LOCATION_SELECTION = "com.elriren.app.intent.action.LOCATION_SELECTION";
    public static final String INTENT_ACTION_UPDATE_FOLLOW_LIST = "com.elriren.app.intent.action.UPDATE_FOLLOW_LIST";

    public static final String INTENT_ACTION_ADD_WATCH_LIST = "com.elriren.app.intent.action.ADD_WATCH_LIST";

    public static final String INTENT_ACTION_ADDRESS_LOCATOR = "com.elriren.app.intent.action.ADDRESS_LOCATOR";
    /**
     * These address locator key strings pair with INTENT_ACTION_ADDRESS_LOCATOR only by their
     * names.
     */
    public static final String ADDRESS_LOCATOR_BLUR_SEARCH = "ADDRESS_LOCATOR_BLUR_SEARCH";
    public static final String ADDRESS_LOCATOR_LAT = "ADDRESS_LOCATOR_LAT";
    public static final String ADDRESS_LOCATOR_LNG = "ADDRESS_LOCATOR_LNG";
    public static final String ADDRESS_LOCATOR_ADDR = "ADDRESS_LOCATOR_ADDR";

    public static final String MERCHANT_SEARCH = "MERCHANT_SEARCH";

    public static final String INTENT_ACTION_SEARCH_SHARE = "com.elriren.app.intent.action.SEARCH_SHARE";
    public static final String INTENT_ACTION_SEARCH_PRIVILEGE = "com.elriren.app.intent.action.SEARCH_PRIVILEGE";
    public static final String INTENT_ACTION_SEARCH_PROMOTION = "com.elriren.app.intent.action.SEARCH_PROMOTION";
    public static final String INTENT_ACTION_PRIVATE_CHAT = "com.elriren.app.intent.action.PRIVATE_CHAT";
    /**
     * Unlike the neighbouring actions, this value sits under the service.action namespace. Any
     * filter or sender has to use this exact string.
     */
    public static final String INTENT_ACTION_ATTACH_PLUGIN = "com.elriren.app.service.action.ATTACH_PLUGIN";
    public static final String INTENT_ACTION_LOCATION_ENABLED = "com.elriren.app.intent.action.LOCATION_ENABLED";
    public static final String INTENT_ACTION_LOGIN = "com.elriren.app.intent.action.LOGIN";
}
