/*
 * Holds app-wide constants that other classes read: the main package name, a logout broadcast key,
 * and deep-link schemes, hosts and extra keys. It also holds menu item indices, storage folder
 * names, analytics event keys, pieces of a profile-image URL, and login keys with a password
 * length bound. Every field is static. Only the two folder names are not final, so they can be
 * reassigned at runtime.
 */
package com.alvovan.lib.common;

public class Params {
    public static final String MAIN_PACKAGE_NAME = "it.alvovan.market";
    public static final String LOGOUT_BROADCAST_KEY = "logout_broadcast_key";

    /* Deep Link Constants*/
    public static final String DEEP_LINK_SCHEMA = "it.alvovan";
    public static final String OUTER_LINK_SCHEMA = "safari";
    public static final String DEEP_MARKET_SEARCH_SCHEMA = "it.alvovan://market_search/";
    public static final String DEEP_LINK_NEWS_SCHEMA = "it.alvovan://news/";
    public static final String NEWS_URL = "news_url";
    public static final String DEEP_LINK_PLAY_SCHEMA = "it.alvovan://appstore_popup/";
    public static final String GAME_PATH = "game_app_path";
    public static final String GAME_STORE_PK = "game_store_pk";
    public static final String DEEP_LINK_ARTIST_SEARCH_SCHEMA = "it.alvovan://web_search/";
    public static final String DEEP_LINK_HTTP_HOST = "www.studio.example";
    public static final String DEEP_LINK_HTTP_PATH_PREFIX = "/application";

    public static final String ARTIST_SEARCH_KEY = "ARTIST_SEARCH_KEY";
    public static final String SHOW_NEWS_KEY = "show_news_popover";
    /**
     * The four menu indices run from 0 to 3 with no gaps, so they can double as positions in an
     * ordered menu.
     */
    public static final int MENU_ITEM_CREATOR = 0;
    public static final int MENU_ITEM_MARKET = 1;
    public static final int MENU_ITEM_USER_FEED = 2;
    public static final int MENU_ITEM_USER_PROFILE = 3;
    public static final String CONTEXT_PREFIX = "context";
    /**
     * The app's package id is appended to this prefix to form its store details address.
     */
    public static final String GOOGLE_PLAY_SEARCH_PREFIX = "https://play.google.com/store/apps/details?id=";

    /*Folder names*/
    public static String ALVOVAN_FOLDER_NAME = "AlvoVan";
    /**
     * Unlike most constants here this is not final, so any class can change the folder name at
     * runtime.
     */
    public static String ALVOVAN_TEMP_FOLDER_NAME = "AlvovanTemp";

    //FLURRY CONSTANTS
    public static final String FLURRY_KEY = "FLURRY_KEY";
    /**
     * Each FLURRY_KEY_* event name below starts with this same prefix text, followed by the event
     * name.
     */
    public static final String FLURRY_PREFIX = "Android_AlvoVan_";
    public static final String FLURRY_STAND_ALONE_PREFIX = "Standalone_";
    public static final String FLURRY_KEY_ALBUM_CREATED = "Android_AlvoVan_AlbumCreated";
    public static final String FLURRY_KEY_ALBUM_EDITED = "Android_AlvoVan_AlbumEdited";
    public static final String FLURRY_KEY_ALBUM_INSTALLED = "Android_AlvoVan_AlbumInstalled";
    public static final String FLURRY_KEY_SHOW_PROFILE = "Android_AlvoVan_show_my_profile";
    public static final String FLURRY_KEY_PLAY_STARTED = "Android_AlvoVan_StartScreen_PlayStarted";

    // facebook const
    public static final String ALBUM_PREFIX_ON_SERVER = "AndroidGame";
    /**
     * With a user id placed between this prefix and the suffix below, the result is a Graph API
     * request for that user's large profile picture.
     */
    public static final String FB_GRAPH_API_PREFIX = "http://graph.facebook.com/";
    public static final String GET_PROFILE_IMAGE_SUFFIX = "/picture?type=large";


    //login
    public static final String OPEN_LOGIN_POPOVER_KEY = "open_login_popover";
    public static final String SHARED_PREF_KEY_ACCOUNT = "Account";
    /**
     * A bound of 6, which by its name is counted in digits, for passwords entered at login.
     */
    public static final int MIN_DIGITS_OF_PASSWORD = 6;

}
