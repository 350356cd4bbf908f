/*
 * Drives the whole flow to the bubbles screen, then checks its pictures and its save and share
 * paths. Circle positions and radii are fractions of the mask's longer side, so each check
 * multiplies by side to get pixels. The storage tests mount external storage first and use
 * waitFor, because the store task runs in the background and reports back through a toast or a
 * started activity.
 */
package es.ixvaro.bubbles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import es.ixvaro.bubbles.activity.DrawingBubbles;
import es.ixvaro.bubbles.model.Circle;
import es.ixvaro.bubbles.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawingBubblesTest {

	@Test
	public void bubblesFillTheUnpaintedPartAroundTheHeads() throws Exception {
		DrawingBubbles bubbles = Flow.bubbles(80, 150, 250, 150);
		Model model = Model.obtenerModel();
		Bitmap mask = model.getClothesMask();
		Bitmap layer = ((BitmapDrawable) ((ImageView) bubbles.findViewById(R.id.bubblesPanel)).getDrawable()).getBitmap();
		Bitmap photo = model.getOriginalPhoto();
		Bitmap bubbled = bubbles.getBmOriginal();
		int color = bubbles.getResources().getColor(R.color.bubbleLayer);
		float side = Math.max(mask.getWidth(), mask.getHeight());
		// The tolerance is one cell: for a mask 400 wide and 300 high, side is 400 and cell is
		// 3.125 pixels.
		float cell = side / 128;
		List<Circle> circles = model.getCircleList();
		assertTrue(circles.size() > 10);

		// Each head has its circle, centred on it.
		for (float[] head : new float[][] { { 80, 150 }, { 250, 150 } }) {
			int found = 0;
			for (Circle c : circles)
				if (Math.abs(c.pos.x * side - head[0]) < 1 && Math.abs(c.pos.y * side - head[1]) < 1) found++;
			assertEquals(1, found);
		}
		for (int i = 0; i < circles.size(); i++)
			for (int j = i + 1; j < circles.size(); j++) {
				Circle a = circles.get(i), b = circles.get(j);
				float d = (float) Math.hypot(a.pos.x - b.pos.x, a.pos.y - b.pos.y) * side;
				// Circles may overlap by at most one cell. Two circles of radius 0.05 at side 400
				// are 20 pixels each, so their centres must stay at least 36.875 pixels apart.
				assertTrue(a + " / " + b, d >= (a.radius + b.radius) * side - cell);
			}
		// How far inside (positive) or outside (negative) of the nearest circle each pixel is.
		for (int x = 0; x < mask.getWidth(); x++)
			for (int y = 0; y < mask.getHeight(); y++) {
				double depth = -side;
				for (Circle c : circles)
					depth = Math.max(depth, c.radius * side - Math.hypot(c.pos.x * side - x - 0.5, c.pos.y * side - y - 0.5));
				// A pixel more than a cell plus one inside a circle must not be painted clothes.
				if (depth > cell + 1)
					assertNotEquals("painted at " + x + "," + y, Color.GREEN, mask.getPixel(x, y));
				// The band within 1.5 pixels of a circle's edge is left unchecked, since edge
				// pixels may be only partly covered.
				if (depth > 1.5) {
					// Deep inside a circle, the layer is fully transparent, so the bubbled picture
					// shows the photo unchanged.
					assertEquals(0, Color.alpha(layer.getPixel(x, y)));
					assertEquals(photo.getPixel(x, y), bubbled.getPixel(x, y));
				} else if (depth < -1.5) {
					// Well outside every circle, the layer is solid in the bubbleLayer colour and
					// hides the photo.
					assertEquals(color, layer.getPixel(x, y));
					assertEquals(color, bubbled.getPixel(x, y));
				}
			}
	}

	static File picturesFolder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BubbleMe");
	}

	@Test
	public void saveWritesThePngAndRegistersIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DrawingBubbles bubbles = Flow.bubbles(80, 150);
		bubbles.findViewById(R.id.save).performClick();
		// The toast appears only once the background store has finished.
		Flow.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(bubbles.getString(R.string.imageStored), ShadowToast.getTextOfLatestToast());

		File[] saved = picturesFolder().listFiles();
		assertEquals(1, saved.length);
		// The name is Bubbled_ followed by the save time as year-month-day-hour-minute-second.
		assertTrue(saved[0].getName().matches("Bubbled_\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.png"));
		// sameAs compares size, config and pixels, so the PNG must hold exactly the bubbled
		// picture.
		assertTrue(bubbles.getBmOriginal().sameAs(BitmapFactory.decodeFile(saved[0].getPath())));
		assertTrue(bubbles.getSavedUri().toString().startsWith("content://media/external/images/media/"));
		// The first insert into the content resolver is the MediaStore entry for the written file.
		ContentValues registered = shadowOf(bubbles.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(saved[0].getPath(), registered.getAsString(MediaStore.Images.Media.DATA));
		assertEquals("image/png", registered.getAsString(MediaStore.Images.Media.MIME_TYPE));
	}

	@Test
	public void saveThatCantWriteSaysSo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A plain file sitting where the BubbleMe folder should be makes creating the folder, and
		// therefore the save, fail.
		picturesFolder().getParentFile().mkdirs();
		picturesFolder().createNewFile();
		DrawingBubbles bubbles = Flow.bubbles(80, 150);
		bubbles.findViewById(R.id.save).performClick();
		Flow.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(bubbles.getString(R.string.imageNotStored), ShadowToast.getTextOfLatestToast());
		assertFalse(bubbles.isSaved());
	}

	@Test
	public void shareSavesThenOffersThePicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DrawingBubbles bubbles = Flow.bubbles(80, 150);
		bubbles.findViewById(R.id.share).performClick();
		// Sharing stores the picture first, so the chooser starts only after that.
		Flow.waitFor(() -> shadowOf(bubbles).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(bubbles).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(bubbles.getString(R.string.sharingTitle), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(bubbles.getString(R.string.sharingSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(bubbles.getString(R.string.sharingBody), send.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(bubbles.getSavedUri());
		assertEquals(bubbles.getSavedUri(), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Sharing writes exactly one file, the same way saving does.
		assertEquals(1, picturesFolder().listFiles().length);
	}
}
