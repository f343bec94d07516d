/*
 * Drives a WebView that shows a store page. It shows a loading dialog while a page loads and, once
 * loading ends, passes the page the store ids of installed games through a JavaScript call. On
 * each link it either lets a deep-link manager handle the URL or keeps the navigation in the
 * WebView, depending on screen size. On a load error it swaps in a short error page. The context
 * must be a FragmentActivity, since several methods cast it to one.
 */
package com.alvovan.lib.other;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alvovan.lib.R;
import com.alvovan.lib.enums.DeepLinkType;
import com.alvovan.lib.managers.DeepLinksManager;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.utils.Utils;

public class MarketWebClient extends WebViewClient {
	/**
	 * Used to build the dialog and toast, and cast to FragmentActivity for deep links and
	 * orientation changes.
	 */
	final Context mContext;

	final ProgressDialog mProgressDialog;
	/**
	 * Set by setupScreenOrientation before shouldOverrideUrlLoading reads it.
	 */
	private Boolean mLargeDevice;
	private WebView mWebView;

	public MarketWebClient(Context context, WebView webView) {
		mContext = context;
		mWebView = webView;
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getResources().getText(
				R.string.loading_label));
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Cancels the dialog shown in onPageStarted, even if the 10 second fallback already did.
		mProgressDialog.cancel();
		Log.d("MarketActivity", "onPageFinished");
		if (Repository.getInstance() != null) {
			String installed_games_ids = Repository.getInstance()
					.getInstalledGamesStoreIds();
			if (mWebView != null) {
				// The loaded page must define setInstalledGamesIds. The ids string is placed
				// inside single quotes as its one argument.
				mWebView.loadUrl("javascript:setInstalledGamesIds('"
						+ installed_games_ids + "')");
			}
		}

	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		try {

			mProgressDialog.show();
			// Fallback: the dialog closes after 10 seconds even if onPageFinished never arrives.
			// The Handler posts to the calling thread's looper.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mProgressDialog.cancel();
				}
			}, 10000L);
		} catch (Exception e) {
			e.toString();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		DeepLinksManager deepLinksManager = DeepLinksManager.getInstance();
		// Screen orientation is applied again on every navigation, and this call also refreshes
		// mLargeDevice.
		setupScreenOrientation();
		// Returning true stops the WebView from loading the URL itself. On large screens this
		// always happens. On smaller screens it happens only when the deep-link manager handles
		// the URL, and other URLs load in place.
		boolean result = mLargeDevice;
		if (deepLinksManager.handleLink(((FragmentActivity) mContext),
				url, DeepLinkType.INTERNAL)) {
			result = true;
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		String summary = "<html><body>Could not connect to the server.</body></html>";
		// Replaces the failed page with a one-line message, and the toast reports the failure.
		mWebView.loadData(summary, "text/html", null);
		Toast.makeText(mContext, "Connection problem",
				Toast.LENGTH_SHORT).show();
	}

	protected void setupScreenOrientation() {
		// Large and extra-large screens get landscape and all others get portrait.
		if (Utils.isLargeScreen(mContext)
				|| Utils.isExtraLargeScreen(mContext)) {
			mLargeDevice = true;
			setupScreenOrientation(true);
		} else {
			mLargeDevice = false;
			setupScreenOrientation(false);
		}
	}

	@SuppressLint("InlinedApi")
	protected void setupScreenOrientation(boolean lanscape) {
		if (lanscape) {
			// Sensor landscape, which allows both landscape directions, was added in API 9
			// (Gingerbread). Older versions fall back to fixed landscape.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				((FragmentActivity) mContext)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				((FragmentActivity) mContext)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			((FragmentActivity) mContext)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

}
