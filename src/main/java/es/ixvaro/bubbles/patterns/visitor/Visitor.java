/*
 * Visits Elements at a given depth and returns what it gathered as T.
 */
package es.ixvaro.bubbles.patterns.visitor;

public interface Visitor<T> {
	public T getElement();
	public void visit(final Element element, final int refinementLevel);
}
