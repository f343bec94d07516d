package com.alvovan.lib.repository.model;

import android.util.Log;

import com.alvovan.lib.managers.RequestsManager;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.mutable.MutableGame;
import com.alvovan.lib.server.listeners.RequestListener;
import com.android.volley.VolleyError;

import java.io.File;

/**
 * What is known of a game besides its pages: its key in the store (null when never published).
 */
public class GameMetaInfo {

	private static final String LOG_TAG = "GameMetaInfo";

	public String storePk;

	public GameMetaInfo() {
	}

	public GameMetaInfo(String storePk) {
		this.storePk = storePk;
	}

	/**
	 * Starts fetching the published game from the server into its folder in the games folder. Its
	 * game file, uploaded before the server gave the key, then gets the key as its storePk.
	 */
	public void initiateDownload() {
		// storePk must be non-null here: File(File, String) throws NullPointerException on a null
		// child.
		File folder = new File(Repository.getInstance().getGamesDir(), storePk);
		RequestsManager.getInstance().download("/games/" + storePk, folder, new RequestListener() {
			@Override
			public void onRequestSucceed(Object object) {
				Log.d(LOG_TAG, "Downloaded game " + storePk + " to " + object);
				try {
					// The downloaded folder is read back as a game. A read failure is only logged.
					Repository.getInstance().gameIsUploaded(new MutableGame(folder), storePk);
				} catch (Exception e) {
					Log.e(LOG_TAG, "Can't read game " + storePk, e);
				}
			}

			@Override
			public void onRequestFailed(String errorMessage) {
				// Failures are only logged; nothing retries.
				Log.e(LOG_TAG, "Can't download game " + storePk + ": " + errorMessage);
			}

			@Override
			public void onRequestGetsVolleyError(VolleyError error) {
				Log.e(LOG_TAG, "Can't download game " + storePk + ": " + error);
			}
		});
	}
}
