/*
 * The same two injection points as BubbleMeActivity, placed on the support FragmentActivity so
 * that subclasses can host support fragments.
 */
package es.ixvaro.bubbles.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import es.slothdevelopers.slothframework.injection.SlothInjector;
import es.slothdevelopers.slothframework.utils.SlothLog;

/**
 * Base of the screens that hold fragments, injected as {@link BubbleMeActivity}.
 */
public class BubbleMeFragmentActivity extends FragmentActivity {

	protected SlothLog log = new SlothLog(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SlothInjector.injectSingletons(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// As in BubbleMeActivity, only the int overload of setContentView fills the @InjectView
		// fields.
		SlothInjector.injectViews(this);
	}

	/**
	 * Stand-in: ads are a service that this build does not bring, so none are shown.
	 */
	protected void initAds() {
	}
}
