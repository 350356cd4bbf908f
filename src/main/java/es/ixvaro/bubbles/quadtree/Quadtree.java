/*
 * Divides the unit square into a region quadtree over an image mask, marking squares as occupied
 * or free, and lets circles be tested against it and stamped into it. build must run first: it
 * sets the root bounds and recursively splits each square the mask reports as mixed. collision and
 * addCircle then walk the same nodes, and accept hands each node to a Visitor, which decides how
 * far to descend.
 */
package es.ixvaro.bubbles.quadtree;

import es.ixvaro.bubbles.model.Circle;
import es.ixvaro.bubbles.model.Point2d;
import es.ixvaro.bubbles.patterns.visitor.Element;
import es.ixvaro.bubbles.patterns.visitor.Visitor;

import java.util.List;

public class Quadtree implements Element {
	/**
	 * Either all four children are null (a leaf) or all four are set, so the code tests nodes[0]
	 * only.
	 */
	public Quadtree[] nodes = new Quadtree[4];
	/**
	 * True marks the square as occupied.
	 */
	boolean value = false;
	public Bounds bounds;

	public void build(final MaskHandler mask, final int iterationCount) {
		this.bounds = new Bounds(new Point2d(0, 0), new Point2d(1, 1));
		_build(mask, bounds, iterationCount);
	}

	protected void _build(final MaskHandler mask, Bounds bounds,
			final int iterationLevel) {
		this.bounds = bounds;
		QuadtreeState state = mask.getState(bounds);
		if (state == QuadtreeState.OCCUPIED) {
			value = true;
		} else if (state == QuadtreeState.HALF_OCCUPIED) {
			// At the depth limit a mixed square is counted as occupied, so coverage errs toward
			// filled.
			if (iterationLevel == 0) {
				value = true;
			} else {
				final int nextLevel = iterationLevel - 1;
				// Midpoint of the square: for the root (0,0)-(1,1), halfx = halfy = 0.5, so
				// nodes[1] gets (0.5,0)-(1,0.5). Children reuse the parent's corner Point2d
				// objects, so changing one would move the parent and sibling boxes too.
				final float halfx = (bounds.max.x - bounds.min.x) / 2
						+ bounds.min.x;
				final float halfy = (bounds.max.y - bounds.min.y) / 2
						+ bounds.min.y;
				// Child order: 0 is low x and low y, 1 is high x and low y, 2 is low x and high y,
				// 3 is high x and high y.
				nodes[0] = new Quadtree();
				nodes[0]._build(mask, 
						new Bounds(bounds.min, new Point2d(halfx, halfy)),
						nextLevel);
				nodes[1] = new Quadtree();
				nodes[1]._build(mask, new Bounds(new Point2d(halfx,
						bounds.min.y), new Point2d(bounds.max.x, halfy)),
						nextLevel);
				nodes[2] = new Quadtree();
				nodes[2]._build(mask, new Bounds(new Point2d(bounds.min.x,
						halfy), new Point2d(halfx, bounds.max.y)), nextLevel);
				nodes[3] = new Quadtree();
				nodes[3]._build(mask, new Bounds(new Point2d(halfx, halfy),
						bounds.max), nextLevel);
			}
		}
	}

	public boolean collision(final Circle circle) {
		boolean result = false;
		// Skips free leaves and any square the circle does not touch, so only occupied leaves that
		// overlap the circle make the result true.
		if ((nodes[0] != null || value)
				&& UtilidadQuad.collision(circle, bounds)) {
			if (nodes[0] != null) {
				if (nodes[0].collision(circle) || nodes[1].collision(circle)
						|| nodes[2].collision(circle)
						|| nodes[3].collision(circle))
					result = true;
			} else
				result = true;
		}
		return result;
	}

	public List<Circle> generateCircles(List<Circle> c,
			final int actualLevel, final int toLevel) {
		return c;
	}

	@Override
	public void accept(Visitor visitor, final int actualLevel) {
		// Only hands this node over; the visitor calls accept on the children itself, with the
		// next depth.
		visitor.visit(this, actualLevel);
	}

	/**
	 * Stamps the circle in as occupied area, refining at most quadLevel levels below this node.
	 */
	public void addCircle(final Circle circle, final int quadLevel) {
		if (quadLevel > 0) {
			// Squares that are already occupied, and squares the circle misses, are left
			// unchanged.
			if (!value && UtilidadQuad.collision(circle, bounds)) {
				// When the circle covers the whole square, the square becomes one occupied leaf
				// and any subtree below it is dropped.
				if (UtilidadQuad.boundsInCircle(bounds, circle)) {
					nodes[0] = null;
					nodes[1] = null;
					nodes[2] = null;
					nodes[3] = null;
					value = true;
				} else {
					// Only a free leaf splits, so its new children get bounds only and start free; an
					// occupied leaf stays whole.
					if (nodes[0] == null) {
						final float halfx = (bounds.max.x - bounds.min.x) / 2
								+ bounds.min.x;
						final float halfy = (bounds.max.y - bounds.min.y) / 2
								+ bounds.min.y;
						nodes[0] = new Quadtree();
						nodes[0].bounds = new Bounds(bounds.min, new Point2d(
								halfx, halfy));
						nodes[1] = new Quadtree();
						nodes[1].bounds = new Bounds(new Point2d(halfx,
								bounds.min.y), new Point2d(bounds.max.x, halfy));
						nodes[2] = new Quadtree();
						nodes[2].bounds = new Bounds(new Point2d(bounds.min.x,
								halfy), new Point2d(halfx, bounds.max.y));
						nodes[3] = new Quadtree();
						nodes[3].bounds = new Bounds(new Point2d(halfx, halfy),
								bounds.max);
					}
					// Partly covered: each child gets the circle with one less level of refinement
					// left.
					final int nextLevel = quadLevel - 1;
					nodes[0].addCircle(circle, nextLevel);
					nodes[1].addCircle(circle, nextLevel);
					nodes[2].addCircle(circle, nextLevel);
					nodes[3].addCircle(circle, nextLevel);
				}
			}
		} else {
			// At the refinement limit any overlap, even a partial one, marks the whole square as
			// occupied.
			if (UtilidadQuad.collision(circle, bounds)) {
				value = true;
			}
		}
	}
}
