/*
 * Walks a Quadtree as a visitor and, at one chosen depth, turns each free leaf square into the
 * circle inscribed in it. The caller builds it with the target depth, starts the walk through the
 * root's accept, then reads the collected list from getElement.
 */
package es.ixvaro.bubbles.quadtree;

import es.ixvaro.bubbles.model.Circle;
import es.ixvaro.bubbles.model.Point2d;
import es.ixvaro.bubbles.patterns.visitor.Element;
import es.ixvaro.bubbles.patterns.visitor.Visitor;

import java.util.LinkedList;
import java.util.List;

public class BuscadorCirculos implements Visitor<List<Circle>> {
	List<Circle> listCircle = new LinkedList<Circle>();

	private int level;

	public BuscadorCirculos(int level) {
		this.level = level;
	}

	@Override
	public void visit(Element element, final int actualLevel) {
		final Quadtree quadtree = (Quadtree) element;
		if (actualLevel == level) {
			// A leaf has all four children null, so nodes[0] alone identifies it, and value false
			// means free. Example: bounds (0,0)-(0.5,0.5) give centre (0.25,0.25) and radius 0.25.
			if (quadtree.nodes[0] == null && !quadtree.value) {
				listCircle.add(new Circle(new Point2d(
						(quadtree.bounds.min.x + quadtree.bounds.max.x) / 2,
						(quadtree.bounds.min.y + quadtree.bounds.max.y) / 2),
						(quadtree.bounds.max.x - quadtree.bounds.min.x) / 2));
			}
		} else if (actualLevel < level && quadtree.nodes[0] != null) {
			// Descends only through nodes that have children and only while above the target
			// depth.
			final int nextLevel = actualLevel + 1;
			quadtree.nodes[0].accept(this, nextLevel);
			quadtree.nodes[1].accept(this, nextLevel);
			quadtree.nodes[2].accept(this, nextLevel);
			quadtree.nodes[3].accept(this, nextLevel);
		}
	}


	@Override
	public List<Circle> getElement() {
		return listCircle;
	}

}
