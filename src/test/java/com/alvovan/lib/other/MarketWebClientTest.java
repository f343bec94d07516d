package com.alvovan.lib.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.alvovan.lib.ServerTest;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.repository.Repository;

import org.junit.Test;

public class MarketWebClientTest extends ServerTest {

    @Test
    public void tellsTheInstalledGamesHandsOnLinksAndShowsErrors() throws Exception {
        writeGame(Repository.getInstance().getGamesDir(), "42");
        WebView webView = new WebView(activity);
        MarketWebClient client = new MarketWebClient(activity, webView);

        client.onPageFinished(webView, "http://127.0.0.1/games/");
        // With the single game written as 42, the ids arrive as one quoted argument.
        assertEquals("javascript:setInstalledGamesIds('42')", shadowOf(webView).getLastLoadedUrl());

        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/games/2"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "it.alvovan://login"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LoginManager.LOGIN_DIALOG_TAG));

        client.onReceivedError(webView, -2, "unreachable", "http://127.0.0.1/games/");
        assertEquals("<html><body>Could not connect to the server.</body></html>", shadowOf(webView).getLastLoadData().data);
    }
}
