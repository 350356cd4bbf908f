// Stand-in for the Sloth framework, which no registry serves: only what this app calls.
package es.slothdevelopers.slothframework.utils;

import android.util.Log;

/**
 * Logs under the simple class name of its owner.
 */
public class SlothLog {

	private final String tag;

	public SlothLog(Object owner) {
		tag = owner.getClass().getSimpleName();
	}

	public void debug(String message) {
		Log.d(tag, message);
	}

	public void error(String message) {
		Log.e(tag, message);
	}
}
