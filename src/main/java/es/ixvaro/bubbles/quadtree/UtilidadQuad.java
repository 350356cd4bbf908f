/*
 * Geometry helpers that test a circle against an axis-aligned Bounds, both for overlap and for
 * full containment of the box.
 */
package es.ixvaro.bubbles.quadtree;

import es.ixvaro.bubbles.model.Circle;

public class UtilidadQuad {

	public static boolean collision(final Circle circle, final Bounds bounds) {
		// Clamping the centre into the box gives the box's nearest point to that centre.
		float closestX = clamp(circle.pos.x, bounds.min.x, bounds.max.x);
		float closestY = clamp(circle.pos.y, bounds.min.y, bounds.max.y);

		float distanceX = circle.pos.x - closestX;
		float distanceY = circle.pos.y - closestY;

		float distanceSquared = (distanceX * distanceX)
				+ (distanceY * distanceY);
		// The comparison is strict, so touching only at the edge is no collision. Example: box
		// (0,0)-(1,1) and a circle at (2,0.5) with radius 1 give nearest point (1,0.5) and
		// distance² 1, which is not less than 1, so the result is false.
		return distanceSquared < (circle.radius * circle.radius);
	}

	public static float clamp(float value, final float min, float max) {
		if (value < min) {
			value = min;
		} else if (value > max) {
			value = max;
		}
		return value;
	}

	public static boolean boundsInCircle(final Bounds bounds,
			final Circle circle) {
		// The farthest corner decides containment. A centre at (0.2,0.8) in box (0,0)-(1,1) picks
		// corner (1,0) with distance² 1.28, so the radius must exceed about 1.13.
		float farX = fartherEnd(circle.pos.x, bounds.min.x, bounds.max.x);
		float farY = fartherEnd(circle.pos.y, bounds.min.y, bounds.max.y);

		float distanceX = circle.pos.x - farX;
		float distanceY = circle.pos.y - farY;

		float distanceSquared = (distanceX * distanceX)
				+ (distanceY * distanceY);
		return distanceSquared < (circle.radius * circle.radius);
	}

	public static float fartherEnd(final float value, final float min,
			final float max) {
		final float middle = (min + max) / 2;

		// A value exactly at the middle returns min; both ends are equally far in that case.
		if (value < middle)
			return max;
		else
			return min;
	}
}
