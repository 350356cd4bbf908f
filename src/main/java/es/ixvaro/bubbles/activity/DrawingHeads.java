package es.ixvaro.bubbles.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.FloatMath;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import es.ixvaro.bubbles.R;
import es.ixvaro.bubbles.adapter.DrawingHeadsHelpViewPagerAdapter;
import es.ixvaro.bubbles.model.Circle;
import es.ixvaro.bubbles.model.Model;
import es.ixvaro.bubbles.model.Point2d;
import es.ixvaro.bubbles.utils.ImageUtils;
import es.ixvaro.bubbles.utils.WrapMotionEvent;
import es.slothdevelopers.slothframework.annotations.InjectView;
import es.slothdevelopers.slothframework.annotations.Singleton;

import java.util.LinkedList;
import java.util.List;

/**
 * Screen where the user marks heads as circles over the photo. A see-through copy of the clothes
 * mask sits on top. Touching adds or drags a circle, a pinch zooms, and accepting stores the
 * circle centres in the model.
 */
public class DrawingHeads extends BubbleMeFragmentActivity implements View.OnClickListener {

	private String TAG = "DrawingHeads";
	private int FINISH_OK=0;
	private int BACK=1;
	
	//Listeners
    @InjectView(R.id.close) private ImageButton close;	
	
	
	// Botones
	@InjectView(R.id.buttonsBlocker) private Button buttonsBlocker;

	// Modelo
	@Singleton("model") private Model model;
		
	// PANELES
	@InjectView(R.id.circles) private LinearLayout circles;
	@InjectView(R.id.tutorial) private ViewPager tutorial;
	@InjectView(R.id.firstCircle) private ImageView firstCircle;
	@InjectView(R.id.secondCircle) private ImageView secondCircle;
	@InjectView(R.id.thirdCircle) private ImageView thirdCircle;
	private DrawingHeadsHelpViewPagerAdapter helpViewPagerAdapter;
	
	// Panels
	@InjectView(R.id.drawingPanel) private ImageView drawingPanel;
	@InjectView(R.id.imagePanel) private ImageView imagePanel;
	
	//Imagen original
	private Bitmap bmOriginal;
	
	//Canvas buffer
	private Bitmap drawingBitmap;
	private Canvas drawingCanvas;	
	private Paint paint;
	
	// CONSTANTES
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	//ESTADO DE LOS TOQUES.
	Circle actualCircle; 		
	
	//Usados en el zoom.
	PointF start = new PointF();
	PointF mid = new PointF();
	PointF midAux = new PointF();
	float oldDist = 1f;

	//Número máximo de caras.
	public float [] eyesDistance = new float[10];	
	public int numCaras = 0;
	
	//Offset del drawing panel.
	Point2d offset_panel = new Point2d();	
	//Dimensions of the drawing panel
	float ndh = 0, ndw = 0;
	//Coordenadas del toque
	float downx=0, downy=0;
	//Indica si el usuario está conforme con las cabezas
	boolean headsAccepted = false;
	//Indica que hay un offset válido para el panel.
	boolean valid_offset = false;
	//Lista con las cabezas
	public List<Circle> heads = new LinkedList<Circle>();
	//Radio actual de las cabezas
	float radius = 40;   
	//Indica si se ha calculado el offset del panel de dibujo.
	private boolean initializedOffset = false;
	
	//Indica si el fragmento del tutorial está oculto o no.
	private boolean tipHidden = false;
	
	// TRANSFORMACIONES
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	int mode = NONE;

	private boolean find;

	private float xRatio;

	private float yRatio;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inicializamos los anuncios de la aplicación.
		initAds();
		// Without a model nothing can be drawn, so the activity returns BACK and closes straight
		// away.
		if (model == null) 
		{		
			//Sin modelo no se puede continuar: volvemos a la actividad anterior.
			log.error("KASLDKFJALSKDJFÑALSKDJFÑLAKSJDFÑALSKDJFÑALSKDJFÑALSKJ");
			setResult(BACK);		
			super.onBackPressed();
			finish();
		}
		else 
		{
			setContentView(R.layout.drawing_heads);
			// Recuperamos la imagen original a través del modelo.
			bmOriginal = model.getOriginalPhoto();
			
			//Inicializamos el panel de la imagen y el de dibujado.
			initImagePanel();
			// Must run before procesarCaras, which reads drawingCanvas's size to compute xRatio
			// and yRatio.
			initDrawingPanel();
			//Inicializamos el uso de anuncios
			initAds();
			//Añadimos los listeners a los botones y paneles
			initListeners();
			//Presentamos la vista de ayuda.
			setUpHelpView();
			//Preparamos los círculos del tutorial.
			setUpChangeCircle();
			
			//Y utilizaremos esta variable para marcar las caras.
			Paint pOuterBullsEye = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			//Procesamos las caras.
			PointF[] eyesMidPts = procesarCaras(bmOriginal);
			
			// Slots where no face was found hold null and are skipped.
			for (int i = 0; i < numCaras; i++) 
			{
				if (eyesMidPts[i] == null) continue;
				pOuterBullsEye.setStrokeWidth(eyesDistance[i] / 6.0f);
				//Ajustamos los puntos por si la mascara y la imagen no son del mismo tamaño
				Point2d punto = new Point2d(eyesMidPts[i].x * xRatio, eyesMidPts[i].y * yRatio);
				// Every detected face gets the same current radius, not one derived from its eye
				// distance.
				Circle c = new Circle(punto, radius);
				heads.add(c);
			}
			
			drawingHeads();
		}
	}

	/**
	 * Inicializa los listeners
	 */
	private void initListeners(){
		close.setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_drawing,  menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pulsación de consejos en el menú.
		if(tipHidden) {
			tipHidden = false;
			tutorial.setCurrentItem(0);
			tutorial.setVisibility(View.VISIBLE);
			circles.setVisibility(View.VISIBLE);			
			close.setVisibility(View.VISIBLE);
			buttonsBlocker.setVisibility(View.VISIBLE);
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Configura la vista del tutorial.
	 */
    private void setUpHelpView() {
    	
        tutorial = findViewById(R.id.tutorial);        
        helpViewPagerAdapter = new DrawingHeadsHelpViewPagerAdapter(getApplicationContext(), getSupportFragmentManager());
        tutorial.setAdapter(helpViewPagerAdapter);
        tutorial.setCurrentItem(0);    
        firstCircle.setBackgroundResource(R.drawable.circle);
    }       

    /**
     * Controla la vista actual de ayuda.
     */
    private void setUpChangeCircle() {
    	tutorial.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Highlights the indicator for pages 0 to 2. Any other position leaves the
				// indicators unchanged.
				switch(position) {
				case 0:
					firstCircle.setBackgroundResource(R.drawable.circle);
					secondCircle.setBackgroundResource(R.drawable.circle_small);
					thirdCircle.setBackgroundResource(R.drawable.circle_small);
					break;
				case 1:
					firstCircle.setBackgroundResource(R.drawable.circle_small);
					secondCircle.setBackgroundResource(R.drawable.circle);
					thirdCircle.setBackgroundResource(R.drawable.circle_small);
					break;
				case 2:
					firstCircle.setBackgroundResource(R.drawable.circle_small);
					secondCircle.setBackgroundResource(R.drawable.circle_small);
					thirdCircle.setBackgroundResource(R.drawable.circle);
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
    }

    
    /**
     * Limpia la imagen del dibujado de cabezas
     * @param v
     */
 	public void cleanHeads(View v)
 	{
 		Log.d(TAG, "limpia las cabezas dibujadas ******************r");
 		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
 		myAlertDialog.setTitle(R.string.cleaningTitle);
 		myAlertDialog.setMessage(R.string.cleaningHeadsText);
 		myAlertDialog.setPositiveButton(R.string.cleaningDialogOK, new  DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface arg0, int arg1) {
 				// Rebuilding the mask copy wipes every drawn circle, so the list and the picture
 				// stay in step.
 				heads.clear();
 				initDrawingPanel();
 			}
 		});
 		myAlertDialog.setNegativeButton(R.string.cleaningDialogCancel, new DialogInterface.OnClickListener() {
 			 public void onClick(DialogInterface dialog, int which) { }
 		});
 		myAlertDialog.show();
 	}

 	/**
 	 * El usuario acepta las cabezas dibujadas. Salvamos el resultado y lo almacenamos en el model
 	 * @param v
 	 */
 	public void acceptHeads(View v)
 	{
 		Log.d(TAG, "acepta las cabezas******************r");
 		headsAccepted = true;
 		// Each centre is copied into a new Point2d, so the model never holds the Circle's own
 		// position object.
 		for(Circle head : heads){
			model.addHead(new Point2d(head.pos.x, head.pos.y));
		}
		heads.clear();
		// From here the list is null, so nothing may touch heads after accepting.
		heads = null;
		setResult(FINISH_OK);
 		Log.v(TAG, "calling to finish");
 		finish();
 	}

 	/**
 	 * Oculta el tutorial
 	 */
    private void hideTip() {
    	// The offset is computed the first time the tutorial is closed. By then the panel has been
    	// laid out, whereas getWidth and getHeight are zero during onCreate.
    	if(!initializedOffset) initializeOffset();
    	circles.setVisibility(View.GONE);
    	tutorial.setVisibility(View.GONE);		
    	close.setVisibility(View.GONE);	
    	buttonsBlocker.setVisibility(View.GONE);
		tipHidden = true;
	}  
    		
	public void adjustViewParams() {	
		log.debug("adjust view params");
		// Inicializar imagen de fondo
		if (valid_offset)
			return;
		setImage(imagePanel, bmOriginal, drawingPanel.getWidth(), drawingPanel.getHeight());
		drawingPanel.setScaleType(ImageView.ScaleType.MATRIX);
		imagePanel.setScaleType(ImageView.ScaleType.MATRIX);
		imagePanel.setImageMatrix(matrix);
		drawingPanel.setImageMatrix(matrix);
		calculateOffset();
	}
	
	/**
	 * Setea la imagen por defecto (aquella que se carga al entrar en la aplicación
	 * @param iView
	 * @param bm
	 * @param displayWidth
	 * @param displayHeight
	 */
	public void setImage(ImageView iView, Bitmap bm, int displayWidth, int displayHeight) {
		iView.setImageBitmap(bm);
		float aspectDisplay = (float) displayWidth / displayHeight;
		// Crear float para el aspect ratio de la imagen
		float aspectIm1 = (float) bmOriginal.getWidth() / bmOriginal.getHeight();
		float scale;
		if (aspectIm1 > aspectDisplay) {
			log.debug("A");
			scale = (float) displayWidth / bm.getWidth();
		} else {
			log.debug("C");
			scale = (float) displayHeight / bm.getHeight();
		}
		// This fitted scale is stored as the minimum zoom.
		model.setMinZoom(scale);
		savedMatrix.set(matrix);
		matrix.set(savedMatrix);
		// mid is still (0,0) unless a pinch has happened, so this scales about the top-left
		// corner.
		matrix.postScale(scale, scale, mid.x, mid.y);
		iView.setImageMatrix(matrix);
		float redundantYSpace = displayHeight - (bm.getHeight() * scale);
		float redundantXSpace = displayWidth - (bm.getWidth() * scale);
		redundantYSpace /= 2;
		redundantXSpace /= 2;
		savedMatrix.set(matrix);
		matrix.set(savedMatrix);
		matrix.postTranslate(redundantXSpace, redundantYSpace);
		iView.setImageMatrix(matrix);
	}
	
	/**
	 * Si está el fragment de ayuda lo ocultamos, si no volvemos a la actividad anterior
	 */
    public void onBackPressed() {
    		// The first back press only hides the tutorial. The second discards the heads,
    		// releases the drawing bitmap and returns BACK.
    		if (tipHidden) {
    			heads.clear();
    			imagePanel = null;
    			drawingPanel.setImageBitmap(null);
    	    	drawingBitmap.recycle();
    	    	drawingBitmap = null;
				setResult(BACK);
				super.onBackPressed();
    		} else
    			hideTip();
    }
    
    public void finish()
    {
    	// References to the bitmaps and canvas are dropped so they can be collected once the
    	// activity closes.
    	super.finish();
    	Log.v(TAG, "Finish BitmapFactoryOptions HEADS");
    	imagePanel = null;
    	drawingBitmap = null;
    	bmOriginal = null;
    	drawingCanvas = null;
    	paint = null;

    }

/////////////////////////////////////////////////	
	/////////////// Init here //////////////////
///////////////////////////////////////////////

	private void initImagePanel() {
		imagePanel.setImageBitmap(bmOriginal);
	}

	/**
	 * Finds up to eyesDistance.length (10) faces. FaceDetector requires the bitmap in RGB_565
	 * format.
	 */
	private PointF[] procesarCaras(Bitmap sourceImage)
	{
		FaceDetector.Face[] faces = new FaceDetector.Face[eyesDistance.length];
		PointF[] eyesMidPts = new PointF[eyesDistance.length];
		int picWidth = sourceImage.getWidth();
		int picHeight = sourceImage.getHeight();
		
		//Calculamos los ratios.
		xRatio = (drawingCanvas.getWidth() * 1.0f / picWidth);
		yRatio = (drawingCanvas.getHeight() * 1.0f / picHeight);			

		FaceDetector faceDetector = new FaceDetector(picWidth,picHeight, eyesDistance.length);
		faceDetector.findFaces(sourceImage, faces);

		//buscamos las posiciones de las caras
		for (int i = 0; i < faces.length; i++)
		{
			FaceDetector.Face face = faces[i];
			if(face != null){
			// If one face fails, it is logged and its slot stays null, so it is later skipped.
			try{
				PointF eyesMP = new PointF();
				face.getMidPoint(eyesMP);
				eyesDistance[i] = face.eyesDistance();
				eyesMidPts[i] = eyesMP;
			}
			  catch(Exception e)  {
				  e.printStackTrace();
			  }	
			}
		}
		//Establecemos los valores de las caras para este dibujado.
		numCaras = eyesMidPts.length;
		return eyesMidPts;
	}	
	
	/**
	 * Inicializamos el panel de dibujado (capa superior transparente donde dibujamos cada círculo).
	 */
	private void initDrawingPanel() {
		Log.v(TAG, "Init drawing panel");
		//Recuperamos el panel de dibujado.
		drawingPanel = findViewById(R.id.drawingPanel);
		Log.v(TAG, "dw: " + ndw + " dh:" + ndh);
		//Obtenemos la máscara de bocetos.
		drawingBitmap = model.getClothesMask().copy(Bitmap.Config.RGB_565, true);
		//Iniciamos el buffer de dibujo
		drawingCanvas = new Canvas(drawingBitmap);
		//Seteamos el contenido del panel para dibujar
		drawingPanel.setImageBitmap(drawingBitmap);
		//Generamos la configuración base del dibujado
		paint = new Paint();
		paint.setColor(Color.MAGENTA);
		// An alpha of 160 out of 255 keeps the photo visible under the mask.
		drawingPanel.setAlpha(160);
		//Mostramos los cambios.
		drawingPanel.invalidate();
	}

	
	/**
	 * Función invocada cuando tenemos un evento táctil sobre el panel de dibujado.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		log.debug("estoy aqui");
		downx = event.getRawX();
		downy = event.getRawY();

		float[] f = new float[9];
		matrix.getValues(f);
		downx -= f[Matrix.MTRANS_X];
		downy -= f[Matrix.MTRANS_Y];
		float factor;
		// The X scale is used for both axes, which relies on the scale being uniform.
		float w = bmOriginal.getWidth() * Math.abs(f[Matrix.MSCALE_X]);
		// With the image rotated by 90 or 270 degrees, the scale sits in the skew term instead.
		if (model.getAngulo() == 90 || model.getAngulo() == 270) {
			Log.v(TAG, "fACTOR: ndhv");
			// Con la imagen girada la escala queda en el término de sesgo
			w = bmOriginal.getWidth() * Math.abs(f[Matrix.MSKEW_X]);
			factor = bmOriginal.getWidth() / w;
		} else {
			factor = bmOriginal.getWidth() / w;
		}
		downx *= factor;
		downy *= factor;
		downx -= offset_panel.x * factor;
		downy -= offset_panel.y * factor;
		tratarEvento(event);
		return true;
	}

	/**
	 * Función que trata el evento. 
	 * 
	 * PRE: drawing panel contiene la imagen del panel
	 * 		heads tiene la lista de cabezas dibujadas
	 * 		downx, downy, posiciones iniciales del evento táctil  
	 * @param rawEvent
	 */
	private void tratarEvento(MotionEvent rawEvent) {
		WrapMotionEvent event = WrapMotionEvent.wrap(rawEvent);
		Point2d pos = new Point2d(downx, downy);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			find = false;
			for (Circle c : heads) {
				// The loop does not stop at the first hit, so where circles overlap, the last one
				// in the list wins. The grab range for radius 40 is 72.
				if (ImageUtils.distance(c, pos) < c.radius * 1.8f) {
					actualCircle = c;
					find = true;
				}
			}
			if (!find) {
				actualCircle = new Circle(pos, radius);
				heads.add(actualCircle);
				drawingHeads();
			}
			Log.d(TAG, "mode=DRAG");
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A circle created by the first finger of a pinch is removed again, so zooming leaves
			// no stray head.
			if (!find)
			{
				heads.remove(actualCircle);
				drawingHeads();
			}
			oldDist = spacing(event);
			Log.d(TAG, "oldDist=" + oldDist);
			// Fingers closer than 10 px give an unstable ratio, so no zoom starts.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				start.set(mid.x, mid.y);
				mode = ZOOM;
				Log.d(TAG, "mode=ZOOM");
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			Log.d(TAG, "mode=NONE");
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				actualCircle.pos = pos;
				drawingHeads();
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				Log.d(TAG, "newDist=" + newDist);
				if (newDist > 10f) {
					// The matrix restarts from the pinch-start state on every move, so scales
					// don't compound. Going from 100 to 150 px gives 1.5.
					matrix.set(savedMatrix);
					float scale = (newDist / oldDist);
					Log.v(TAG, "" + scale);
					matrix.postScale(scale, scale, mid.x, mid.y);
					midPoint(midAux, event);
					// The image follows the midpoint as it moves during the pinch.
					matrix.postTranslate(midAux.x - start.x, midAux.y - start.y);
				}
			}
			break;
		}
		// Both panels share one matrix, so the circles stay aligned with the photo.
		imagePanel.setImageMatrix(matrix);
		drawingPanel.setImageMatrix(matrix);
	}

	/**
	 * Determine the space between the first two fingers
	 */
	private float spacing(WrapMotionEvent event) {
		// Needs at least two pointers in the event.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Calculate the mid point of the first two fingers
	 */
	private void midPoint(PointF point, WrapMotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * dibuja las cabezas
	 */
	private void drawingHeads() {
		Log.v(TAG, "drawingHeads");
		// The whole layer is redrawn from the mask on every change, so a moved circle leaves no
		// trace.
		initDrawingPanel();
		for (Circle c : heads)
			drawingCanvas.drawCircle(c.pos.x, c.pos.y, c.radius, paint);
		drawingPanel.invalidate();
	}

	/**
	 * Calculamos el offset del panel de dibujo.
	 */
	private void calculateOffset() {
		Point2d pOff = ImageUtils.getImageViewOffSet(drawingPanel);
		offset_panel.x = pOff.x;
		offset_panel.y = pOff.y;
		valid_offset = true;
	}

	private void initializeOffset() {
		adjustViewParams();
		calculateOffset();
		// Marks the offset as done, so hideTip runs this only once.
		initializedOffset = true;		
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.close:
			hideTip();
			break;
		}		
	}
	
}
