/*
 * Tests the heads screen: its tutorial pager, and how taps, drags, pinches and the buttons add,
 * move, drop and clear head circles. The helpers place fingers on photo points through the
 * overlay's image matrix and read circles as magenta pixels of the overlay's bitmap, in photo
 * coordinates.
 */
package es.ixvaro.bubbles;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import es.ixvaro.bubbles.activity.DrawingHeads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawingHeadsTest {

	static DrawingHeads open() throws Exception {
		return Flow.heads(Flow.clothesFromGallery(Flow.photo("gallery.png", 400, 300)));
	}

	static int marked(DrawingHeads heads) {
		int[] ids = { R.id.firstCircle, R.id.secondCircle, R.id.thirdCircle };
		int page = -1;
		for (int i = 0; i < ids.length; i++)
			if (heads.findViewById(ids[i]).getBackground().getIntrinsicWidth() == 16) {
				assertEquals(-1, page);
				page = i;
			}
		return page;
	}

	static boolean tutorialShows(DrawingHeads heads) {
		int[] ids = { R.id.tutorial, R.id.circles, R.id.close, R.id.buttonsBlocker };
		int shown = 0;
		for (int id : ids)
			if (heads.findViewById(id).getVisibility() == View.VISIBLE) shown++;
		// The pager, the indicator, the close button and the blocker must show and hide together.
		assertTrue(shown == 0 || shown == ids.length);
		return shown > 0;
	}

	@Test
	public void tutorial() throws Exception {
		DrawingHeads heads = open();
		ViewPager tutorial = heads.findViewById(R.id.tutorial);
		assertTrue(tutorialShows(heads));
		assertEquals(0, tutorial.getCurrentItem());
		assertEquals(0, marked(heads));
		// Moving the pager moves the mark with it.
		tutorial.setCurrentItem(1);
		assertEquals(1, marked(heads));
		tutorial.setCurrentItem(2);
		assertEquals(2, marked(heads));

		heads.findViewById(R.id.close).performClick();
		assertFalse(tutorialShows(heads));
		// The tips menu item shows the tutorial again, back on its first page.
		shadowOf(heads).clickMenuItem(R.id.tips);
		assertTrue(tutorialShows(heads));
		assertEquals(0, tutorial.getCurrentItem());
		assertEquals(0, marked(heads));
		// BACK while the tutorial shows only hides it; the screen stays open.
		heads.onBackPressed();
		assertFalse(tutorialShows(heads));
		assertFalse(heads.isFinishing());
	}

	/** A finger on a point of the photo as it shows now. */
	static void touch(DrawingHeads heads, int action, float x, float y) {
		ImageView overlay = heads.findViewById(R.id.drawingPanel);
		Flow.touch(heads, action, Flow.onScreen(overlay, overlay.getImageMatrix(), x, y));
	}

	static void tap(DrawingHeads heads, float x, float y) {
		touch(heads, ACTION_DOWN, x, y);
		touch(heads, ACTION_UP, x, y);
	}

	static boolean circleAt(DrawingHeads heads, int x, int y) {
		ImageView overlay = heads.findViewById(R.id.drawingPanel);
		Bitmap shown = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
		return shown.getPixel(x, y) == Color.MAGENTA;
	}

	static float scale(int view, DrawingHeads heads) {
		return ((ImageView) heads.findViewById(view)).getImageMatrix().mapRadius(1);
	}

	@Test
	public void markTheHeads() throws Exception {
		DrawingHeads heads = open();
		assertTrue(heads.heads.isEmpty());
		// The tutorial opens with the screen, so one BACK clears it before any tap.
		heads.onBackPressed();
		// A tap adds a circle large enough to cover a point 30 below its centre, but not one 170
		// to the side.
		tap(heads, 80, 120);
		assertTrue(circleAt(heads, 80, 120));
		assertTrue(circleAt(heads, 80, 150));
		assertFalse(circleAt(heads, 250, 120));

		// Starting near the existing circle grabs it, so the drag moves that circle instead of
		// adding one.
		touch(heads, ACTION_DOWN, 100, 120);
		touch(heads, ACTION_MOVE, 250, 150);
		touch(heads, ACTION_UP, 250, 150);
		assertEquals(1, heads.heads.size());
		assertFalse(circleAt(heads, 80, 120));
		assertTrue(circleAt(heads, 250, 150));

		float zoom = scale(R.id.imagePanel, heads);
		// An identity matrix here places the pinch at view point 100,100 rather than on a photo
		// point.
		float[] a = Flow.onScreen(heads.findViewById(R.id.drawingPanel), new Matrix(), 100, 100);
		Flow.touch(heads, ACTION_DOWN, a);
		Flow.touch(heads, Flow.SECOND_DOWN, a[0], a[1], a[0] + 60, a[1]);
		// Spreading from 60 apart to 90 apart zooms both panels by 1.5 together and adds no head.
		Flow.touch(heads, ACTION_MOVE, a[0], a[1], a[0] + 90, a[1]);
		Flow.touch(heads, ACTION_POINTER_UP, a[0], a[1], a[0] + 90, a[1]);
		Flow.touch(heads, ACTION_UP, a);
		assertEquals(zoom * 1.5f, scale(R.id.imagePanel, heads), 1e-3);
		assertEquals(zoom * 1.5f, scale(R.id.drawingPanel, heads), 1e-3);
		assertEquals(1, heads.heads.size());

		heads.findViewById(R.id.cleanHeads).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button keeps the heads.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// idle lets the dialog's dismissal run.
		Flow.idle();
		assertFalse(ask.isShowing());
		assertTrue(circleAt(heads, 250, 150));
		heads.findViewById(R.id.cleanHeads).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Flow.idle();
		assertFalse(circleAt(heads, 250, 150));
		assertTrue(heads.heads.isEmpty());

		// With one head marked, accepting finishes with result 0.
		tap(heads, 60, 60);
		heads.findViewById(R.id.acceptHeads).performClick();
		assertTrue(heads.isFinishing());
		assertEquals(0, shadowOf(heads).getResultCode());
	}

	@Test
	public void secondBackReturnsBack() throws Exception {
		DrawingHeads heads = open();
		// The first BACK closes the tutorial, and the second leaves with code 1.
		heads.onBackPressed();
		heads.onBackPressed();
		assertTrue(heads.isFinishing());
		assertEquals(1, shadowOf(heads).getResultCode());
		// The screen may still be drawn while it closes.
		heads.findViewById(R.id.drawingPanel).draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aTouchNearACircleGrabsItAndAPinchDropsTheCircleItsFirstFingerMade() throws Exception {
		DrawingHeads heads = open();
		heads.onBackPressed();
		tap(heads, 100, 100);
		// At 170 the tap is 70 from the first head, close enough to grab it, so the count stays 1;
		// at 175, 75 away, it adds a second.
		tap(heads, 170, 100);
		assertEquals(1, heads.heads.size());
		tap(heads, 175, 100);
		assertEquals(2, heads.heads.size());

		// The down alone adds the third circle.
		touch(heads, ACTION_DOWN, 100, 200);
		assertEquals(3, heads.heads.size());
		ImageView overlay = heads.findViewById(R.id.drawingPanel);
		float[] a = Flow.onScreen(overlay, overlay.getImageMatrix(), 100, 200);
		// A second finger turns the touch into a pinch and removes the circle that the down
		// created.
		Flow.touch(heads, Flow.SECOND_DOWN, a[0], a[1], a[0] + 60, a[1]);
		assertEquals(2, heads.heads.size());
		assertFalse(circleAt(heads, 100, 200));

		// This down lands on an existing circle, so the pinch that follows removes nothing.
		touch(heads, ACTION_DOWN, 100, 100);
		Flow.touch(heads, Flow.SECOND_DOWN, a[0], a[1], a[0] + 60, a[1]);
		assertEquals(2, heads.heads.size());
	}
}
