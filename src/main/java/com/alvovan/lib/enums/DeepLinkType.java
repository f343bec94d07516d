package com.alvovan.lib.enums;

/**
 * Where a link came from: clicked in one of the app's web views, or from outside the app.
 */
public enum DeepLinkType {
    INTERNAL,
    EXTERNAL
}
