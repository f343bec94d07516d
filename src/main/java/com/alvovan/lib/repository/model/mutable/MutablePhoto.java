package com.alvovan.lib.repository.model.mutable;

import com.alvovan.lib.repository.model.Photo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A page of a game while the creator edits it.
 */
public class MutablePhoto extends Photo {

	public MutablePhoto(JSONObject o, File folder) throws JSONException {
		super(o, folder);
	}
}
