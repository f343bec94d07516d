package com.alvovan.lib.repository.model.mutable;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvovan.lib.repository.model.Album;
import com.alvovan.lib.repository.model.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/**
 * A game's album while it is edited and published: when it was last changed and last uploaded
 * (null when never), and its cover image, a file beside the game file.
 */
public class MutableAlbum extends Album {

	private static final String COVER_FILE_NAME = "cover.png";

	private final File folder;
	private Date modifiedDate;
	private Date uploadDate;

	public MutableAlbum(String name, List<Photo> photos, File folder, Date modifiedDate, Date uploadDate) {
		super(name, photos);
		this.folder = folder;
		this.modifiedDate = modifiedDate;
		this.uploadDate = uploadDate;
	}

	/**
	 * Package-private, so the name changes through MutableGame.setName, which keeps the game's and
	 * the album's names equal.
	 */
	void setName(String name) {
		this.name = name;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public Date getUploadDate() {
		return uploadDate;
	}

	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}

	/** Writes the cover file anew from the first ready page, sized for the screen's density. */
	public void recreateCoverImage(Context context) {
		// The cover comes from the first page whose image exists. With none, or an image that
		// won't decode, the old cover file stays as it was.
		List<Photo> ready = getReadyPhotos();
		Bitmap cover = ready.isEmpty() ? null
				: ready.get(0).getThumbImage(context.getResources().getDisplayMetrics().densityDpi);
		if (cover == null) {
			return;
		}
		try {
			OutputStream out = new FileOutputStream(new File(folder, COVER_FILE_NAME));
			try {
				// The PNG format is lossless, so the quality value has no effect.
				cover.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed write is only printed; the caller is not told.
			e.printStackTrace();
		}
	}
}
