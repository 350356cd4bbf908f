package es.ixvaro.bubbles.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.util.Log;

import es.ixvaro.bubbles.quadtree.BuscadorCirculos;
import es.ixvaro.bubbles.quadtree.MaskHandler;
import es.ixvaro.bubbles.quadtree.Quadtree;
import es.ixvaro.bubbles.quadtree.UtilidadQuad;

import java.util.LinkedList;
import java.util.List;

/**
 * Singleton with the image data and circle packing. Coordinates are normalized by the longer mask
 * side, so x lies in [0, maxW], y in [0, maxH] and the longer side is 1.
 */
public class Model {
	private static final String TAG = "model";
	// CONTIENE TODOS LOS DATOS DE LA IMAGEN
	// SINGLETON
	private static Model model = null;

	private Quadtree q;

	List<Circle> circleList = new LinkedList<Circle>();
	// CIRCULOS MINIMO MAXIMO TAMAÑO

	float minDist = 0.003f;
	float minSize = 0.015f;
	float maxCircleSize = 0.45f;
	int level = 7;
	int quadLevel = 8;
	private float factor;

	private Bitmap clothesMask;
	private Bitmap originalPhoto;
	private Uri selectedImage;
	int angulo = 0;
	private Matrix bitmapMatrix;

	private double minZoom;

	Point2d originalResolution;

	// CUANDO HAYA MAS DE CERO CARAS UTILIZAMOS GENERACION SOBRE CARAS

	List<Point2d> listaCaras = new LinkedList<Point2d>();

	/**
	 * Lista final: Contiene todos los circulos
	 */
	List<Circle> finalList = new LinkedList<Circle>();
	float maxW;
	float maxH;
	float maxTotal;
	private boolean quadValid = false;

	public static Model obtenerModel() {
		// patron singleton
		if (model == null) {
			crearModel();
		}
		return model;
	}

	private static synchronized void crearModel() {
		// patron singleton
		if (model == null) {
			model = new Model();
		}
	}

	/**
	 * b must not be null. Example: an 800x600 mask gives maxTotal 800, maxW 1, maxH 0.75.
	 */
	public void setClothesMask(Bitmap b) {
		clothesMask = b;

		float x = b.getWidth();
		float y = b.getHeight();

		maxTotal = (x > y ? x : y);
		maxW = x / maxTotal;
		maxH = y / maxTotal;
		Log.v(TAG, "mAX TOTAL: " + maxTotal + " Maxw: " + maxW + " maxH: "
				+ maxH);
	}

	public Bitmap getClothesMask() {
		return clothesMask;
	}

	public void addHead(Point2d p) {
		Log.v(TAG, "Adding head: " + p.toString());
		// Call after setClothesMask; before that maxTotal is 0 and the division gives Infinity or
		// NaN. Example: (400, 300) on an 800 mask becomes (0.5, 0.375).
		Point2d newP = new Point2d(p.x / maxTotal, p.y / maxTotal);
		listaCaras.add(newP);
	}

	/**
	 * dibujar todos los circulos que hemos almacenado en la lista
	 */
	public void drawCircles(Canvas canvas, int color) {
		double inicio = System.currentTimeMillis();
		Log.v(TAG, "drawCircles - Number of Circles - " + finalList.size());
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // ANTI
		mPaint.setAlpha(255);
		mPaint.setColor(color);

		// PINTAR EN COLOR DE LA CAMISETA FONDO
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint);
		// Set after the background fill, so each circle punches a transparent hole in it; set
		// earlier, the fill itself would be cleared.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// PINTAR CIRCULOS SOLO

		for (Circle c : finalList) {

			canvas.drawCircle(c.pos.x * factor, c.pos.y * factor, c.radius
					* factor, mPaint);

		}

		double fin = System.currentTimeMillis();
		Log.v(TAG, "drawCircles time: " + (fin - inicio));
	}

	/**
	 * Guardar URI de la imagen seleccionada
	 */
	public void setSelectedImage(Uri selectedImage) {
		this.selectedImage = selectedImage;
	}

	public Uri getSelectedImage() {
		return selectedImage;
	}

	/**
	 * Obtener el factor actual: Circulos --> pantalla
	 */
	public float getFactor() {
		return factor;
	}

	/**
	 * Calcular el factor Circulos Pantalla
	 */
	public void setFactor(float factor) {
		// Example: maxTotal 800 and scale 0.5 give 400 pixels per normalized unit.
		this.factor = maxTotal * factor;
	}

	/**
	 * Obtener angulo actual de rotacion
	 */
	public int getAngulo() {
		return angulo;
	}

	public void setAngulo(int angulo) {
		this.angulo = angulo;
	}

	/**
	 * Actualizar angulo actual
	 */
	public void girarAngulo(float giro) {
		// Java keeps the sign of the dividend, so a negative turn leaves angulo in (-360, 0].
		angulo = (angulo + (int) giro) % 360;
	}

	/**
	 * Obtener foto original
	 */
	public Bitmap getOriginalPhoto() {
		return originalPhoto;
	}

	public void setOriginalPhoto(Bitmap originalPhoto) {
		this.originalPhoto = originalPhoto;
	}

	public Point2d getOriginalResolution() {
		return originalResolution;
	}

	public void setOriginalResolution(Point2d originalResolution) {
		this.originalResolution = originalResolution;
	}

	/**
	 * Liberar foto original
	 */
	public void purgeOriginalPhoto() {
		// originalPhoto must not be null; the field still refers to the recycled bitmap
		// afterwards.
		originalPhoto.recycle();
		System.gc();

	}

	/**
	 * Limpiar todo
	 */
	public void restartValues() {

		angulo = 0;
		listaCaras.clear();
		if (originalPhoto != null) {
			originalPhoto.recycle();
			originalPhoto = null;

		}
		if (clothesMask != null) {
			clothesMask.recycle();
			clothesMask = null;
		}
		circleList.clear();
		finalList.clear();

		quadValid = false;
	}

	/**
	 * Also clears the faces, so heads must be added after this call.
	 */
	public void prepareToGenerate() {
		listaCaras.clear();
		circleList.clear();
		finalList.clear();
	}

	public void crearRejilla() {
		circleList.clear();
		finalList.clear();
		quadValid = false;
		double inicio = System.currentTimeMillis();

		// CONSTRUIR QUADTREE
		if(!quadValid){
			q = new Quadtree();
			// The tree is built from the mask, as deep as level, on every call.
			q.build(new MaskHandler(clothesMask), level);
			quadValid = true;	
		}else {
			q.build(new MaskHandler(clothesMask), level);
		}
		
		Log.v(TAG, "Finished generate quadTree: "
				+ (System.currentTimeMillis() - inicio) + "ms");

		// COMPROBAR SI HAY CARAS
		if (finalList.isEmpty()) {
			finalList = addFaces();
		}

		// Añadimos las caras en el quadtree
		for (Circle c : finalList) {
			q.addCircle(c, quadLevel);
		}

		// GENERAR TODOS LOS CIRCULOS
		for (int i = 1; i < level; i++) {
			circleList = getCirclesForLevel(i);
			while (!circleList.isEmpty()) {
				// Escoger un circulo aleatorio de la lista
				Circle aux = circleList.remove((int) (Math.random() * circleList
						.size()));
				// Calcular maxima distancia; getMinDistance leaves the radius it tried last, which
				// collides, so it works on a copy.
				float radius = getMinDistance(new Circle(aux));
				if (radius > aux.radius) {
					aux.radius = radius;
				}
				maximizeCircle(aux);
				// añadir el circulo al quadtree para que nose pise
				if (aux.radius > minSize) {
					finalList.add(aux);
				}	
				// Inserted even when too small to keep, so later circles cannot overlap it.
				q.addCircle(aux, quadLevel);
				// Generar al lista para comprobar si toca lanzarlo al sig nivel

				circleList = getCirclesForLevel(i);
			}
			// Limpiamos la lista
			circleList.clear();
		}
		// getMinDistance, tryVariations and getCirclesForLevel need q, so call setQuadtree before
		// using them again.
		q = null;
		double fin = System.currentTimeMillis();
		Log.v(TAG, "Finished generate circles: " + (fin - inicio) + "ms");
	}


	/**
	 * Obtener el recuadro en el nivel actual
	 */
	public List<Circle> getCirclesForLevel(int actualLevel) {
		BuscadorCirculos bc = new BuscadorCirculos(actualLevel);
		bc.visit(q, 0);
		return bc.getElement();
	}

	/**
	 * Añadir una cara a la lista
	 */
	public void addFace(Point2d p) {
		listaCaras.add(p);
	}

	// ESTABLECER LA POS X E Y DE LOS CIRCULOS PARA QUE TODOS TENGAN LA MISMA ESCALA
	public void setWidthHeight(Point2d p) {
		float x;
		if (p.x > p.y) {
			x = p.x;
		} else {
			x = p.y;
		}
		maxW = p.x / x;
		maxH = p.y / x;

	}

	// METODO PARA AÑADIR TODAS LAS CARAS AL FINAL
	private List<Circle> addFaces() {
		List<Circle> auxList = new LinkedList<Circle>();
		for (Point2d p : listaCaras) {

			// The radius is the smaller of the free space around the face and half the gap to the
			// nearest other face, so two face circles cannot overlap.
			float a = getMinDistance(new Circle(p, minSize));
			float b = distOtherFaces(p);
			if (a < b) {
				auxList.add(new Circle(p.x, p.y, a));
			} else {
				auxList.add(new Circle(p.x, p.y, b));
			}
		}
		Log.v(TAG, "Added " + auxList.size() + " faces.");
		return auxList;
	}
	
	
	
	private float distOtherFaces(Point2d c){
		float distMaxima = maxCircleSize;
		for (Point2d p : listaCaras) {
				// Compared by identity: a distinct point with equal coordinates gives d = 0. With
				// a single face the result is maxCircleSize.
				if (c != p) {
					float d = (float) (Math.sqrt(distance2(new Circle(c.x,c.y,1), new Circle(p.x,p.y,1))) / 2.0);
					if ( distMaxima == 0.0f) {
						distMaxima = d;
					} else if (distMaxima > d) {
						distMaxima = d;
					}
				}
				
		}
		return distMaxima;
	}

	// Calcular la maxima distancia hasta el siguiente punto o obstaculo
	private float getMinDistance(Circle p) {

		float i = p.radius;
		while (i < maxCircleSize) {
			p.radius = i;
			if (q.collision(p)) {
				return i - minDist;
			}
			i = i + minDist;
		}
		return maxCircleSize;
	}

	// devolver la lista de circulos
	public List<Circle> getCircleList() {
		return finalList;
	}

	// calcular distancia
	private float distance2(Circle c1, Circle c2) {
		return (c2.pos.x - c1.pos.x) * (c2.pos.x - c1.pos.x)
				+ (c2.pos.y - c1.pos.y) * (c2.pos.y - c1.pos.y);
	}

	// calcular area de todos los circulos para poder calcular el ratio
	public double areaCirculos() {

		double area = 0;
		for (Circle circle : finalList) {
			area += Math.PI * circle.radius * circle.radius;

		}
		return area;
	}

	public void setQuadtree(Quadtree q) {
		this.q = q;
	}

	/**
	 * Every variation adds 0.0001 to the radius, so each accepted one grows the circle. The loop
	 * stops once all nine variations collide.
	 */
	public void maximizeCircle(Circle c) {
		boolean change = true;
		// Continuar probando posibles mejoras mientras haya cambios
		while (change) {
			change = false;
			// Probar variaciones al radio
			Circle best = tryVariations(c);
			// Si se ha conseguido mejorar el circulo, actualizar los datos y
			// probar otras mejoras
			if (best.radius != c.radius) {
				change = true;
				c.pos.x = best.pos.x;
				c.pos.y = best.pos.y;
				c.radius = best.radius;
			}
		}
	}

	/**
	 * Probar mejoras segun la delta varaiaciones mientras que no colisione
	 */
	private Circle tryVariations(Circle circle) {
		// CREAR INDICE VARIACIONES
		int[] deltaVariationIndice = new int[deltaVariations.length];
		for (int i = 0; i < deltaVariationIndice.length; i++) {
			deltaVariationIndice[i] = i;
		}
		deltaVariationIndice = shuffleDeltaVariationIndice(deltaVariationIndice);

		// RECORREMOS TODAS LAS VARIACIONES
		for (int i = 0; i < deltaVariations.length; i++) {
			Circle circle1 = new Circle(circle);
			int index = deltaVariationIndice[i];
			circle1.pos.x = UtilidadQuad.clamp(circle1.pos.x + deltaVariations[index].pos.x, 0,
					maxW);
			circle1.pos.y = UtilidadQuad.clamp(circle1.pos.y + deltaVariations[index].pos.y, 0,
					maxH);
			circle1.radius += deltaVariations[index].radius;

			if (!q.collision(circle1)) {
				return circle1;
			}
		}
		return circle;

	}

	/**
	 * Desordenar el indice para que no vayamos de menor a mayor en las
	 * variaciones
	 */
	private int[] shuffleDeltaVariationIndice(int[] deltaVariationIndice) {
		// Does length random swaps, which may leave some indices in place.
		int shuffleAmount = deltaVariationIndice.length;
		for (int i = 0; i < shuffleAmount; i++) {
			int randomIndex0 = (int) (Math.random() * deltaVariationIndice.length);
			int randomIndex1 = (int) (Math.random() * deltaVariationIndice.length);
			int tempVar = deltaVariationIndice[randomIndex0];
			deltaVariationIndice[randomIndex0] = deltaVariationIndice[randomIndex1];
			deltaVariationIndice[randomIndex1] = tempVar;
		}
		return deltaVariationIndice;
	}

	/**
	 * Each variation moves the centre by up to 0.006 on x and/or y and grows the radius by 0.0001.
	 * The first one grows the circle in place.
	 */
	Circle[] deltaVariations = { new Circle(new Point2d(0, 0), 0.0001f),
			new Circle(new Point2d(0.006f, 0.006f), 0.0001f),
			new Circle(new Point2d(0.006f, 0), 0.0001f),
			new Circle(new Point2d(0, 0.006f), 0.0001f),
			new Circle(new Point2d(-0.006f, 0), 0.0001f),
			new Circle(new Point2d(0, -0.006f), 0.0001f),
			new Circle(new Point2d(0.006f, -0.006f), 0.0001f),
			new Circle(new Point2d(-0.006f, 0.006f), 0.0001f),
			new Circle(new Point2d(-0.006f, -0.006f), 0.0001f) };

	public void setMinZoom(double scaleAux) {
		minZoom = scaleAux;

	}

	public double getMinZoom() {
		return minZoom;
	}

	public void setBitmapMatrix(Matrix matrix) {
		bitmapMatrix = matrix;
	}

	public Matrix getBitmapMatrix() {
		return bitmapMatrix;
	}

}
