/*
 * Shows a web page inside a dialog fragment that fills the window on small and normal screens and
 * has a fixed dp size on large ones. onCreateDialog inflates the layout, keeps the web view and
 * progress bar, and configures the web view before onCreateView loads the URL passed under
 * URL_ADDRESS. onStart then sizes the window. Every navigation first goes to DeepLinksManager: a
 * handled link closes the dialog, and any other link loads in place. The progress bar is visible
 * between a page's start and finish callbacks.
 */
package com.alvovan.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alvovan.lib.R;
import com.alvovan.lib.enums.DeepLinkType;
import com.alvovan.lib.managers.DeepLinksManager;

public class WebViewDialog extends DialogFragment {
    private static final String LOG_TAG = WebViewDialog.class.getSimpleName();
    /**
     * Argument key for the page URL, which onCreateView reads through getArguments(). The fragment
     * must therefore be created with arguments that hold this key.
     */
    public static final String URL_ADDRESS = "urlAddress";

    private View mRootView;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen, no-title theme for the dialog; onStart later overrides the window size on
        // large screens.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with no parent because the view is attached to the AlertDialog through setView
        // rather than to a container.
        mRootView = inflater.inflate(R.layout.dialog_webview, null);

        mWebView = (WebView) mRootView.findViewById(R.id.webview);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.dialogWebviewProgressBar);
        // Must run after both lookups, since it configures mWebView and installs the client that
        // later toggles mProgressBar.
        initWebView();

        builder.setView(mRootView);

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on onCreateDialog having already set and configured mWebView, so loading starts
        // only once the client and settings are in place.
        String webUrl = getArguments().getString(URL_ADDRESS);
        mWebView.loadUrl(webUrl);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            // Small, normal and undefined sizes fill the whole window.
            if (!isScreenLarge()) {
                // Handle small screens
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, height);
            } else {
                // Handle large screens
                int dialogWidth = getResources().getInteger(R.integer.webview_dialog_width);
                int dialogHeight = getResources().getInteger(R.integer.webview_dialog_height);

                float scale = getResources().getDisplayMetrics().density;

                // Converts dp to pixels, rounding to the nearest pixel: 401 dp at density 1.5
                // gives 601.5 + 0.5 = 602.
                int dialogWidthInPixels = (int) (dialogWidth * scale + 0.5f);
                int dialogHeightInPixels = (int) (dialogHeight * scale + 0.5f);

                getDialog().getWindow().setLayout(dialogWidthInPixels, dialogHeightInPixels);
            }
        }
    }

    public boolean isScreenLarge() {
        // Keeps only the size bits of screenLayout. Only LARGE and XLARGE count as large.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    protected void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setWebViewClient(new CustomViewClient());
        // Uses a cached copy whenever one exists, even a stale one, and goes to the network only
        // when none is cached.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.addJavascriptInterface(null, "Android");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Sends page console output to the debug log, and returning true marks each
                // message as handled.
                Log.d("Market WebView " ,cm.message() + " -- From line "+ cm.lineNumber() + " of " + cm.sourceId());
                return true;
            }

            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the requested space, so a request of 4 MB raises the quota to 8 MB.
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }
        });
        // 8 MB (8,388,608 bytes) of application cache, stored under the activity's cache
        // directory.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getActivity().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
    }

    private class CustomViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DeepLinksManager deepLinksManager =  DeepLinksManager.getInstance();
            // getActivity() is cast to FragmentActivity, so the host must be one. A link the
            // manager handles closes the dialog, and returning true stops the WebView from loading
            // it. Returning false lets the WebView load the URL itself.
            if (deepLinksManager.handleLink((FragmentActivity) getActivity(), url, DeepLinkType.INTERNAL)) {
                WebViewDialog.this.dismiss();
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
                // Hides the bar once a page finishes; onPageStarted shows it again for the next
                // page.
                mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                mProgressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.toString();
            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
