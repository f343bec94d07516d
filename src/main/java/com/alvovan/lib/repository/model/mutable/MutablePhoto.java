package com.alvovan.lib.repository.model.mutable;

import com.alvovan.lib.repository.model.ActivityType;
import com.alvovan.lib.repository.model.Photo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A page of a game while the creator edits it: its action is a MutableActivityType.
 */
public class MutablePhoto extends Photo {

	public MutablePhoto(JSONObject o, File folder) throws JSONException {
		super(o, folder);
	}

	@Override
	protected ActivityType readAction(JSONObject o, File folder) throws JSONException {
		return new MutableActivityType(o, folder);
	}

	@Override
	public MutableActivityType getAction() {
		// The cast holds because readAction here always makes a MutableActivityType.
		return (MutableActivityType) action;
	}
}
