package com.alvovan.lib.repository.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What a page asks of the player: the question outline (empty when there is no question), the
 * shapes (puzzle pieces or soundboard shapes) and the flags.
 */
public class Action {

	protected List<Point> points;
	protected List<Shape> shapes;
	protected boolean puzzleMode;
	protected boolean easyMode;
	protected boolean funMode;
	protected boolean countScore;

	protected Action() {
		points = new ArrayList<Point>();
		shapes = new ArrayList<Shape>();
	}

	/**
	 * Reads a page's action object. A missing "points" gives an empty outline, so the page has no
	 * question. A missing "shapes" gives no shapes. Any other key left out takes its false
	 * default.
	 */
	protected Action(JSONObject o, File folder) throws JSONException {
		points = Shape.readPoints(o.optJSONArray("points"));
		shapes = new ArrayList<Shape>();
		for (int i = 0; o.optJSONArray("shapes") != null && i < o.getJSONArray("shapes").length(); i++) {
			shapes.add(readShape(o.getJSONArray("shapes").getJSONObject(i), folder));
		}
		puzzleMode = o.optBoolean("puzzle", false);
		easyMode = o.optBoolean("easy", false);
		funMode = o.optBoolean("fun", false);
		// Question and puzzle pages are always scored: the player shows their result.
		countScore = o.optBoolean("countScore", false) || puzzleMode || !points.isEmpty();
	}

	/** A shape of the game file; the creator's pages read theirs as MutableShape. */
	protected Shape readShape(JSONObject o, File folder) throws JSONException {
		return new Shape(o, folder);
	}

	public List<Point> getPoints() {
		return points;
	}

	public List<Shape> getReadyShapes() {
		return shapes;
	}

	public boolean isPuzzleMode() {
		return puzzleMode;
	}

	public boolean isEasyMode() {
		return easyMode;
	}

	public boolean isFunMode() {
		return funMode;
	}

	public boolean shouldCountScore() {
		return countScore;
	}

	/** The action as the game file holds it. */
	public JSONObject toJson() throws JSONException {
		// This local hides the field; this.shapes below is the field.
		JSONArray shapes = new JSONArray();
		for (Shape shape : this.shapes) {
			shapes.put(shape.toJson());
		}
		// countScore is written as derived, so reading the file again keeps the same value.
		return new JSONObject().put("points", Shape.writePoints(points)).put("puzzle", puzzleMode)
				.put("easy", easyMode).put("fun", funMode).put("countScore", countScore).put("shapes", shapes);
	}
}
