package com.alvovan.lib.repository.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A game on disk: a folder (its path) holding the game file FILE_NAME with the image and sound
 * files beside it. See README.md for the file's form.
 */
public class Game {

	public static final String FILE_NAME = "game.json";

	public GameMetaInfo metaInfo = new GameMetaInfo();
	protected String name;
	protected String path;
	protected List<Photo> photos = new ArrayList<Photo>();

	/** Reads the game file in the folder. */
	public Game(File folder) throws IOException, JSONException {
		// A missing game file throws FileNotFoundException, an IOException.
		this(folder, new JSONObject(readText(new File(folder, FILE_NAME))));
	}

	/** Reads the game file's object, whose files are in the folder. */
	protected Game(File folder, JSONObject o) throws JSONException {
		path = folder.getAbsolutePath();
		// With no "name", the folder's name stands in.
		name = o.optString("name", folder.getName());
		// isNull is true for a missing key as well as JSON null, so both give null.
		metaInfo.storePk = o.isNull("storePk") ? null : o.getString("storePk");
		// "pages" is required; without it getJSONArray throws JSONException.
		JSONArray pages = o.getJSONArray("pages");
		for (int i = 0; i < pages.length(); i++) {
			// Called during construction, so an override must not rely on its own class's fields
			// being set yet.
			photos.add(readPhoto(pages.getJSONObject(i), folder));
		}
	}

	/** A page of the game file; a game being edited reads its pages as MutablePhoto. */
	protected Photo readPhoto(JSONObject o, File folder) throws JSONException {
		return new Photo(o, folder);
	}

	protected static String readText(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The buffer is sized from the file's length. read may return fewer bytes than asked,
			// hence the loop. An early end decodes only the n bytes read.
			byte[] bytes = new byte[(int) file.length()];
			int n = 0;
			while (n < bytes.length) {
				int r = in.read(bytes, n, bytes.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return new String(bytes, 0, n, "UTF-8");
		} finally {
			in.close();
		}
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	/** The pages in order. */
	public List<Photo> getPhotos() {
		return photos;
	}
}
