/*
 * Contract for nodes a Visitor walks, passing the current refinement depth.
 */
package es.ixvaro.bubbles.patterns.visitor;

public interface Element {
	public void accept(Visitor v, final int refinementLevel);
}
