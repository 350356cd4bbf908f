package es.ixvaro.bubbles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import es.ixvaro.bubbles.activity.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Test
	public void startShowsButtons() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("es.ixvaro.bubbles");
		Home home = Robolectric.buildActivity(Home.class, launch).setup().get();
		TextView t = home.findViewById(R.id.fromGallery);
		assertEquals("or pick one from your gallery", t.getText().toString());
		assertNotNull(t.getTypeface());
	}
}
