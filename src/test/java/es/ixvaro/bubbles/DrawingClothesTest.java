/*
 * Exercises the painting screen through real touch events sent by Flow. Strokes place each finger
 * by mapping photo points through the panel's current matrix, so they land on the intended mask
 * pixels at any zoom or rotation. painted reads the panel's mask, where paint is pure green, and
 * scale reads the panel's zoom factor. The end of the first test covers the hand-off to
 * DrawingHeads and both result codes.
 */
package es.ixvaro.bubbles;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Display;
import android.widget.ImageView;
import android.widget.SeekBar;

import es.ixvaro.bubbles.activity.DrawingBubbles;
import es.ixvaro.bubbles.activity.DrawingClothes;
import es.ixvaro.bubbles.activity.DrawingHeads;
import es.ixvaro.bubbles.activity.Home;
import es.ixvaro.bubbles.model.Model;
import es.ixvaro.bubbles.model.Point2d;
import es.ixvaro.bubbles.utils.ImageUtils;
import es.ixvaro.bubbles.views.DrawingPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DrawingClothesTest {

	static boolean painted(DrawingPanel panel, int x, int y) {
		return panel.getDraw().getPixel(x, y) == Color.GREEN;
	}

	static float scale(DrawingPanel panel) {
		// mapRadius(1) gives the matrix's scale factor whatever the rotation: a zoom of 2 turned a
		// quarter still gives 2.
		return panel.getCurrentMatrix().mapRadius(1);
	}

	@Test
	public void paintTheClothesOnAGalleryPhoto() throws Exception {
		File notAPhoto = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.png");
		Files.write(notAPhoto.toPath(), "no picture".getBytes());
		// The screen must close when given a file that is not a picture.
		assertTrue(Flow.clothesFromGallery(notAPhoto).isFinishing());

		DrawingClothes clothes = Flow.clothesFromGallery(Flow.photo("gallery.jpg", 400, 300));
		DrawingPanel panel = clothes.findViewById(R.id.drawingPanel);
		ImageView image = clothes.findViewById(R.id.imagePanel);
		Point2d factors = ImageUtils.calculateFactors(clothes, image);
		Display display = clothes.getWindowManager().getDefaultDisplay();
		assertEquals((float) display.getWidth() / image.getWidth(), factors.x, 1e-6);
		assertEquals((float) display.getHeight() / image.getHeight(), factors.y, 1e-6);
		// FaceDetector, which looks for the heads in this photo, reads RGB_565 only.
		assertEquals(Bitmap.Config.RGB_565, Model.obtenerModel().getOriginalPhoto().getConfig());

		clothes.findViewById(R.id.accept).performClick();
		// Accepting a blank panel only shows a toast and opens nothing.
		assertEquals(clothes.getString(R.string.paintClothesFirst), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(clothes).getNextStartedActivity());

		Flow.stroke(clothes, 20, 20, 120, 20);
		// With the default brush, a stroke paints its own line but not 10 pixels below it.
		assertTrue(painted(panel, 70, 20));
		assertFalse(painted(panel, 70, 30));
		Flow.stroke(clothes, 20, 100, 120, 100);
		// Undo drops only the last stroke, the one at y 100.
		clothes.findViewById(R.id.undo).performClick();
		assertFalse(painted(panel, 70, 100));
		assertTrue(painted(panel, 70, 20));
		clothes.findViewById(R.id.clean).performClick();
		assertFalse(painted(panel, 70, 20));

		((SeekBar) clothes.findViewById(R.id.brushSize)).setProgress(14);
		// A brush of 15 reaches 12 pixels below this line, to y 72.
		Flow.stroke(clothes, 20, 60, 120, 60);
		assertTrue(painted(panel, 70, 72));

		clothes.findViewById(R.id.rotate).performClick();
		float[] values = new float[9];
		panel.getCurrentMatrix().getValues(values);
		// After a quarter turn, the cosine of 90 degrees puts 0 in the x-scale slot.
		assertEquals(0, values[Matrix.MSCALE_X], 1e-6);
		// The stroke is given in photo points, so it paints at 200,200 even though the picture is
		// turned.
		Flow.stroke(clothes, 200, 150, 200, 250);
		assertTrue(painted(panel, 200, 200));

		float zoom = scale(panel);
		// These are raw screen points: the fingers start 60 apart and spread to 90, a zoom of 1.5.
		Flow.touch(clothes, ACTION_DOWN, 100, 150);
		Flow.touch(clothes, Flow.SECOND_DOWN, 100, 150, 160, 150);
		Flow.touch(clothes, ACTION_MOVE, 100, 150, 190, 150);
		Flow.touch(clothes, ACTION_POINTER_UP, 100, 150, 190, 150);
		Flow.touch(clothes, ACTION_UP, 100, 150);
		assertEquals(zoom * 1.5f, scale(panel), 1e-3);

		clothes.findViewById(R.id.accept).performClick();
		Model model = Model.obtenerModel();
		assertSame(panel.getDraw(), model.getClothesMask());
		assertEquals(Color.GREEN, model.getClothesMask().getPixel(70, 60));
		// Mask and photo have the same width, so mask pixels are photo pixels.
		assertEquals(model.getClothesMask().getWidth(), model.getOriginalPhoto().getWidth());
		Intent heads = shadowOf(clothes).getNextStartedActivity();
		assertEquals(DrawingHeads.class.getName(), heads.getComponent().getClassName());

		// Code 1, which a second BACK on DrawingHeads returns, opens nothing and keeps the
		// painting.
		shadowOf(clothes).receiveResult(heads, 1, null);
		assertNull(shadowOf(clothes).getNextStartedActivity());
		assertTrue(painted(panel, 70, 60));
		// Code 0, which accepting the heads returns, opens DrawingBubbles.
		shadowOf(clothes).receiveResult(heads, 0, null);
		Flow.next(clothes, DrawingBubbles.class);
	}

	@Test
	public void paintTheClothesOnACameraPhoto() throws Exception {
		Home home = Flow.home();
		home.findViewById(R.id.takePictureButton).performClick();
		Intent camera = shadowOf(home).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is moved to the path the camera was asked to write, before the result comes
		// back.
		assertTrue(Flow.photo("camera.png", 400, 300).renameTo(new File(output.getPath())));
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		DrawingClothes clothes = Flow.next(home, DrawingClothes.class);
		Flow.idle();
		// The model keeps the camera's output Uri as the selected image.
		assertEquals(output, Model.obtenerModel().getSelectedImage());

		Flow.stroke(clothes, 20, 20, 60, 20);
		assertTrue(painted((DrawingPanel) clothes.findViewById(R.id.drawingPanel), 40, 20));
	}

	@Test
	public void strokesLandUnderTheFingerAtEachRotation() throws Exception {
		DrawingClothes clothes = Flow.clothesFromGallery(Flow.photo("gallery.png", 400, 300));
		DrawingPanel panel = clothes.findViewById(R.id.drawingPanel);
		for (int turn = 0; turn < 4; turn++) {
			// Each turn paints a new row 50 pixels lower (40, 90, 140, 190), so the rows never
			// overlap.
			int y = 40 + 50 * turn;
			Flow.stroke(clothes, 100, y, 250, y);
			assertTrue("turn " + turn, painted(panel, 175, y));
			assertFalse("turn " + turn, painted(panel, 175, y + 20));
			// Four quarter turns cover every orientation.
			clothes.findViewById(R.id.rotate).performClick();
		}
	}

	@Test
	public void undoRedrawsTheLinesLeftAndAPinchDropsItsStroke() throws Exception {
		DrawingClothes clothes = Flow.clothesFromGallery(Flow.photo("gallery.png", 400, 300));
		DrawingPanel panel = clothes.findViewById(R.id.drawingPanel);
		Flow.stroke(clothes, 20, 20, 120, 20);
		Flow.stroke(clothes, 20, 60, 120, 60);
		Flow.stroke(clothes, 20, 100, 120, 100);
		clothes.findViewById(R.id.undo).performClick();
		assertTrue(painted(panel, 70, 20));
		assertTrue(painted(panel, 70, 60));
		assertFalse(painted(panel, 70, 100));

		// A second finger while drawing starts a zoom: the stroke begun is taken away.
		float[] a = Flow.onScreen(panel, panel.getCurrentMatrix(), 20, 140);
		float[] b = Flow.onScreen(panel, panel.getCurrentMatrix(), 120, 140);
		Flow.touch(clothes, ACTION_DOWN, a);
		Flow.touch(clothes, ACTION_MOVE, b);
		// Paint shows as the finger moves, before it lifts.
		assertTrue(painted(panel, 70, 140));
		Flow.touch(clothes, Flow.SECOND_DOWN, b[0], b[1], b[0] + 50, b[1]);
		Flow.touch(clothes, ACTION_POINTER_UP, b[0], b[1], b[0] + 50, b[1]);
		Flow.touch(clothes, ACTION_UP, b);
		// The stroke cut short by the pinch is gone, while earlier strokes stay.
		assertFalse(painted(panel, 70, 140));
		assertTrue(painted(panel, 70, 60));
	}
}
