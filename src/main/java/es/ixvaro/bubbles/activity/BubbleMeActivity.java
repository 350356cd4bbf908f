/*
 * Shared base whose two overrides call the injector at fixed points in the lifecycle. Subclasses
 * inherit the log field and must call super.onCreate before they use any singleton field.
 */
package es.ixvaro.bubbles.activity;

import android.app.Activity;
import android.os.Bundle;

import es.slothdevelopers.slothframework.injection.SlothInjector;
import es.slothdevelopers.slothframework.utils.SlothLog;

/**
 * Base of the app's screens: the @Singleton fields are filled before the subclass's onCreate goes
 * on past super.onCreate, and the @InjectView fields once the layout is set.
 */
public class BubbleMeActivity extends Activity {

	protected SlothLog log = new SlothLog(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SlothInjector.injectSingletons(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Only this int overload injects views. A layout set through another setContentView
		// overload leaves the @InjectView fields null.
		SlothInjector.injectViews(this);
	}
}
