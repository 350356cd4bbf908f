// Stand-in for the Sloth framework, which no registry serves: only what this app calls.
package es.slothdevelopers.slothframework.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads values from the named SharedPreferences file.
 */
public class SharedPreferencesHelper {

	private final SharedPreferences preferences;

	public SharedPreferencesHelper(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}
}
