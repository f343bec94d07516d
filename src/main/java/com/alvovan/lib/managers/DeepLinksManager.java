/*
 * Routes a link string from an activity to an in-app action. App-scheme links and site links under
 * "/application" are parsed into a DeepLink and dispatched by action to handlers. Those handlers
 * open web-view dialogs, start activities, run login, logout or purchase flows, or notify
 * registered listeners. Links starting with "safari" open in the browser. One process-wide
 * instance is created by init and read through getInstance. handleLink stores the calling activity
 * in mActivity, and the handlers read that field, so they work only after handleLink has set it.
 */
package com.alvovan.lib.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.flurry.android.FlurryAgent;
import com.alvovan.lib.R;
import com.alvovan.lib.dialogs.WebViewDialog;
import com.alvovan.lib.enums.DeepLinkType;
import com.alvovan.lib.enums.DeepLinkTypeEnum;
import com.alvovan.lib.listeners.DeepLinkListener;
import com.alvovan.lib.listeners.InAppPurchaseListener;
import com.alvovan.lib.listeners.LoginListener;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.GameMetaInfo;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.utils.DeepLink;
import com.alvovan.lib.utils.ShareUtils;

import java.util.ArrayList;

public class DeepLinksManager {

    public static final String LOG_TAG = DeepLinksManager.class.getSimpleName();

    /**
     * Shared instance; stays null until init is called, so getInstance returns null before that.
     */
    private static DeepLinksManager msInstance;

    /**
     * Context from the first init call; used for toasts, resource strings and the main-activity
     * intent for the whole life of the singleton.
     */
    private final Context mContext;
    /**
     * Created on the thread that runs the first init, which must have a Looper; it delays listener
     * calls by 2000 ms for external play links.
     */
    private final Handler mHandler;
    /**
     * Last parsed deep link, overwritten on every deep-link call to handleLink.
     */
    private DeepLink mDeepLink;
    /**
     * Activity from the latest handleLink call; dialogs, toasts and startActivity calls in the
     * handlers all go through it.
     */
    private FragmentActivity mActivity;
    /**
     * Listeners are called in registration order; a listener added twice is called twice.
     */
    private ArrayList<DeepLinkListener> mDeepLinkListeners = new ArrayList<DeepLinkListener>();


    private DeepLinksManager(Context context) {
        this.mContext = context;
        mHandler = new Handler();
    }

    /**
     * Only the first call creates the instance; later calls ignore their context and return the
     * existing one.
     */
    public static DeepLinksManager init(Context context) {
        if (msInstance == null) {
            msInstance = new DeepLinksManager(context);
        }
        return msInstance;
    }

    public static DeepLinksManager getInstance() {
        return msInstance;
    }


    /**
     * Returns true for any deep link, including the NON_DEEPLINK action that does nothing, and for
     * outer links; returns false for anything else. strUri must be non-null, because the log line
     * dereferences it before any check.
     */
    public boolean handleLink(FragmentActivity context, String strUri, DeepLinkType type) {
        Log.d(LOG_TAG, "handleLink: " + strUri.toString());
        Uri uri = Uri.parse(strUri);
        // Set before dispatch because every handler below reads mActivity rather than taking the
        // activity as a parameter.
        mActivity = context;

        if (isDeepLink(uri)) {
            mDeepLink = DeepLink.parse(uri);
            Log.d(LOG_TAG, "New deep link url: " + uri.toString());

            // WEB_SEARCH and CREATION_PACK share one handler. Any action without a case shows the
            // "coming soon" toast but still returns true.
            switch (mDeepLink.getAction()) {
                case PLAY:
                    handlePlayDeepLink(mDeepLink, type);
                    break;
                case ALBUM:
                    handleAlbumDeepLink(mDeepLink);
                    break;
                case PROFILE:
                    handleProfileDeepLink(mDeepLink);
                    break;
                case LOGIN:
                    handleLoginDeepLink();
                    break;
                case LOGOUT:
                    handleLogoutDeepLink();
                    break;
                case MARKET_SEARCH:
                    handleMarketDeepLink(mDeepLink);
                    break;
                case WEB_SEARCH:
                    handleCreationPackOrArtistWebSearch(mDeepLink);
                    break;
                case CREATION_PACK:
                    handleCreationPackOrArtistWebSearch(mDeepLink);
                    break;
                case NEWS:
                    handleNewsDeepLink(mDeepLink);
                    break;
                case NON_DEEPLINK:
                    break;
                case APPSTORE_POPUP:
                    handleGooglePlayLink(mDeepLink);
                    break;
                case IN_APP_PURCHASE:
                    handleInAppPurchaseLink();
                    break;
                default:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.coming_soon), Toast.LENGTH_LONG).show();
                    break;
            }
        } else if (isOuterLink(strUri)) {
            handleOuterLink(strUri);
            return true;
        } else {
            return false;
        }
        return true;
    }

    private void handleInAppPurchaseLink() {
        // The purchase callback is empty, so nothing in this class reacts to a completed purchase.
        InAppPurchaseManager.getInstance().launchRemoveAdsFlow(mActivity, new InAppPurchaseListener() {
            @Override
            public void onRemoveAdPurchased() {

            }
        });
    }

    private void handleGooglePlayLink(DeepLink deepLink) {
        String packageUrl = deepLink.getUri().toString().substring("it.alvovan://appstore_popup/".length(), deepLink.getUri().toString().length());
        String fullAppUrl = "https://play.google.com/store/apps/details?id=" + packageUrl;
        ShareUtils.openExternalUrl(mActivity, fullAppUrl);
    }
    /**
     * The URL is built once and the same string goes to every listener. With no listeners
     * registered, only the analytics event from getMarketSearchUrl takes effect.
     */
    private void handleMarketDeepLink(DeepLink deepLink) {
        String marketSearchUrl = getMarketSearchUrl(deepLink);
        for (DeepLinkListener deepLinkListener : mDeepLinkListeners) {
            deepLinkListener.onMarketSearch(marketSearchUrl);
        }
    }

    /**
     * Uses the last path segment as the search term. For example, ".../market_search/red car"
     * yields the tokenized games URL plus "&search=red%20car", because Uri.encode escapes the
     * space. An empty or missing segment gives the tokenized base URL alone. The Flurry event is
     * logged on every call.
     */
    private String getMarketSearchUrl(DeepLink deepLink) {
        String marketURL = "";
        String searchParam = deepLink.getUri().getLastPathSegment();
        if (!TextUtils.isEmpty(searchParam)) {
            marketURL = ConnectionManager.tokenizeURL("http://www.kidsapp.example/games/")
                    + "&search=" + Uri.encode(searchParam);
        } else {
            marketURL = ConnectionManager.tokenizeURL("http://www.kidsapp.example/games/");
        }
        FlurryAgent.logEvent("Android_AlvoVan_open_market");
        return marketURL;
    }

    private void handleNewsDeepLink(DeepLink deepLink) {
        // Strips the fixed news prefix the same way as handleGooglePlayLink; everything after it
        // is used verbatim as the page address.
        String newsUrl = deepLink.getUri().toString().substring("it.alvovan://news/".length(), deepLink.getUri().toString().length());
        openWebviewDialog(newsUrl);
    }

    private void openWebviewDialog(String urlAddress) {
        WebViewDialog webviewDialog = new WebViewDialog();
        Bundle b = new Bundle();
        // WebViewDialog receives its URL through the argument Bundle under the key "urlAddress".
        b.putString("urlAddress", urlAddress);
        webviewDialog.setArguments(b);
        // Shown through the activity's framework getFragmentManager(), not the support manager,
        // under the tag "webviewDialog".
        webviewDialog.show(mActivity.getFragmentManager(), "webviewDialog");
    }

	private void handleCreationPackOrArtistWebSearch(DeepLink deepLink) {
        // Below API 14 only an alert is shown and no activity starts.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
            dialog.setCancelable(true);
            dialog.setMessage("Sorry, Game creator allowed only for Android 4.0+");
            dialog.setPositiveButton("Ok", null);
            dialog.create().show();
        }else {
            try{
                // The target activity is resolved by class name from the CREATION_PACK
                // destination. The intent carries newGame=true and the DeepLink object itself.
                Class clazz = Class.forName(DeepLinkTypeEnum.CREATION_PACK.getDestinationClass());
                Intent intent = new Intent(mActivity, clazz);
                intent.putExtra("newGame", true);
                intent.putExtra("deeplink", deepLink);
                mActivity.startActivity(intent);
            }catch(Exception e){
                Log.e(LOG_TAG, "Error: "+e.getMessage());
            }
        }
    }

    /*
     * Opens the link in the browser
     */
    private void handleOuterLink(String strUri) {
        String currentUrl = strUri.replace("safari://", "http://");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
        mActivity.startActivity(browserIntent);
    }

    /**
     * Shows a toast if a user is already logged in; otherwise it opens the login dialog in the
     * stored activity.
     */
    private void handleLoginDeepLink() {
        if (LoginManager.getInstance().isLoggedIn()) {
            Toast.makeText(mActivity,
                    mActivity.getResources().getString(R.string.already_logged_in),
                    Toast.LENGTH_LONG).show();
        } else {
            LoginManager.getInstance().showLoginDialog(mActivity);
        }
      
    }

    private void handleLogoutDeepLink() {
        	// Success and alreadyLoggedIn are ignored, and failures are only logged. The one
        	// user-visible outcome is the "already logged out" toast.
        	LoginManager.getInstance().logout(new LoginListener() {
                public void onRequestSucceed(Object response) {
                }

                public void onRequestFailed(String errorMessage) {
                    Log.e(LOG_TAG, mContext.getResources().getString(R.string.logoutError) + " " + errorMessage);
                }

                public void onRequestGetsVolleyError(VolleyError volleyError) {
                    Log.e(LOG_TAG, mContext.getResources().getString(R.string.connectionLayerError) + " " + volleyError.toString());
                }

                public void alreadyLoggedOut() {
                    // Posted through runOnUiThread so the toast is shown on the main thread
                    // whichever thread delivers the callback.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity,
                                    mActivity.getResources().getString(R.string.already_logged_out),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }

                public void alreadyLoggedIn() {

                }

            });
    }

    private void handleAlbumDeepLink(DeepLink deepLink) {
        // The deep link's id is appended to the album-store path before tokenizing, and the page
        // opens in the web-view dialog.
        String url = ConnectionManager.tokenizeURL("http://www.kidsapp.example/games/albumStore/" + deepLink.getId());
        openWebviewDialog(url);
    }

    private void handleProfileDeepLink(DeepLink deepLink) {
        String url = ConnectionManager.tokenizeURL("http://www.kidsapp.example/games/profile/" + deepLink.getId());
        openWebviewDialog(url);
    }

    /**
     * Looks the game up by store id. If it is missing, a download starts and listeners get
     * onGameInDownloadProgress; if it is present, they get onPlayGameClicked with the game's path.
     * For EXTERNAL links the main activity is started first, and the listener calls run 2000 ms
     * later on mHandler. The list is read when the runnable runs, so listeners registered during
     * that delay are also called. Other link types notify listeners immediately and synchronously.
     */
    private void handlePlayDeepLink(DeepLink deepLink, DeepLinkType type) {
        final Game game = Repository.getInstance().getItemByStorePK(deepLink.getId());
        if (game == null) {
            Log.e(LOG_TAG, "Game doesn't exist, downloading game: " + deepLink.getId());
            GameMetaInfo gameMetaInfo = new GameMetaInfo(deepLink.getId());
            // The download is started before any listener is told that it is in progress.
            gameMetaInfo.initiateDownload();

            if (type == DeepLinkType.EXTERNAL) {
                Log.e(LOG_TAG, "External Deep Link, open activity (Game doesn't exist)");
                launchMainActivity(new Bundle());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (DeepLinkListener deepLinkListener : mDeepLinkListeners) {
                            deepLinkListener.onGameInDownloadProgress();
                        }
                    }
                }, 2000);
            } else {
                for (DeepLinkListener deepLinkListener : mDeepLinkListeners) {
                    deepLinkListener.onGameInDownloadProgress();
                }
            }
        }
        else {
            Log.e(LOG_TAG, "Game named: " + game.getName() + " exist, open game for playing");
            if (type == DeepLinkType.EXTERNAL) {
                Log.e(LOG_TAG, "External Deep Link, open activity (Game exist)");
                launchMainActivity(new Bundle());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (DeepLinkListener deepLinkListener : mDeepLinkListeners) {
                            deepLinkListener.onPlayGameClicked(game.getPath());
                        }
                    }
                }, 2000);
            } else {
                for (DeepLinkListener deepLinkListener : mDeepLinkListeners) {
                    deepLinkListener.onPlayGameClicked(game.getPath());
                }
            }
        }
    }

    /**
     * Case-sensitive prefix test; null gives false.
     */
    private boolean isOuterLink(String strUri) {
        if (strUri != null && strUri.startsWith("safari"))
            return true;
        return false;
    }

    public boolean isDeepLink(Uri uri){
        if(uri != null){
            if("it.alvovan".equalsIgnoreCase(uri.getScheme())){
                return true;
            }else{
                Log.d("isDeepLink",String.valueOf(uri.getPath()));
                Log.d("isDeepLink",uri.getHost()+" "+"www.kidsapp.example".equalsIgnoreCase(uri.getHost())+" "+String.valueOf(uri.getPath()).startsWith("/application"));
                if("www.kidsapp.example".equalsIgnoreCase(uri.getHost()) && uri.getPath().startsWith("/application")){
                    return true;
                }
                else{
                    Log.d("isDeepLink","no");
                }
            }
        }
        return false;
    }

    /**
     * Resolves the PLAY destination class by name. The intent is built with mContext but started
     * from mActivity. A missing class only prints a stack trace, and nothing is launched.
     */
    private void launchMainActivity(Bundle bundle) {
        try {
            Class<?> destinationClass = Class.forName(DeepLinkTypeEnum.PLAY.getDestinationClass());
            Intent intent = new Intent(mContext, destinationClass);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends without a duplicate check; the list only grows through this method.
     */
    public void registerDeepLinkListener(DeepLinkListener deepLinkListener) {
        mDeepLinkListeners.add(deepLinkListener);
    }
}
