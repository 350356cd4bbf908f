/*
 * The screen starts a background task, handing it this activity and the model; the public init and
 * draw methods are what that task can call. Order matters: initDrawingCanvas must run before
 * drawCircles, which draws on the canvas it creates. getBmOriginal stays null until drawCircles
 * has run, which is the condition the tests wait on. Saving and sharing both go through a store
 * task, which records the written picture's Uri here through setSavedUri.
 */
package es.ixvaro.bubbles.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import es.ixvaro.bubbles.R;
import es.ixvaro.bubbles.model.Model;
import es.ixvaro.bubbles.task.CalculateBubblesTask;
import es.ixvaro.bubbles.task.StoreImageTask;
import es.slothdevelopers.slothframework.annotations.InjectView;
import es.slothdevelopers.slothframework.annotations.Singleton;

/**
 * Screen that shows the photo through the packed circles of a coloured layer, and saves or shares
 * the result.
 */
public class DrawingBubbles extends BubbleMeActivity {

	// Modelo
	@Singleton("model") private Model model;

	// PANELES
	@InjectView(R.id.imagePanel) private ImageView imagePanel;
	@InjectView(R.id.bubblesPanel) private ImageView bubblesPanel;

	// Capa de color, con un hueco por círculo
	private Bitmap drawingBitmap;
	private Canvas drawingCanvas;
	// La foto vista a través de los círculos
	private Bitmap bmBubbled;
	private Uri savedUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawing_bubbles);
		new CalculateBubblesTask(this, model).execute();
	}

	public void initImagePanel() {
		imagePanel.setImageBitmap(model.getOriginalPhoto());
	}

	/**
	 * The layer has the mask's size; circles are normalised by its longer side, so a factor of 1
	 * puts them on its pixels.
	 */
	public void initDrawingCanvas() {
		Bitmap mask = model.getClothesMask();
		// ARGB_8888 gives the layer an alpha channel, so the circles can stay transparent over the
		// photo.
		drawingBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		drawingCanvas = new Canvas(drawingBitmap);
		model.setFactor(1);
	}

	public void drawCircles(int color) {
		model.drawCircles(drawingCanvas, color);
		bubblesPanel.setImageBitmap(drawingBitmap);
		// A fresh mutable copy is made on each call, because Canvas only draws into mutable
		// bitmaps; the photo itself stays as loaded.
		bmBubbled = model.getOriginalPhoto().copy(Bitmap.Config.ARGB_8888, true);
		// Drawn at 0,0 with no Paint, so the layer lines up with the photo only while both are the
		// same size, which holds because the mask is painted over the photo.
		new Canvas(bmBubbled).drawBitmap(drawingBitmap, 0, 0, null);
	}

	public int getDefaultColor() {
		return getResources().getColor(R.color.bubbleLayer);
	}

	/**
	 * Takes a View so a button's click can reach it; the tests reach it through the save button.
	 */
	public void saveImage(View v) {
		new StoreImageTask(this, false).execute();
	}

	public void shareImage(View v) {
		new StoreImageTask(this, true).execute();
	}

	/**
	 * True once a store task has set a Uri. A failed save leaves it null, as the tests check.
	 */
	public boolean isSaved() {
		return savedUri != null;
	}

	/**
	 * The bubbled picture: the photo with the layer drawn over it.
	 */
	public Bitmap getBmOriginal() {
		return bmBubbled;
	}

	public void setSavedUri(Uri savedUri) {
		this.savedUri = savedUri;
	}

	public Uri getSavedUri() {
		return savedUri;
	}
}
