package com.alvovan.lib.repository.model.mutable;

import com.alvovan.lib.repository.model.ActivityType;
import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.Shape;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A page's action while the creator edits it: shapes (MutableShape) are added from traced points
 * and deleted.
 */
public class MutableActivityType extends ActivityType {

	public MutableActivityType(boolean puzzleMode) {
		// Puzzle pages count score, as Action's constructor also forces.
		this.puzzleMode = puzzleMode;
		this.countScore = puzzleMode;
	}

	/** Reads the action of a page of the game file, its shapes as MutableShape. */
	public MutableActivityType(JSONObject o, File folder) throws JSONException {
		super(o, folder);
	}

	@Override
	protected Shape readShape(JSONObject o, File folder) throws JSONException {
		return new MutableShape(o, folder);
	}

	public List<Shape> getShapes() {
		return shapes;
	}

	/** Stores a new shape made from a copy of the points and returns its state. */
	public MutableShapeState addShapeFromPoints(List<Point> points) {
		// The copy keeps the caller's later edits to its list out of the shape. The "" recording
		// is left out when the shape is written.
		MutableShape shape = new MutableShape("", new ArrayList<Point>(points));
		shapes.add(shape);
		// Each call makes a new state over the stored shape.
		return new MutableShapeState(shape);
	}

	public void deleteShape(Shape shape) {
		// Shape defines no equals here, so this removes by identity. A shape not in the list is
		// ignored.
		shapes.remove(shape);
	}
}
