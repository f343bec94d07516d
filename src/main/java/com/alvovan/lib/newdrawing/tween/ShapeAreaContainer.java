/*
 * Gives the tween engine a target whose x and y map onto a ShapeStateArea's position.
 */
package com.alvovan.lib.newdrawing.tween;

import com.alvovan.lib.newdrawing.shapes.ShapeStateArea;

/**
 * Tween target that moves a ShapeStateArea through its position.
 */
public class ShapeAreaContainer {

	private ShapeStateArea area;

	public ShapeAreaContainer(ShapeStateArea area) {
		this.area = area;
	}

	public float getX() {
		return area.getXPosition();
	}

	public float getY() {
		return area.getYPosition();
	}

	public void setXY(float x, float y) {
		// Both coordinates are set in one call.
		area.setXYPosition(x, y);
	}
}
