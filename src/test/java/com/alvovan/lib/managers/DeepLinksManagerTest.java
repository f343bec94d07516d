/*
 * Feeds links to the DeepLinksManager singleton with the ServerTest activity and checks the effect
 * of each link kind. Effects include listener callbacks recorded as strings in told, pages in a
 * WebViewDialog, toasts, and started intents. They also include games downloaded from the local
 * game server and purchase flows on the Billing stub. follow registers a recording listener,
 * handles the link as INTERNAL, then runs transactions and the looper so any dialog exists.
 * shownPage returns the URL last loaded by the WebView in the "webviewDialog" fragment.
 */
package com.alvovan.lib.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alvovan.lib.R;
import com.alvovan.lib.ServerTest;
import com.alvovan.lib.activities.ArtistActivity;
import com.alvovan.lib.dialogs.WebViewDialog;
import com.alvovan.lib.enums.DeepLinkType;
import com.alvovan.lib.listeners.DeepLinkListener;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.utils.ShareUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import billing.Billing;

public class DeepLinksManagerTest extends ServerTest {

    /**
     * Callbacks are kept in call order and compared through List.toString, as in "[downloading]".
     */
    private final List<String> told = new ArrayList<String>();

    private boolean follow(String link) {
        DeepLinksManager.getInstance().registerDeepLinkListener(new DeepLinkListener() {
            public void onMarketSearch(String url) {
                told.add("search " + url);
            }

            public void onGameInDownloadProgress() {
                told.add("downloading");
            }

            public void onPlayGameClicked(String gamePath) {
                told.add("play " + gamePath);
            }
        });
        // The result is whether the manager claimed the link.
        boolean handled = DeepLinksManager.getInstance().handleLink(activity, link, DeepLinkType.INTERNAL);
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    private String shownPage() {
        WebViewDialog page = (WebViewDialog) activity.getFragmentManager().findFragmentByTag("webviewDialog");
        return shadowOf((WebView) page.getDialog().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void playOpensAnInstalledGame() throws Exception {
        String path = writeGame(Repository.getInstance().getGamesDir(), "42").getAbsolutePath();
        // Game 42 is installed, so the play link goes straight to the play callback with its
        // absolute path.
        assertTrue(follow("it.alvovan://play/42"));
        assertEquals("[play " + path + "]", told.toString());
    }

    @Test
    public void playDownloadsAMissingGame() throws Exception {
        writeGame(serverGames, "43");
        // An http store link to /application/43 works like a play link; the game exists only on
        // the server, so it reports downloading.
        assertTrue(follow("http://www.kidsapp.example/application/43"));
        assertEquals("[downloading]", told.toString());
        // The download is asynchronous, so the test waits for the repository to list key 43.
        await(() -> Repository.getInstance().getItemByStorePK("43") != null);
        assertEquals("Game 43", Repository.getInstance().getItemByStorePK("43").getName());
    }

    @Test
    public void aDownloadedPublishedGameKnowsItsStoreKeyAndOpensOnTheNextLink() throws Exception {
        // A published copy's game file has no store key: it was uploaded before the server gave it.
        Files.write(new File(writeGame(serverGames, "44"), "game.json").toPath(),
                "{\"name\":\"Game 44\",\"storePk\":null,\"pages\":[]}".getBytes());
        // follow returns before the download ends, hence the wait below.
        follow("it.alvovan://play/44");
        await(() -> Repository.getInstance().getItemByStorePK("44") != null);
        // The downloaded copy must be recorded under key 44, the only installed game here.
        assertEquals("44", Repository.getInstance().getInstalledGamesStoreIds());
        ShareUtils.showShareDialogWithGame(activity, Repository.getInstance().getItemByStorePK("44"));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the name, then GAME_STORE_URL, then the store key.
        assertEquals("Game 44 " + ShareUtils.GAME_STORE_URL + "44", share.getStringExtra(Intent.EXTRA_TEXT));
        told.clear();
        follow("it.alvovan://play/44");
        // The second link must play the local copy in gamesDir/44 instead of downloading again.
        assertTrue(told.contains("play " + new File(Repository.getInstance().getGamesDir(), "44").getAbsolutePath()));
    }

    @Test
    public void albumAndProfileOpenTheirPages() {
        ConnectionManager.setToken("t1");
        follow("it.alvovan://album/55");
        // The token set above is appended to the page URL as a query parameter.
        assertEquals(server.getBaseUrl() + "/games/albumStore/55?token=t1", shownPage());
        follow("it.alvovan://profile/7");
        assertEquals(server.getBaseUrl() + "/games/profile/7?token=t1", shownPage());
    }

    @Test
    public void newsOpensItsPage() {
        // Everything after news/ is a full URL, loaded as is with no token added.
        follow("it.alvovan://news/http://news.example/today");
        assertEquals("http://news.example/today", shownPage());
    }

    @Test
    public void loginShowsTheDialogOrSaysAlreadyLoggedIn() {
        follow("it.alvovan://login");
        // The login dialog lives in the support fragment manager under LOGIN_DIALOG_TAG.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LoginManager.LOGIN_DIALOG_TAG));
        ConnectionManager.setToken("t1");
        follow("it.alvovan://login");
        // With a token set, the same link only shows a toast.
        assertEquals(activity.getString(R.string.already_logged_in), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutWithNobodyLoggedIn() {
        follow("it.alvovan://logout");
        assertEquals(activity.getString(R.string.already_logged_out), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void marketSearchTellsTheSearchUrl() {
        follow("it.alvovan://market_search/cars");
        // With no token set, the parameter is sent empty, giving token=&search=cars.
        assertEquals("[search " + server.getBaseUrl() + "/games/?token=&search=cars]", told.toString());
    }

    @Test
    public void appStorePopupOpensTheStorePage() {
        follow("it.alvovan://appstore_popup/com.example.game");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The package name after appstore_popup/ becomes the id of the Play store details URL.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", intent.getDataString());
    }

    @Test
    public void buyProductStartsAPurchaseThatStaysUnpaid() {
        follow("it.alvovan://buy_product");
        // The link only opens a remove-ads flow. The callback given to a later launch must not run
        // until Billing.pay completes the purchase.
        assertTrue(Billing.isFlowOpen(InAppPurchaseManager.REMOVE_ADS_SKU));
        InAppPurchaseManager.getInstance().launchRemoveAdsFlow(activity, () -> told.add("paid"));
        assertTrue(told.isEmpty());
        Billing.pay(InAppPurchaseManager.REMOVE_ADS_SKU);
        assertEquals("[paid]", told.toString());
    }

    @Test
    public void creationPackOpensTheArtistScreen() {
        follow("it.alvovan://creation_pack/3");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistActivity.class.getName(), intent.getComponent().getClassName());
        // The id after creation_pack/ reaches ArtistActivity inside a DeepLink extra named
        // "deeplink".
        assertEquals("3", intent.<com.alvovan.lib.utils.DeepLink>getParcelableExtra("deeplink").getId());
    }

    @Test
    public void safariLinksOpenTheBrowserAndOtherLinksAreNotHandled() {
        assertTrue(follow("safari://www.example.com/page"));
        assertEquals("http://www.example.com/page", shadowOf(activity).getNextStartedActivity().getDataString());
        // An http link outside the app's store host is not claimed.
        assertFalse(follow("http://www.example.com/page"));
        assertFalse(follow("www.kidsapp.example/application/43"));
    }
}
