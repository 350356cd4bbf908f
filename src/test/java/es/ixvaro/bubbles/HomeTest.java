/*
 * Robolectric tests that drive the Home activity and the image helpers it hands photos to. They
 * check the buttons and labels. The camera button must start an image-capture intent whose output
 * file sits in .temp on external storage, and an OK result must open DrawingClothes with that URI
 * as the string extra "uri". A .temp that cannot hold files must give a toast instead. A gallery
 * pick must pass the picked URI on as intent data, while a cancel opens nothing. ImageUtils must
 * halve very wide images when decoding and give back a stored bitmap unchanged.
 */
package es.ixvaro.bubbles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.TextView;

import es.ixvaro.bubbles.activity.DrawingClothes;
import es.ixvaro.bubbles.activity.Home;
import es.ixvaro.bubbles.model.Point2d;
import es.ixvaro.bubbles.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void launcherOpensHome() {
		Home home = Flow.home();
		assertEquals("Camera", ((Button) home.findViewById(R.id.takePictureButton)).getText().toString());
		assertEquals("Gallery", ((Button) home.findViewById(R.id.galleryButton)).getText().toString());
		for (int id : new int[] { R.id.takeAPicture, R.id.fromGallery }) {
			TextView text = home.findViewById(id);
			assertTrue(text.getText().length() > 0);
			// assertNotSame compares references, so this only proves the label was given some
			// Typeface other than the shared default instance.
			assertNotSame(Typeface.DEFAULT, text.getTypeface());
		}
	}

	@Test
	public void takePictureOpensDrawingClothesWithThePhoto() throws Exception {
		ActivityController<Home> controller = Flow.launch();
		controller.get().findViewById(R.id.takePictureButton).performClick();
		Intent camera = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The system may recreate Home while the camera is open.
		Home home = controller.recreate().get();
		// The output URI is read from the intent sent before the recreation, so the checks below
		// prove the recreated Home still knows where the photo goes.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(output.getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), ".temp"), photo.getParentFile());
		// Home only chooses the path; the file is made by the test below, as the camera app would
		// make it.
		assertFalse(photo.exists());

		// The photo is moved into the chosen path, and assertTrue fails the test at once if the
		// move fails rather than later with a missing file.
		assertTrue(Flow.photo("camera.png", 40, 30).renameTo(photo));
		// The camera result carries no data intent, so Home can find the photo only through the
		// path it kept.
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		Intent clothes = shadowOf(home).getNextStartedActivity();
		assertEquals(DrawingClothes.class.getName(), clothes.getComponent().getClassName());
		assertEquals(output.toString(), clothes.getStringExtra("uri"));
	}

	@Test
	public void takePictureWithoutStorageShowsCheckMemoryCard() throws Exception {
		// .temp is a file, so no photo file can be made in it.
		new File(Environment.getExternalStorageDirectory(), ".temp").createNewFile();
		Home home = Flow.home();
		home.findViewById(R.id.takePictureButton).performClick();
		// Nothing is started when no photo file can be made, so the camera is never opened with an
		// unusable output.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(home.getString(R.string.checkMemoryCard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryPickOpensDrawingClothesAndCancelOpensNothing() {
		Home home = Flow.home();
		home.findViewById(R.id.galleryButton).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// A cancelled pick must start no activity.
		assertNull(shadowOf(home).getNextStartedActivity());

		Uri picked = Uri.parse("file:///sdcard/photo.png");
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent clothes = shadowOf(home).getNextStartedActivity();
		assertEquals(DrawingClothes.class.getName(), clothes.getComponent().getClassName());
		assertEquals(picked, clothes.getData());
	}

	@Test
	public void imageHelpersSampleLargeImagesAndKeepBufferedPixels() throws Exception {
		Bitmap large = ImageUtils.decodeFile(Flow.photo("large.png", 4200, 10));
		// A width of 4200 is sampled down by a factor of two to 2100.
		assertEquals(2100, large.getWidth());
		assertEquals(Color.RED, large.getPixel(10, 2));
		// Under that factor, x = 2000 in the result maps back to x = 4000 in the source photo.
		assertEquals(Color.BLUE, large.getPixel(2000, 2));
		// A 40-pixel-wide photo is decoded at full size.
		assertEquals(40, ImageUtils.decodeFile(Flow.photo("small.png", 40, 10)).getWidth());

		// RGB_565 is used on purpose: sameAs compares config as well as size and pixels, so
		// getFromBuffer must rebuild the bitmap in that config too.
		Bitmap pixels = Bitmap.createBitmap(30, 20, Bitmap.Config.RGB_565);
		pixels.eraseColor(Color.GREEN);
		pixels.setPixel(3, 4, Color.RED);
		ImageUtils.storeInBuffer(RuntimeEnvironment.getApplication(), pixels);
		// The buffer keeps only pixels, so the caller passes the 30 by 20 size back in as a
		// Point2d.
		Bitmap back = ImageUtils.getFromBuffer(RuntimeEnvironment.getApplication(), new Point2d(30, 20));
		assertTrue(pixels.sameAs(back));
	}
}
