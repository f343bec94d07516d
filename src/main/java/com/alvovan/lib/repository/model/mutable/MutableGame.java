package com.alvovan.lib.repository.model.mutable;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvovan.lib.repository.model.Album;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.Photo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * A game being edited and published: besides the pages (MutablePhoto) it has a description and
 * its album's dates, and it writes its game file back. It travels in a Parcel as its folder and game file.
 */
public class MutableGame extends Game implements Parcelable {

	private String fullDescription;
	private final MutableAlbum album;

	public MutableGame(File folder) throws IOException, JSONException {
		// Same reading as Game(File), but through this class's constructor, so the pages become
		// MutablePhoto.
		this(folder, new JSONObject(readText(new File(folder, FILE_NAME))));
	}

	/** A game of the game file's object, whose files are in the folder; its pages are MutablePhoto. */
	public MutableGame(File folder, JSONObject o) throws JSONException {
		super(folder, o);
		fullDescription = o.optString("description", "");
		// With no "modified", the game file's own modification time is used; File.lastModified
		// returns 0 for a missing file. A missing or null "uploaded" means never uploaded. The
		// album shares the game's page list, so both see the same pages.
		album = new MutableAlbum(name, photos, folder, new Date(o.has("modified") ? o.getLong("modified")
				: new File(folder, FILE_NAME).lastModified()), o.isNull("uploaded") ? null : new Date(o.getLong("uploaded")));
	}

	@Override
	protected Photo readPhoto(JSONObject o, File folder) throws JSONException {
		return new MutablePhoto(o, folder);
	}

	public Album getSuperAlbum() {
		return album;
	}

	public MutableAlbum getAlbum() {
		return album;
	}

	/**
	 * Sets both names so the game and the album agree.
	 */
	public void setName(String name) {
		this.name = name;
		album.setName(name);
	}

	public String getFullDescription() {
		return fullDescription;
	}

	public void setFullDescription(String fullDescription) {
		this.fullDescription = fullDescription;
	}

	/** The game file's object (see README.md). */
	public JSONObject toJson() throws JSONException {
		JSONArray pages = new JSONArray();
		for (Photo photo : photos) {
			pages.put(photo.toJson());
		}
		// A null key is written as JSON null, which Game reads back as null. Dates are written as
		// epoch milliseconds.
		return new JSONObject().put("name", name).put("storePk", metaInfo.storePk == null ? JSONObject.NULL : metaInfo.storePk)
				.put("description", fullDescription).put("modified", album.getModifiedDate().getTime())
				.put("uploaded", album.getUploadDate() == null ? JSONObject.NULL : album.getUploadDate().getTime())
				.put("pages", pages);
	}

	/** Writes the game file into the game's folder. */
	public void save(Context context) throws IOException {
		try {
			// The whole file is serialized before the file is opened, so a JSONException leaves
			// the existing game file as it was.
			byte[] bytes = toJson().toString().getBytes("UTF-8");
			OutputStream out = new FileOutputStream(new File(path, FILE_NAME));
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		} catch (JSONException e) {
			// Callers then see a single IOException for both failures.
			throw new IOException(e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			// Path first, then JSON; createFromParcel reads them in this order.
			dest.writeString(path);
			dest.writeString(toJson().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static final Parcelable.Creator<MutableGame> CREATOR = new Parcelable.Creator<MutableGame>() {
		@Override
		public MutableGame createFromParcel(Parcel source) {
			try {
				// Rebuilt from the carried JSON, not from disk, so edits that were not saved still
				// travel.
				return new MutableGame(new File(source.readString()), new JSONObject(source.readString()));
			} catch (JSONException e) {
				// Unreadable JSON surfaces as IllegalStateException, since Creator methods cannot
				// throw checked exceptions.
				throw new IllegalStateException(e);
			}
		}

		@Override
		public MutableGame[] newArray(int size) {
			return new MutableGame[size];
		}
	};
}
