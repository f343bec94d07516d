package com.alvovan.lib.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvovan.lib.R;
import com.alvovan.lib.ServerTest;

import org.junit.Test;

public class WebViewDialogTest extends ServerTest {

    @Test
    public void loadsItsPageAndClosesOnADeepLink() {
        WebViewDialog dialog = new WebViewDialog();
        Bundle args = new Bundle();
        args.putString(WebViewDialog.URL_ADDRESS, "http://127.0.0.1/page");
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "webviewDialog");
        activity.getFragmentManager().executePendingTransactions();
        WebView webView = (WebView) dialog.getDialog().findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/page", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false hands the URL back to the WebView to load itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/other"));
        assertTrue(dialog.isAdded());
        assertTrue(client.shouldOverrideUrlLoading(webView, "it.alvovan://logout"));
        // Dismissal is a fragment transaction, so isAdded only turns false after running it and
        // idling the looper.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }
}
