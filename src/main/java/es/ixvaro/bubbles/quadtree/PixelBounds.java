/*
 * Plain holder with public, mutable fields. Because max is exclusive, the width is maxX - minX, so
 * a box from 0 to 10 spans 10 pixels.
 */
package es.ixvaro.bubbles.quadtree;

/**
 * Pixel box of a mask, from min (inclusive) to max (exclusive).
 */
public class PixelBounds {
	public int minX;
	public int minY;
	public int maxX;
	public int maxY;

	public PixelBounds(int minX, int minY, int maxX, int maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}
}
