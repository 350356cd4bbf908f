/*
 * Runs a drawing overlay that sits above a separate ImageView showing a photo, and keeps both
 * views transformed by one shared Matrix so zoom and rotation move photo and strokes together.
 * Touches go from onTouch to tratarEvento, which first maps raw screen coordinates into
 * photo-bitmap coordinates through calculateClickPoint. One finger draws onto an off-screen bitmap
 * and records the stroke as a Line in a PaintingList, while a second finger turns the gesture into
 * a pinch zoom. getReady needs setImagePanel, setBackgroundImage and a laid-out view first, and
 * undoDrawing rebuilds the bitmap from the recorded lines.
 */
package es.ixvaro.bubbles.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import es.ixvaro.bubbles.model.Circle;
import es.ixvaro.bubbles.model.Line;
import es.ixvaro.bubbles.model.Model;
import es.ixvaro.bubbles.model.PaintingList;
import es.ixvaro.bubbles.model.Point2d;
import es.ixvaro.bubbles.utils.ImageUtils;
import es.ixvaro.bubbles.utils.WrapMotionEvent;
import es.slothdevelopers.slothframework.annotations.Singleton;
import es.slothdevelopers.slothframework.utils.SlothLog;
import es.slothdevelopers.slothframework.views.SlothImageView;

public class DrawingPanel extends SlothImageView implements View.OnTouchListener {

	/**
	 * Receives the rescaled photo in reScaleImagePanel and the fit scale computed in setImage.
	 */
	@Singleton("model")
	private Model model;

	ImageView imagePanel;
	Bitmap bmp;

	int win_w, win_h, marg_top, marg_bottom, marg_left, marg_right;
	private Bitmap drawingBitmap;
	private Canvas drawingCanvas;
	private Paint paint;

	private Bitmap bmOriginal;

	public float f; // display height / width ratio of the image

	// Métodos para manejar el binding con el listener
	public interface CustomImageViewListener {
		/**
		 * Invoked on the host context when a second finger lands during a stroke, right after that
		 * stroke has been stored.
		 */
		void undoDrawing();
	}

	CustomImageViewListener listener;

	/**
	 * DRAG means a one-finger stroke is being drawn and ZOOM a two-finger pinch, while NONE makes
	 * moves do nothing.
	 */
	final int NONE = 0;
	final int DRAG = 1;
	final int ZOOM = 2;

	/**
	 * Brush radius in bitmap pixels; the paint's stroke width is twice this so joining segments
	 * match the diameter of the circle drawn at each point.
	 */
	private float actualBrushSize = 3;
	private float currentRotation = 0;

	private Point2d offset_panel = new Point2d();
	private float ndh = 0, ndw = 0, ndhv = 0, ndwv = 0; // Dimensions of the image in the canvas and the display
	private float lastX, lastY; // Coordinates where last brush stroke is
	private float downx = 0, downy = 0;

	/**
	 * valid_offset is set by calculateOffset and makes adjustViewParams do its setup only once;
	 * initializedOffset stays false until getReady has run.
	 */
	private boolean valid_offset = false;
	private boolean initializedOffset = false;

	/**
	 * Holds the finished strokes; undo replays them after dropping the last one.
	 */
	private PaintingList paintList = new PaintingList();
	private Line actualLine = null;
	public float f1 = 0, f2 = 0; // Scale ratios for the x and y axis
	private float panelWidth, panelHeight;

	/**
	 * matrix is the live transform applied to both views, and savedMatrix is its snapshot at
	 * gesture start so each move is computed from that state instead of compounding.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	// We use this to check which kind of action
	// the user is doing in the touch event.
	int mode = NONE;
	SlothLog log = new SlothLog(this);

	// We use these to check the zoom position of
	// the image in the touch event.
	PointF start = new PointF();
	PointF mid = new PointF();
	PointF midAux = new PointF();

	float oldDist = 1f;
	/**
	 * scaleAux holds a second fit scale from setImage, and rotate swaps it with minZoom on every
	 * quarter turn.
	 */
	double maxZoom = 10, minZoom = 0.5;
	private double scaleAux;

	/**
	 * Every constructor registers the view as its own touch listener and requires the context to
	 * implement CustomImageViewListener, or creation fails.
	 */
	public DrawingPanel(Context context) {
		super(context);
		setOnTouchListener(this);
		subscribeListener(context);
		initPaint();
	}

	public DrawingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
		subscribeListener(context);
		initPaint();
	}

	public DrawingPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setOnTouchListener(this);
		subscribeListener(context);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(actualBrushSize * 2);
	}

	/**
	 * imagePanel must already be set through setImagePanel, since it is dereferenced here.
	 */
	public void setBackgroundImage(Bitmap originalPhoto) {
		bmOriginal = originalPhoto;
		imagePanel.setImageBitmap(bmOriginal);
	}

	public void setImagePanel(ImageView imagePanel) {
		this.imagePanel = imagePanel;
	}

	private void subscribeListener(Context context) {
		try {
			// A context that does not implement the interface is logged with an example and the
			// ClassCastException is rethrown.
			listener = (CustomImageViewListener) context;
		} catch (ClassCastException e) {
			log.error("*********************************************************\n"
					+ "Container class "
					+ context.getClass().getSimpleName()
					+ " "
					+ "must implement CustomImageViewListener. \n\n"
					+ "Example:\n"
					+ "import es.ixvaro.bubbles.views.DrawingPanel;\n"
					+ "public class "
					+ context.getClass().getSimpleName()
					+ " implements DrawingPanel.CustomImageViewListener\n"
					+ "*********************************************************");
			throw e;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		tratarEvento(ev);
		// Returning true consumes every event, so the view keeps receiving the moves and ups of
		// the gesture.
		return true;
	}

	public void adjustViewParams() {
		log.debug("adjust view params");
		// Only the first call fits the photo; afterwards rotate keeps the offset current by
		// calling calculateOffset directly.
		if (!valid_offset) {
			setImage(imagePanel, bmOriginal, (int) panelWidth, (int) panelHeight);
			setScaleType(ScaleType.MATRIX);
			imagePanel.setScaleType(ScaleType.MATRIX);
			imagePanel.setImageMatrix(matrix);
			setImageMatrix(matrix);
			calculateOffset();
		}
	}

	/**
	 * Needed to calculate coordinates
	 */
	private void calculateOffset() {
		log.debug("calculate offset");
		// This offset of the image inside the view is later subtracted from touch points in
		// calculateClickPoint.
		Point2d offset = ImageUtils.getImageViewOffSet(this);
		offset_panel.x = offset.x;
		offset_panel.y = offset.y;
		valid_offset = true;
	}

	private void initializeOffset() {
		// Order matters: the sizes must be measured before the photo is rescaled to them, and the
		// drawing bitmap is then sized from the rescaled photo so strokes share its coordinates.
		calculatePanelWH();
		reScaleImagePanel();
		initDrawingPanel();
		initializedOffset = true;
	}

	public void initDrawingPanel() {
		resetDrawingPanel();
		// Alpha 160 of 255 leaves the overlay partly see-through over the photo.
		setAlpha(160);
	}

	private void resetDrawingPanel() {
		// A new transparent bitmap the size of the photo replaces the old one, so every drawn
		// stroke disappears from the display.
		drawingBitmap = Bitmap.createBitmap(bmOriginal.getWidth(),
				bmOriginal.getHeight(), Bitmap.Config.ARGB_4444);
		drawingCanvas = new Canvas(drawingBitmap);
		setImageBitmap(drawingBitmap);
		invalidate();
	}

	/**
	 * Rescales the original bitmap to the dimensions calculated for the panel
	 */
	private void reScaleImagePanel() {
		// With panel 1000x500 and photo 4000x1000, calculatePanelWH gives ndh 250 and ndhv 500, so
		// this branch scales the photo to 500 by 125.
		if (ndhv > ndh) {
			bmOriginal = Bitmap.createScaledBitmap(bmOriginal, (int) ndhv, (int) ndwv, false);
		} else {
			bmOriginal = Bitmap.createScaledBitmap(bmOriginal, (int) ndw,
					(int) ndh, false);
		}
		model.setOriginalPhoto(bmOriginal);
		imagePanel.setImageBitmap(bmOriginal);
	}

	/**
	 * getWidth and getHeight are zero before layout, which would give zero target sizes, so this
	 * must run after the view is measured.
	 */
	private void calculatePanelWH() {
		panelWidth = this.getWidth();
		panelHeight = this.getHeight();

		float aspectDisplay = panelWidth / panelHeight;
		float aspectIm1 = ((float) bmOriginal.getWidth() / bmOriginal
				.getHeight());
		float aspectIm2 = ((float) bmOriginal.getHeight() / bmOriginal
				.getWidth());

		// Example: panel 1000x500 (aspect 2) and photo 4000x1000 (aspect 4) take Case1 with ndw
		// 1000 and ndh 250; aspectIm2 is 0.25, so CaseB gives ndhv 500, ndwv 125, f1 0.5 and f
		// 0.5.
		if (aspectIm1 > aspectDisplay) {
			// In horizontal direction the image fits but in vertical direction
			// there is space
			log.debug("Case1");
			ndw = (int) panelWidth;
			ndh = (int) ((bmOriginal.getHeight() * panelWidth) / bmOriginal
					.getWidth());

			if (aspectIm2 > aspectDisplay) {
				log.debug("CaseA");
				ndwv = (int) panelWidth;
				ndhv = (int) (ndwv * ndw / ndh);
				f1 = 1;
				f2 = ndhv / panelWidth;
				f = ndhv / ndw;

			} else {
				log.debug("CaseB");
				ndhv = (int) panelHeight;
				ndwv = (int) (ndhv * ndh / ndw);
				f1 = ndhv / ndw;
				f2 = 1;
				f = ndhv / ndw;
			}

		} else {
			// In vertical direction the image fits but in horizontal direction
			// there is space
			log.debug("Case2");
			// Example: panel 500x1000 and photo 400x1000 give ndh 1000, ndw 400, ndwv 500, ndhv
			// 200, f1 2 and f 0.5.
			ndh = (int) panelHeight;
			ndw = (int) ((panelHeight * bmOriginal.getWidth()) / bmOriginal
					.getHeight());
			ndwv = (int) panelWidth;
			ndhv = (int) ((panelWidth * bmOriginal.getWidth()) / bmOriginal
					.getHeight());

			f1 = panelHeight / ndwv;
			f2 = 1;
			f = ndhv / ndw;
		}
		log.debug("**********************************************************");
		log.debug("Display, w: " + panelWidth + " h:" + panelHeight);
		log.debug("ndw: " + ndw + "ndh:" + ndh);
		log.debug("ndwv: " + ndwv + "ndhv:" + ndhv);
	}

	/*
	 * This method handles drawing, zooming and panning
	 */
	private void tratarEvento(MotionEvent ev) {

		WrapMotionEvent event = WrapMotionEvent.wrap(ev);
		// Get transform values and original used in operation.
		calculateClickPoint(ev);
		calculateMargins();

		// Masking drops the pointer index bits, so a second finger's down and up match the POINTER
		// cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:

			Point2d pos = new Point2d(downx, downy);
			savedMatrix.set(matrix);

			lastX = pos.x;
			lastY = pos.y;

			actualLine = new Line();
			// The touch-down point is recorded as the stroke's first circle even if the finger
			// never moves.
			actualLine.addPoint(new Circle(pos, actualBrushSize));

			mode = DRAG;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the zoom, and the remaining finger does not resume
			// drawing until a new down.
			mode = NONE;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// A stroke in progress is committed before zooming and replaced with an empty line, so
			// the pinch does not extend it.
			if (!actualLine.isEmpty()) {
				paintList.addLine(actualLine);
				listener.undoDrawing();
				actualLine = new Line();

			}
			oldDist = spacing(event);
			// Fingers closer than 10 px are ignored so a tiny starting distance cannot produce a
			// huge scale ratio.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				start.set(mid.x, mid.y);
				mode = ZOOM;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				pos = new Point2d(downx, downy);
				drawingCanvas.drawLine(lastX, lastY, pos.x, pos.y, paint);
				drawingCanvas.drawCircle(pos.x, pos.y, actualBrushSize, paint);

				lastX = pos.x;
				lastY = pos.y;

				actualLine.addPoint(new Circle(pos, actualBrushSize));

				invalidate();

			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					// Starting from the snapshot, the scale is the distance ratio, e.g. fingers
					// going from 100 to 200 px apart doubles the scale around mid, then the image
					// follows the movement of the midpoint.
					matrix.set(savedMatrix);
					float scale = (newDist / oldDist);
					matrix.postScale(scale, scale, mid.x, mid.y);
					midPoint(midAux, event);
					matrix.postTranslate(midAux.x - start.x, midAux.y - start.y);

				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (!actualLine.isEmpty()) {
				paintList.addLine(actualLine);
			}
			// Clamping happens only when the gesture ends, so the zoom may pass its limits while
			// fingers are down.
			checkZoomBounds();
			mode = NONE;
			break;
		}

		// Applying the same matrix to both views keeps strokes aligned with the photo.
		imagePanel.setImageMatrix(matrix);
		this.setImageMatrix(matrix);

	}

	private void calculateClickPoint(MotionEvent ev) {
		downx = ev.getRawX();
		downy = ev.getRawY();

		float[] val = new float[9];
		matrix.getValues(val);
		// The matrix translation is removed first, then the distance is divided by the current
		// scale.
		downx -= val[Matrix.MTRANS_X];
		downy -= val[Matrix.MTRANS_Y];

		float factor;
		float w;

		// When rotated by 90 or 270 degrees the scale is stored in the skew value
		if (currentRotation == 90 || currentRotation == 270) {
			log.debug("fACTOR: ndhv");
			w = bmOriginal.getWidth() * Math.abs(val[Matrix.MSKEW_X]);
			factor = (bmOriginal.getWidth()) / w;
		} else {
			w = bmOriginal.getWidth() * Math.abs(val[Matrix.MSCALE_X]);
			factor = (bmOriginal.getWidth()) / w;
		}

		downx *= factor;
		downy *= factor;

		// The panel offset is in screen pixels, so it is scaled by the same factor before
		// subtracting.
		downx -= offset_panel.x * factor;
		downy -= offset_panel.y * factor;
		
		// Undo the current rotation
		if (currentRotation == 90) {
			float aux = downx;
			downx = downy;
			downy = -aux;
		}
		else if (currentRotation == 270 ) {
			float aux = downx;
			downx = -downy;
			downy = aux;
		}
		else if (currentRotation == 180) {
			downx = -downx;
			downy = -downy;
		}
	}

	private void calculateMargins() {

		float[] val = new float[9];
		matrix.getValues(val);

		float actualZoom = val[Matrix.MSCALE_X];
		// Margins are the scaled photo size clamped to the view, e.g. a 400 px wide photo at zoom
		// 3 gives 1200, clamped to the view width.
		marg_bottom = (int) clamp((bmOriginal.getHeight()) * actualZoom, 0,
				getHeight());
		marg_top = marg_bottom;
		marg_left = (int) clamp((bmOriginal.getWidth()) * actualZoom, 0,
				getWidth());
		marg_right = marg_left;
	}

	/**
	 * If mouse event exceeds zoom thresholds, this method moves image scale to
	 * maxZoom or minZoom
	 */

	private void checkZoomBounds() {
		// The scale sits in MSCALE_X at 0 and 180 degrees and in MSKEW_X at 90 and 270, and its
		// sign flips with the rotation, so the signs below keep each factor positive. Both checks
		// read the scale from before any adjustment.
		float[] val = new float[9];
		matrix.getValues(val);

		if (currentRotation == 0) {
			if (Math.abs(val[Matrix.MSCALE_X]) > maxZoom) {
				// Scaling by target over current sets the scale to the limit, e.g. 12 with maxZoom
				// 10 is multiplied by 10/12.
				matrix.postScale((float) maxZoom / val[Matrix.MSCALE_X],
						(float) maxZoom / val[Matrix.MSCALE_X], mid.x, mid.y);
			}

			if (Math.abs(val[Matrix.MSCALE_X]) < minZoom) {
				matrix.postScale((float) minZoom / val[Matrix.MSCALE_X],
						(float) minZoom / val[Matrix.MSCALE_X], mid.x, mid.y);
			}

		} else if (currentRotation == 90) {
			if (Math.abs(val[Matrix.MSKEW_X]) > maxZoom) {
				matrix.postScale((float) -maxZoom / val[Matrix.MSKEW_X],
						(float) -maxZoom / val[Matrix.MSKEW_X], mid.x, mid.y);
			}

			if (Math.abs(val[Matrix.MSKEW_X]) < minZoom) {
				matrix.postScale((float) -minZoom / val[Matrix.MSKEW_X],
						(float) -minZoom / val[Matrix.MSKEW_X], mid.x, mid.y);
			}
		} else if (currentRotation == 180) {
			if (Math.abs(val[Matrix.MSCALE_X]) > maxZoom) {
				matrix.postScale((float) -maxZoom / val[Matrix.MSCALE_X],
						(float) -maxZoom / val[Matrix.MSCALE_X], mid.x, mid.y);
			}

			if (Math.abs(val[Matrix.MSCALE_X]) < minZoom) {
				matrix.postScale((float) -minZoom / val[Matrix.MSCALE_X],
						(float) -minZoom / val[Matrix.MSCALE_X], mid.x, mid.y);
			}

		} else if (currentRotation == 270) {
			if (Math.abs(val[Matrix.MSKEW_X]) > maxZoom) {
				matrix.postScale((float) maxZoom / val[Matrix.MSKEW_X],
						(float) maxZoom / val[Matrix.MSKEW_X], mid.x, mid.y);
			}

			if (Math.abs(val[Matrix.MSKEW_X]) < minZoom) {
				matrix.postScale((float) minZoom / val[Matrix.MSKEW_X],
						(float) minZoom / val[Matrix.MSKEW_X], mid.x, mid.y);
			}
		}

	}
	
	public void rotate() {
		// Stays among 0, 90, 180 and 270, which are the only values calculateClickPoint and
		// checkZoomBounds handle.
		currentRotation = (currentRotation + 90) % 360;

		int w = this.getWidth();
		int h = this.getHeight();
		
		matrix.postRotate(90, w / 2, h / 2);

		savedMatrix.set(matrix);

		imagePanel.setImageMatrix(matrix);
		this.setImageMatrix(matrix);

		// The minimum alternates between the two fit scales from setImage, because the photo's
		// fitting axis changes with each quarter turn.
		double aux = minZoom;
		minZoom = scaleAux;
		scaleAux = aux;

		// Centring mid makes the following clamp scale about the view centre, since the image was
		// rotated around it.
		mid = new PointF(w / 2, h / 2);

		checkZoomBounds();

		calculateOffset();
	}

	/*
	 * Show an image on the screen realizing the aspect ratio for each axis
	 */
	public void setImage(ImageView iView, Bitmap bm, int displayWidth,
			int displayHeight) {
		iView.setImageBitmap(bm);
		bmp = bm;

		win_w = displayWidth;
		win_h = displayHeight;

		float aspectDisplay = (float) win_w / win_h;
		float aspectIm1 = ((float) bmOriginal.getWidth() / bmOriginal
				.getHeight());

		float scaleX, scaleY;

		// Example: display 1000x500 and photo 1000x250 fit by width, giving scaleX 1 and scaleY
		// (kept as scaleAux) 0.5, the scale for fitting the width across the height after a
		// quarter turn.
		if (aspectIm1 > aspectDisplay) {
			// In horizontal direction the image fits but in vertical direction
			// there is space
			log.debug("A");
			scaleX = (float) displayWidth / bm.getWidth();
			scaleY = (float) displayHeight / bm.getWidth();
			scaleAux = scaleY;

		} else {
			// In vertical direction the image fits but in horizontal direction
			// there is space
			log.debug("C");
			scaleX = (float) displayHeight / bm.getHeight();
			scaleY = (float) displayWidth / bm.getHeight();
			scaleAux = scaleY;
		}

		model.setMinZoom(scaleX);

		savedMatrix.set(matrix);
		matrix.set(savedMatrix);

		// Scale the image to fit and center it
		matrix.postScale(scaleX, scaleX, mid.x, mid.y);
		iView.setImageMatrix(matrix);

		// Half of the leftover space centres the photo, e.g. 500 px height minus 250 px scaled
		// photo gives a top offset of 125.
		float redundantYSpace = displayHeight
				- (scaleX * bm.getHeight());
		float redundantXSpace = displayWidth
				- (scaleX * bm.getWidth());

		redundantYSpace /= 2;
		redundantXSpace /= 2;

		savedMatrix.set(matrix);
		matrix.set(savedMatrix);

		matrix.postTranslate(redundantXSpace, redundantYSpace);
		iView.setImageMatrix(matrix);

		marg_bottom = (int) ((bmOriginal.getHeight()) * scaleX);
		marg_top = marg_bottom;
		marg_left = (int) ((bmOriginal.getWidth()) * scaleX);
		marg_right = marg_left;

	}

	/**
	 * Reports true before getReady or while no stroke has been committed; a stroke still in
	 * progress does not count.
	 */
	public boolean screenIsNotPainted() {
		return !initializedOffset || paintList.getLineList().isEmpty();
	}

	/**
	 * initializeOffset must come first because setImage in adjustViewParams fits the already
	 * rescaled photo.
	 */
	public void getReady() {
		initializeOffset();
		adjustViewParams();
	}

	/**
	 * Only later strokes change, since each recorded circle keeps the size it was drawn with.
	 */
	public void setBrushSize(float size) {
		actualBrushSize = size;
		paint.setStrokeWidth(actualBrushSize * 2);
	}

	/**
	 * Returns the live matrix, so changes made through it affect the next touch handling.
	 */
	public Matrix getCurrentMatrix() {
		return matrix;
	}

	/**
	 * The strokes here are in photo-bitmap coordinates, matching the rescaled photo's size.
	 */
	public Bitmap getDraw() {
		return drawingBitmap;
	}

	/**
	 * Unlike resetDrawingPanel, this also forgets the recorded lines, so nothing is left to undo.
	 */
	public void reset() {
		log.debug("resetDrawingPanel - Reset drawing panel");
		paintList.clear();
		drawingBitmap = Bitmap.createBitmap(bmOriginal.getWidth(),
				bmOriginal.getHeight(), Bitmap.Config.ARGB_4444);
		drawingCanvas = new Canvas(drawingBitmap);
		setImageBitmap(drawingBitmap);
		invalidate();
	}

	/**
	 * The last stroke is dropped, the bitmap recreated blank and the remaining strokes redrawn;
	 * with no strokes nothing happens.
	 */
	public void undoDrawing() {
		if (paintList.getLineList().size() > 0) {
			paintList.removeLast();
			resetDrawingPanel();
			ImageUtils.drawPaintingList(drawingCanvas, paintList);
			invalidate();
		}
	}

	/**
	 * getDraw returns this bitmap afterwards, while drawing still goes through drawingCanvas,
	 * which this leaves unchanged.
	 */
	public void setDrawingBitmap(Bitmap bitmap) {
		drawingBitmap = bitmap;
	}

	public Bitmap getBmOriginal() {
		return bmOriginal;
	}

	// Determine the space between the first two fingers
	private float spacing(WrapMotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// Calculate the mid point of the first two fingers
	private void midPoint(PointF point, WrapMotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Bounds are inclusive and the value is returned unchanged inside them.
	 */
	private float clamp(float i, float min, float max) {
		if (i < min)
			return min;
		if (i > max)
			return max;
		return i;
	}

}
