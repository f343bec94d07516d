package com.alvovan.lib.repository.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A game as the store shows it: its name over its pages.
 */
public class Album {

	protected String name;
	protected List<Photo> photos;

	public Album(String name, List<Photo> photos) {
		this.name = name;
		this.photos = photos;
	}

	public String getName() {
		return name;
	}

	/** The pages whose image is there, in order; the first is the cover. */
	public List<Photo> getReadyPhotos() {
		// Checked against the disk on each call. A page whose image file is gone is skipped, so an
		// index here can differ from the page's index in the game.
		List<Photo> ready = new ArrayList<Photo>();
		for (Photo photo : photos) {
			if (new File(photo.getImagePath()).isFile()) {
				ready.add(photo);
			}
		}
		return ready;
	}
}
