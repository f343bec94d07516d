package com.alvovan.lib.repository.model;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One point of an outline, unscaled (in the page's reference size). For POINT_QUAD_TO the point's
 * own x/y is the control point and CP1 the end point. A CLOSE point carries (0, 0).
 */
public class Point {

	public static final int POINT_MOVE_TO = 0;
	public static final int POINT_LINE_TO = 1;
	public static final int POINT_QUAD_TO = 2;
	public static final int POINT_CLOSE = 3;

	protected int type;
	protected float x;
	protected float y;
	protected float cp1x;
	protected float cp1y;

	public Point() {
		// Type -1 matches no POINT_ constant. Such points only hold coordinates, such as bounds.
		this(-1, 0, 0);
	}

	public Point(int type, float x, float y) {
		this.type = type;
		this.x = x;
		this.y = y;
	}

	/** Reads [type, x, y] or, for a quad, [type, x, y, cp1x, cp1y]. */
	public Point(JSONArray a) throws JSONException {
		// getInt(0) throws if the type is missing. Absent x/y read as 0, so a close [3] becomes
		// (0, 0).
		this(a.getInt(0), (float) a.optDouble(1, 0), (float) a.optDouble(2, 0));
		// Points other than quads read cp1 as (0, 0).
		cp1x = (float) a.optDouble(3, 0);
		cp1y = (float) a.optDouble(4, 0);
	}

	public int getType() {
		return type;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getIntX() {
		// The cast truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
		return (int) x;
	}

	public int getIntY() {
		return (int) y;
	}

	public float getCP1X() {
		return cp1x;
	}

	public float getCP1Y() {
		return cp1y;
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/** [type, x, y], [type, x, y, cp1x, cp1y] for a quad, [type] for a close. */
	public JSONArray toJson() throws JSONException {
		JSONArray a = new JSONArray().put(type);
		// A close writes only its type. Reading it back restores (0, 0).
		if (type != POINT_CLOSE) {
			a.put(x).put(y);
		}
		return type == POINT_QUAD_TO ? a.put(cp1x).put(cp1y) : a;
	}
}
