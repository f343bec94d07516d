package com.alvovan.lib.utils;

import java.util.List;

/**
 * An outline in view px for hit testing: one or more closed rings of vertices
 * (x0, y0, x1, y1, ...), tested by the even-odd rule.
 */
public class Polygon {

	private final List<float[]> rings;

	public Polygon(List<float[]> rings) {
		this.rings = rings;
	}

	public boolean contains(float x, float y) {
		// One flag across all rings, so a point inside a second, inner ring counts as outside (a
		// hole).
		boolean inside = false;
		for (float[] r : rings) {
			int n = r.length / 2;
			for (int i = 0, j = n - 1; i < n; j = i++) {
				float xi = r[2 * i], yi = r[2 * i + 1], xj = r[2 * j], yj = r[2 * j + 1];
				// Edges that do not straddle y are skipped first, which also keeps horizontal
				// edges from dividing by zero.
				if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
					inside = !inside;
				}
			}
		}
		return inside;
	}
}
