/*
 * Axis-aligned box given by its min and max corner points.
 */
package es.ixvaro.bubbles.quadtree;

import es.ixvaro.bubbles.model.Point2d;

public class Bounds {
	public Point2d min = null;
	public Point2d max = null;

	public Bounds(Point2d min, Point2d max) {
		this.min = min;
		this.max = max;
	}

}
