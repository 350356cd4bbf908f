/*
 * Loading chooses one of two loaders depending on where the photo came from and caps the result at
 * IMAGE_MAX_PIXELS; only after that does it reset the model and store the photo and its Uri. The
 * DrawingPanel paints over the photo, and its bitmap becomes the clothes mask. DrawingHeads is
 * opened for a result, and only a FINISH_OK reply to that request moves the flow forward.
 */
package es.ixvaro.bubbles.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import es.ixvaro.bubbles.R;
import es.ixvaro.bubbles.model.Model;
import es.ixvaro.bubbles.utils.ImageUtils;
import es.ixvaro.bubbles.views.DrawingPanel;
import es.slothdevelopers.slothframework.annotations.InjectView;
import es.slothdevelopers.slothframework.annotations.Singleton;

import java.io.IOException;

/**
 * Screen where the user paints the clothes over the photo. Accepting hands the painted mask to the
 * model and opens DrawingHeads; once the heads are accepted, DrawingBubbles opens.
 */
public class DrawingClothes extends BubbleMeActivity implements DrawingPanel.CustomImageViewListener {

	/**
	 * Request code for DrawingHeads, checked again in onActivityResult.
	 */
	private final int HEADS = 1;
	// Result of DrawingHeads when the heads are accepted.
	private final int FINISH_OK = 0;
	// Larger photos are scaled down when loaded.
	private final int IMAGE_MAX_PIXELS = 1000000;

	// Modelo
	@Singleton("model") private Model model;

	// PANELES
	@InjectView(R.id.imagePanel) private ImageView imagePanel;
	@InjectView(R.id.drawingPanel) private DrawingPanel drawingPanel;
	@InjectView(R.id.brushSize) private SeekBar brushSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawing_clothes);
		// The camera sends its photo as the "uri" extra, the gallery as the intent's data.
		String cameraUri = getIntent().getStringExtra("uri");
		Uri selectedImage = cameraUri != null ? Uri.parse(cameraUri) : getIntent().getData();
		Bitmap photo;
		try {
			if (cameraUri != null)
				photo = ImageUtils.loadBitmapFromCameraUriWithMaxPixels(this, selectedImage, IMAGE_MAX_PIXELS);
			else
				photo = ImageUtils.loadImageFromGalleryWithUriAndMaxPixels(this, selectedImage, IMAGE_MAX_PIXELS);
		} catch (IOException e) {
			// The screen closes before the model is reset, so the model keeps whatever it held
			// before.
			log.error("Can't load the photo " + selectedImage);
			finish();
			return;
		}
		// The reset comes before the two setters, so whatever it clears, the new Uri and photo set
		// next stay.
		model.restartValues();
		model.setSelectedImage(selectedImage);
		model.setOriginalPhoto(photo);

		drawingPanel.setImagePanel(imagePanel);
		drawingPanel.setBackgroundImage(photo);
		// getReady reads the panel's width and height, so it waits for the first layout.
		drawingPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed first, so getReady runs just once rather than on every later layout
				// pass.
				drawingPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				drawingPanel.getReady();
			}
		});
		brushSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress starts at 0, so the +1 keeps the brush at least 1 wide; progress 14
				// gives a brush of 15.
				drawingPanel.setBrushSize(progress + 1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
	}

	@Override
	public void undoDrawing() {
		// Implements the listener method; the View overload below lets a button trigger the same
		// undo.
		drawingPanel.undoDrawing();
	}

	public void undoDrawing(View v) {
		undoDrawing();
	}

	public void cleanDrawing(View v) {
		drawingPanel.reset();
	}

	public void rotate(View v) {
		drawingPanel.rotate();
	}

	/**
	 * Hands the painted clothes to the model and opens DrawingHeads.
	 */
	public void acceptClothes(View v) {
		if (drawingPanel.screenIsNotPainted()) {
			Toast.makeText(this, R.string.paintClothesFirst, Toast.LENGTH_LONG).show();
			return;
		}
		// prepareToGenerate clears the heads, so it comes before DrawingHeads adds them.
		model.prepareToGenerate();
		// The model receives the panel's own bitmap, not a copy (the tests check it is the same
		// object), so strokes made after coming back also change the mask the model holds.
		model.setClothesMask(drawingPanel.getDraw());
		// Opened for a result so that onActivityResult can tell accepted heads from a return
		// without them.
		startActivityForResult(new Intent(this, DrawingHeads.class), HEADS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On BACK the user stays here with the painting kept.
		if (requestCode == HEADS && resultCode == FINISH_OK) {
			startActivity(new Intent(this, DrawingBubbles.class));
		}
	}
}
