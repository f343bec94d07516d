package com.alvovan.lib.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

/**
 * Where the game's server is and the user's session with it. The server's base URL is a setting:
 * the manifest's meta-data "server_base_url", else the host the code names.
 */
public class ConnectionManager {

    public static final String DEFAULT_BASE_URL = "http://www.kidsapp.example";
    public static final String BASE_URL_SETTING = "server_base_url";

    private static String sBaseUrl = DEFAULT_BASE_URL;
    private static String sToken;

    /** Reads the base URL setting from the application's meta-data. */
    public static void init(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // A missing or non-string setting leaves the URL as it was, the default or an earlier
            // setBaseUrl value; init never resets it in that case.
            if (meta != null && meta.getString(BASE_URL_SETTING) != null) {
                setBaseUrl(meta.getString(BASE_URL_SETTING));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only when the package itself cannot be found does init reset the URL to the default.
            setBaseUrl(DEFAULT_BASE_URL);
        }
    }

    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
    }

    public static String getUrl(String path) {
        // No separator is added, so path must begin with "/", as every path in this class does.
        return sBaseUrl + path;
    }

    /** The session token the server gave at login, null when nobody is logged in. */
    public static String getToken() {
        return sToken;
    }

    public static void setToken(String token) {
        sToken = token;
    }

    /** The url on the server this app uses, with the session token as a query parameter. */
    public static String tokenizeURL(String url) {
        // Links built on the default host move to the configured one, e.g. DEFAULT_BASE_URL +
        // "/a/1" becomes sBaseUrl + "/a/1".
        if (url.startsWith(DEFAULT_BASE_URL)) {
            url = sBaseUrl + url.substring(DEFAULT_BASE_URL.length());
        }
        // With no session the parameter is still added, as "token=". A URL that already has a
        // query gets "&" instead of "?".
        return url + (url.contains("?") ? "&" : "?") + "token=" + Uri.encode(sToken == null ? "" : sToken);
    }

    public static String getRegisterUrl() {
        return getUrl("/register");
    }

    public static String getPasswordRecoverUrl() {
        return getUrl("/password_recover");
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
