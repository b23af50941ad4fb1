package de.fenvonia.flinkster.lib.api;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Spatial index of {@link Viewable}s, queried by a bounding rectangle (x = longitude,
 * y = latitude).
 */
public class RTree {
	private final ArrayList<Viewable> objects = new ArrayList<Viewable>();

	public void insert(Viewable v) {
		objects.add(v);
	}

	/**
	 * Adds to results every indexed object whose bounds intersect the given rectangle.
	 */
	public void query(ArrayList<Viewable> results, RectF bounds) {
		for (Viewable v : objects) {
			RectF b = v.getBounds();
			if (b != null && RectF.intersects(b, bounds)) {
				results.add(v);
			}
		}
	}
}
