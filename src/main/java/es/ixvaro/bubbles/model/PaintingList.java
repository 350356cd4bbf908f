/*
 * Holds drawn lines in the order they were added, so the newest can be undone or all cleared.
 */
package es.ixvaro.bubbles.model;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class PaintingList {
	String TAG = "PaintingList";

	List<Line> lineList = new LinkedList<Line>();

	public PaintingList() {

	}

	public void addLine(Line l) {
		lineList.add(l);

	}

	/**
	 * Borrar la ultima linea
	 */
	public void removeLast() {
		Log.v(TAG, "Remove last");
		Log.v(TAG, "lINE SIZE: " + lineList.size());
		// The list must not be empty: with size 0 the index is -1 and remove throws, so call
		// isEmpty first.
		lineList.remove((lineList.size() - 1));
		Log.v(TAG, "lINE SIZE: " + lineList.size());
	}

	public List<Line> getLineList() {
		return lineList;
	}
	
	/**
	 * Borrar todas las lineas
	 */
	public void clear(){
		lineList.clear();
	}
	
	public boolean isEmpty(){
		return lineList.isEmpty();
	}
}
