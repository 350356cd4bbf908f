/*
 * Runs once per process, before any screen is created. It registers the instance
 * Model.obtenerModel returns under the key "model", so every screen's @Singleton("model") field
 * receives that same object.
 */
package es.ixvaro.bubbles;

import android.app.Application;

import es.ixvaro.bubbles.model.Model;
import es.slothdevelopers.slothframework.injection.SlothInjector;

/**
 * The app's start: makes the one Model known to the fields marked @Singleton("model").
 */
public class BubbleMeApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SlothInjector.registerSingleton("model", Model.obtenerModel());
	}
}
