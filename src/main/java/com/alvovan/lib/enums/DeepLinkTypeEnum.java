/*
 * Maps deep-link action strings to constants, each of which also carries the fully qualified class
 * name of a destination activity as a string. fromString compares its argument with the action
 * string of each constant in turn and returns the first match. When nothing matches it returns
 * NON_DEEPLINK.
 */
package com.alvovan.lib.enums;

public enum DeepLinkTypeEnum {
    /**
     * Fallback that fromString returns for any unmatched action, including the empty string; its
     * empty class name names no destination.
     */
    NON_DEEPLINK(""  , ""),
    PROFILE("profile", "it.alvovan.market.activities.NewMainActivity"),
    CREATION_PACK("creation_pack", "com.alvovan.lib.activities.ArtistActivity"),
    EDIT_IMAGE("edit_image", "it.alvovan.market.ArtistActivity"),
    LOGIN("login", "it.alvovan.market.activities.NewMainActivity"),
    LOGOUT("logout", "it.alvovan.market.activities.NewMainActivity"),
    PLAY("play", "it.alvovan.market.activities.NewMainActivity"),
    NEWS("news", "it.alvovan.market.activities.NewMainActivity"),
    APPSTORE_POPUP("appstore_popup", "it.alvovan.market.activities.NewMainActivity"),
    ALBUM("album", "it.alvovan.market.activities.NewMainActivity"),
    MARKET_SEARCH("market_search", "it.alvovan.market.ArtistActivity"),
    IN_APP_PURCHASE("buy_product", "it.alvovan.market.ArtistActivity"),
    WEB_SEARCH("web_search", "it.alvovan.market.ArtistActivity");

    private final String mDeepLinkType;
    private final String mDestinationClass;

    DeepLinkTypeEnum(String deepLinkType, String destinationClass) {
        this.mDeepLinkType = deepLinkType;
        this.mDestinationClass = destinationClass;
    }

    public String getValue() {
        return mDeepLinkType;
    }

    /**
     * Returned as a plain class-name string; several constants share the same destination.
     */
    public String getDestinationClass() {
        return mDestinationClass;
    }

    /**
     * Matching is exact and case-sensitive: "buy_product" yields IN_APP_PURCHASE, while "Profile"
     * or "in_app_purchase" yields NON_DEEPLINK. A null action throws NullPointerException at the
     * first equals call.
     */
    public static DeepLinkTypeEnum fromString(String action){

        return action.equals(PROFILE.getValue()) ? PROFILE
                : action.equals(ALBUM.getValue()) ? ALBUM
                : action.equals(CREATION_PACK.getValue()) ?  CREATION_PACK
                : action.equals(NEWS.getValue())? NEWS
                : action.equals(MARKET_SEARCH.getValue())? MARKET_SEARCH
                : action.equals(EDIT_IMAGE.getValue()) ? EDIT_IMAGE
                : action.equals(WEB_SEARCH.getValue()) ? WEB_SEARCH
                : action.equals(APPSTORE_POPUP.getValue()) ? APPSTORE_POPUP
                : action.equals(LOGIN.getValue()) ? LOGIN
                : action.equals(LOGOUT.getValue()) ? LOGOUT
                : action.equals(PLAY.getValue()) ? PLAY
                : action.equals(IN_APP_PURCHASE.getValue()) ? IN_APP_PURCHASE : NON_DEEPLINK;
    }
}
