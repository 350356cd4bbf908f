// Stand-in for the Sloth framework, which no registry serves: only what this app calls.
package es.slothdevelopers.slothframework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import es.slothdevelopers.slothframework.injection.SlothInjector;

/**
 * An ImageView whose {@link es.slothdevelopers.slothframework.annotations.Singleton} fields are
 * filled when it is built.
 */
public class SlothImageView extends ImageView {

	public SlothImageView(Context context) {
		super(context);
		SlothInjector.injectSingletons(this);
	}

	public SlothImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SlothInjector.injectSingletons(this);
	}

	public SlothImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		SlothInjector.injectSingletons(this);
	}
}
