package com.alvovan.lib.repository;

import android.content.Context;
import android.util.Log;

import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.mutable.MutableGame;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The installed games: one folder per game under the games folder in the app's files dir. A
 * game's path is its folder.
 */
public class Repository {

	private static final String LOG_TAG = "Repository";
	private static Repository instance;

	protected final File gamesDir;
	protected final Context context;

	protected Repository(Context context) {
		this.context = context;
		gamesDir = new File(context.getFilesDir(), "games");
		// Created if missing; an existing folder and its games are kept.
		gamesDir.mkdirs();
	}

	public static Repository init(Context context) {
		// The application context, so the instance doesn't hold on to an activity.
		instance = new Repository(context.getApplicationContext());
		return instance;
	}

	/**
	 * Null until init has been called.
	 */
	public static Repository getInstance() {
		return instance;
	}

	public File getGamesDir() {
		return gamesDir;
	}

	/** The game in that folder, or null when it holds no readable game file. */
	public Game getItem(String gamePath) {
		// A folder without the game file is not a game, and it is skipped without being read.
		if (gamePath == null || !new File(gamePath, Game.FILE_NAME).isFile()) {
			return null;
		}
		try {
			return new Game(new File(gamePath));
		} catch (Exception e) {
			Log.e(LOG_TAG, "Can't read game " + gamePath, e);
			return null;
		}
	}

	/** The installed games, one per folder of the games folder. */
	public List<Game> getItems() {
		List<Game> games = new ArrayList<Game>();
		File[] folders = gamesDir.listFiles();
		// listFiles gives null when the folder can't be listed, which means no games.
		for (int i = 0; folders != null && i < folders.length; i++) {
			Game game = getItem(folders[i].getAbsolutePath());
			if (game != null) {
				games.add(game);
			}
		}
		return games;
	}

	/** The installed game with that store key, or null. */
	public Game getItemByStorePK(String storePk) {
		for (Game game : getItems()) {
			// A null key matches no game.
			if (storePk != null && storePk.equals(game.metaInfo.storePk)) {
				return game;
			}
		}
		return null;
	}

	/** The store keys of the installed games, comma separated. */
	public String getInstalledGamesStoreIds() {
		StringBuilder ids = new StringBuilder();
		for (Game game : getItems()) {
			if (game.metaInfo.storePk != null) {
				// Games without a key are left out, giving e.g. "12,40".
				ids.append(ids.length() > 0 ? "," : "").append(game.metaInfo.storePk);
			}
		}
		return ids.toString();
	}

	/** Records the store key the published game got, in its game file. */
	public void gameIsUploaded(MutableGame game, String albumId) {
		// Set before saving, so if the save fails the key stays in memory only.
		game.metaInfo.storePk = albumId;
		try {
			game.save(context);
		} catch (IOException e) {
			Log.e(LOG_TAG, "Can't save game " + game.getPath(), e);
		}
	}
}
