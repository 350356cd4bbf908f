/*
 * Test driver that reaches each screen the way a user would: it starts from the launch intent and
 * follows each started activity, so every screen runs its real onCreate with the intent that
 * opened it. Touches go through the activity's window as real MotionEvents, mostly at photo points
 * mapped to the screen by onScreen. Background tasks are waited on by running the main looper
 * between short sleeps.
 */
package es.ixvaro.bubbles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import es.ixvaro.bubbles.activity.DrawingBubbles;
import es.ixvaro.bubbles.activity.DrawingClothes;
import es.ixvaro.bubbles.activity.DrawingHeads;
import es.ixvaro.bubbles.activity.Home;
import es.ixvaro.bubbles.views.DrawingPanel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Walks the app as a user does: from the launcher, through the screens each one opens. */
public class Flow {

	public static Home home() {
		return launch().get();
	}

	public static ActivityController<Home> launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("es.ixvaro.bubbles");
		// setup takes the activity through create, start, resume and visible.
		return Robolectric.buildActivity(Home.class, launch).setup();
	}

	/** The activity that from started last, opened as the system would open it. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless the last started intent names the expected screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A photo file: red on the left half, blue on the right; a JPEG when its name says so. */
	public static File photo(String name, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Blue fills everything first, then the clip limits red to the left half, so a 400-wide
		// photo is red wherever x is below 200.
		canvas.drawColor(Color.BLUE);
		canvas.clipRect(0, 0, width / 2, height);
		canvas.drawColor(Color.RED);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality is 100; PNG ignores the value.
			bitmap.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Home's gallery button, with the gallery answering this file. */
	public static DrawingClothes clothesFromGallery(File photo) {
		Home home = home();
		home.findViewById(R.id.galleryButton).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		// Answers the pick with the file's Uri as the intent data, which is where DrawingClothes
		// reads gallery photos.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		DrawingClothes clothes = next(home, DrawingClothes.class);
		// Runs whatever the new screen posted to the main thread before the test uses it.
		idle();
		return clothes;
	}

	/** One finger from one point of the photo to another, as shown on the screen now. */
	public static void stroke(DrawingClothes clothes, float x0, float y0, float x1, float y1) {
		DrawingPanel panel = clothes.findViewById(R.id.drawingPanel);
		// The matrix is read once, so every point of the stroke uses the view as it was at the
		// start.
		Matrix shown = panel.getCurrentMatrix();
		touch(clothes, MotionEvent.ACTION_DOWN, onScreen(panel, shown, x0, y0));
		// Ten equal steps: going from x 20 to 120, the finger stops at 30, 40 and so on up to 120.
		for (int i = 1; i <= 10; i++)
			touch(clothes, MotionEvent.ACTION_MOVE, onScreen(panel, shown, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10));
		touch(clothes, MotionEvent.ACTION_UP, onScreen(panel, shown, x1, y1));
	}

	/** DrawingHeads, opened by accepting clothes painted with one stroke across the photo's top. */
	public static DrawingHeads heads(DrawingClothes clothes) {
		// The stroke spans the mask's full width, so accepting passes the painted check.
		int width = ((DrawingPanel) clothes.findViewById(R.id.drawingPanel)).getDraw().getWidth();
		stroke(clothes, 0, 20, width, 20);
		clothes.findViewById(R.id.accept).performClick();
		DrawingHeads heads = next(clothes, DrawingHeads.class);
		idle();
		return heads;
	}

	/**
	 * DrawingBubbles, once its bubbles are drawn: the photo's top and a broad band along its bottom
	 * painted with the widest brush, a head marked at each (x, y) pair of the mask, and the heads
	 * accepted.
	 */
	public static DrawingBubbles bubbles(float... headsAt) throws Exception {
		DrawingClothes clothes = clothesFromGallery(photo("gallery.png", 400, 300));
		((SeekBar) clothes.findViewById(R.id.brushSize)).setProgress(19);
		Bitmap draw = ((DrawingPanel) clothes.findViewById(R.id.drawingPanel)).getDraw();
		for (float y : new float[] { 0.9f, 0.97f })
			stroke(clothes, 0, draw.getHeight() * y, draw.getWidth(), draw.getHeight() * y);
		DrawingHeads heads = heads(clothes);
		// BACK hides the tutorial before the heads are tapped.
		heads.onBackPressed();
		ImageView overlay = heads.findViewById(R.id.drawingPanel);
		// headsAt is read in pairs; an odd count throws when the last y is missing.
		for (int i = 0; i < headsAt.length; i += 2) {
			float[] at = onScreen(overlay, overlay.getImageMatrix(), headsAt[i], headsAt[i + 1]);
			touch(heads, MotionEvent.ACTION_DOWN, at);
			touch(heads, MotionEvent.ACTION_UP, at);
		}
		heads.findViewById(R.id.acceptHeads).performClick();
		// The result is handed back by hand, with the code DrawingHeads set, in an intent naming
		// DrawingHeads so it matches the earlier request.
		shadowOf(clothes).receiveResult(new Intent(clothes, DrawingHeads.class), shadowOf(heads).getResultCode(), null);
		DrawingBubbles bubbles = next(clothes, DrawingBubbles.class);
		// The bubbled picture exists only once the background task has drawn the circles.
		waitFor(() -> bubbles.getBmOriginal() != null);
		return bubbles;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background tasks run until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 3000 tries of 10 ms, about 30 seconds; after that it returns without failing, and
		// the caller's asserts report the problem.
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Idling after each sleep delivers what the background tasks posted to the main
			// thread.
			idle();
		}
	}

	/** Where a point of a view's image shows on the screen, through the given image matrix. */
	public static float[] onScreen(View view, Matrix matrix, float x, float y) {
		float[] point = { x, y };
		matrix.mapPoints(point);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Adds the view's screen position: with an identity matrix, a view at 0,100 moves point
		// 10,20 to 10,120.
		return new float[] { point[0] + location[0], point[1] + location[1] };
	}

	/** Sends a touch event with one finger at each (x, y) pair, through the activity's window. */
	public static void touch(Activity activity, int action, float... xy) {
		// Pointer ids run from 0 to count - 1 in order, so each id equals its index.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant. The two 1s are the x and y precision, and
		// the zeros are meta state, buttons, device, edge flags, source and flags.
		MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		// Sending the event to the activity lets the window route it to the view under the point.
		activity.dispatchTouchEvent(event);
		// Recycled once dispatched, so no receiver may keep a reference to the event.
		event.recycle();
	}

	/** The second finger of a pinch lands. */
	public static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
}
