/*
 * Result of sampling a mask region: all occupied, mixed, or all free.
 */
package es.ixvaro.bubbles.quadtree;

public enum QuadtreeState {
	OCCUPIED, HALF_OCCUPIED, FREE;
}
