/*
 * Mutable circle made of a centre point and a radius; the copy constructor builds a new point, so
 * moving the copy leaves the source where it was.
 */
package es.ixvaro.bubbles.model;

public class Circle {
	public Point2d pos;
	public float radius;
	
	public Circle(Circle c){
		pos = new Point2d(c.pos.x, c.pos.y);
		radius = c.radius;
	}
	public Circle(float x, float y, float radius) {
		pos = new Point2d(x, y);
		this.radius = radius;
	}

	/**
	 * Keeps the caller's point, so later changes to it also move this circle.
	 */
	public Circle(Point2d punto, float radius) {
		this.pos = punto;
		this.radius = radius;
	}
	
	public String toString(){
		return "(" + pos.x + ", " + pos.y + " ) - " + radius;
	}
}
