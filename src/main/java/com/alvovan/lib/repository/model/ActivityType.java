/*
 * Reads a page's action from its game-file object through Action, then adds a puzzle style that
 * defaults to flat and is written back under the same key.
 */
package com.alvovan.lib.repository.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The action of a page of the game file, with its puzzle style.
 */
public class ActivityType extends Action {

	public enum PuzzleStyle {
		STYLE_FLAT, STYLE_3D
	}

	protected PuzzleStyle puzzleStyle = PuzzleStyle.STYLE_FLAT;

	protected ActivityType() {
	}

	public ActivityType(JSONObject o, File folder) throws JSONException {
		super(o, folder);
		// A missing key gives STYLE_FLAT; an unknown name makes valueOf throw
		// IllegalArgumentException.
		puzzleStyle = PuzzleStyle.valueOf(o.optString("puzzleStyle", PuzzleStyle.STYLE_FLAT.name()));
	}

	public PuzzleStyle getPuzzleStyle() {
		return puzzleStyle;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		// Same key the constructor reads, so the style survives saving.
		return super.toJson().put("puzzleStyle", puzzleStyle.name());
	}
}
