/*
 * Keeps one stroke as circles in insertion order; getPointList returns the live list, not a copy.
 */
package es.ixvaro.bubbles.model;

import java.util.LinkedList;
import java.util.List;

public class Line {

    List<Circle> pointList = new LinkedList<Circle>();

    public Line() {
    }

    public void addPoint(Circle p) {
        pointList.add(p);
    }

    public List<Circle> getPointList() {
        return pointList;
    }

    public boolean isEmpty() {
        return pointList.isEmpty();
    }
}
