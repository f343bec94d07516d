package com.alvovan.lib.repository.model;

import android.util.Pair;

import com.alvovan.lib.utils.graphics.GraphicsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A traced area of a page: a puzzle piece or a soundboard shape. Points are unscaled; translate is
 * the piece's original, unscaled offset from its spot.
 */
public class Shape {

	protected List<Point> points;
	protected String filePathFirstRecording;
	protected float translateX;
	protected float translateY;
	protected String tooltipText;
	protected int linkedPhoto = -1;
	protected boolean flat;

	/**
	 * The list is held as given, so later changes to it change the shape.
	 */
	public Shape(String filePathFirstRecording, List<Point> points) {
		this.filePathFirstRecording = filePathFirstRecording;
		this.points = points;
	}

	/** Reads a shape of the game file; the recording's name is resolved beside the game file. */
	public Shape(JSONObject o, File folder) throws JSONException {
		// No "points" gives an empty outline.
		this(null, readPoints(o.optJSONArray("points")));
		String recording = o.optString("recording", "");
		// An empty or missing "recording" leaves the path null.
		if (recording.length() > 0) {
			filePathFirstRecording = new File(folder, recording).getAbsolutePath();
		}
		JSONArray t = o.optJSONArray("translate");
		if (t != null) {
			// When "translate" is present, it must hold two numbers, or getDouble throws.
			translateX = (float) t.getDouble(0);
			translateY = (float) t.getDouble(1);
		}
		tooltipText = o.optString("tooltip", "");
		// -1 means no linked page.
		linkedPhoto = o.optInt("link", -1);
		flat = o.optBoolean("flat", false);
	}

	/**
	 * A null array gives an empty list.
	 */
	static List<Point> readPoints(JSONArray a) throws JSONException {
		List<Point> points = new ArrayList<Point>();
		for (int i = 0; a != null && i < a.length(); i++) {
			points.add(new Point(a.getJSONArray(i)));
		}
		return points;
	}

	static JSONArray writePoints(List<Point> points) throws JSONException {
		JSONArray a = new JSONArray();
		for (Point point : points) {
			a.put(point.toJson());
		}
		return a;
	}

	/** The shape as the game file holds it; the recording is named by its file beside the game file. */
	public JSONObject toJson() throws JSONException {
		JSONObject o = new JSONObject().put("points", writePoints(points))
				.put("translate", new JSONArray().put(translateX).put(translateY)).put("tooltip", tooltipText)
				.put("link", linkedPhoto).put("flat", flat);
		// A null or empty path omits "recording". Read back, that gives null, so "" comes back as
		// null.
		return filePathFirstRecording == null || filePathFirstRecording.isEmpty() ? o
				: o.put("recording", new File(filePathFirstRecording).getName());
	}

	public List<Point> getPoints() {
		return points;
	}

	public String getFilePathFirstRecording() {
		return filePathFirstRecording;
	}

	public Pair<Float, Float> getTranslate() {
		return new Pair<Float, Float>(translateX, translateY);
	}

	public String getTooltipText() {
		return tooltipText;
	}

	public int getLinkedPhoto() {
		return linkedPhoto;
	}

	public void setLinkedPhoto(int photoIndex) {
		linkedPhoto = photoIndex;
	}

	/**
	 * Places the piece beside its spot, one bounding box away in the given directions (each +1 or
	 * -1; -1 moves left or up).
	 */
	public void initParsedTransform(int xDirection, int yDirection) {
		Point topLeft = new Point(), bottomRight = new Point();
		// topLeft and bottomRight receive the outline's bounds.
		GraphicsHelper.calculatePointsFrom(points, topLeft, bottomRight, 1);
		// Example: bounds x 10..70 and y 20..60, with directions -1 and +1, give translate (-60,
		// 40). The piece sits one box left and one box down.
		translateX = xDirection * (bottomRight.getX() - topLeft.getX());
		translateY = yDirection * (bottomRight.getY() - topLeft.getY());
	}
}
