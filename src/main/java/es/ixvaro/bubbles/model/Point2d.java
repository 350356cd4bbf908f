/*
 * Mutable pair of float coordinates with public fields; the no-argument constructor leaves both at
 * 0.
 */
package es.ixvaro.bubbles.model;

public class Point2d {
	public float x;
	public float y;

	public Point2d() {
	}

	public Point2d(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
