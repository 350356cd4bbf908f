/*
 * Every getter reads the wrapped event live, so a wrapper is only good while its MotionEvent has
 * not been recycled.
 */
package es.ixvaro.bubbles.utils;

import android.view.MotionEvent;

/**
 * Gives the touch handlers the action and pointer coordinates of a MotionEvent.
 */
public class WrapMotionEvent {

	protected MotionEvent event;

	protected WrapMotionEvent(MotionEvent event) {
		this.event = event;
	}

	/**
	 * The only way to build one outside the package and its subclasses, since the constructor is
	 * protected.
	 */
	public static WrapMotionEvent wrap(MotionEvent event) {
		return new WrapMotionEvent(event);
	}

	/**
	 * Returns the raw action with the pointer index bits still in it; mask them off before
	 * comparing against ACTION_POINTER_DOWN.
	 */
	public int getAction() {
		return event.getAction();
	}

	public float getX(int pointerIndex) {
		return event.getX(pointerIndex);
	}

	public float getY(int pointerIndex) {
		return event.getY(pointerIndex);
	}
}
