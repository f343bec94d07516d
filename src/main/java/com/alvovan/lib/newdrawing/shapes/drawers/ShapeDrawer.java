package com.alvovan.lib.newdrawing.shapes.drawers;

import com.alvovan.lib.repository.model.ShapeState;

/**
 * A drawer for one shape of the page.
 */
public abstract class ShapeDrawer implements Drawer {

	/**
	 * The state of the shape this drawer draws, open to subclasses.
	 */
	protected ShapeState shapeState;

	public ShapeDrawer(ShapeState shapeState) {
		this.shapeState = shapeState;
	}

	public ShapeState getShapeState() {
		return shapeState;
	}
}
