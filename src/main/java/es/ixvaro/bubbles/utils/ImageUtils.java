/*
 * Static helpers for images shown in ImageView widgets and for bitmaps loaded from files, the
 * camera or the gallery. The offset and factor methods read a view's image matrix, layout and
 * screen position to map between screen, view and bitmap coordinates. The distance methods and
 * drawPaintingList work on Circle points in those coordinates. transformMutableBitmap,
 * storeInBuffer and getFromBuffer share one memory-mapped file, temp.bmp in the cache directory,
 * whose raw pixels are read back as RGB_565, so getFromBuffer must get the size that storeInBuffer
 * wrote. The load methods decode in two passes or rescale so the result stays near a side or pixel
 * limit.
 */
package es.ixvaro.bubbles.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.ImageView;

import es.ixvaro.bubbles.model.BitmapFactoryOptions;
import es.ixvaro.bubbles.model.Circle;
import es.ixvaro.bubbles.model.Line;
import es.ixvaro.bubbles.model.PaintingList;
import es.ixvaro.bubbles.model.Point2d;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class ImageUtils {
	
	private static String TAG = "ImageUtils"; // For logging
	
	/**
	 * Longest side, in pixels, that decodeFile aims for; it is compared against the bounds read
	 * before the real decode.
	 */
	private static float IMAGE_MAX_SIZE = 2000.0f;
	
	/**
	 * Top-left of the drawn bitmap inside the view, taken from the translation part of the image
	 * matrix and truncated to int. With includeLayout, the top and left margin and padding are
	 * added as well. The layout params must then be MarginLayoutParams or the cast throws, and a
	 * null includeLayout throws on unboxing.
	 */
	public static Point2d getBitmapOffset(ImageView img, Boolean includeLayout) {
	    int[] values = new int[2];
	    float[] matrixValues = new float[9];

	    Matrix m = img.getImageMatrix();
	    m.getValues(matrixValues);

	    // values keeps the y translation first, so the point is built swapped back to (x, y).
	    values[0] = (int) matrixValues[Matrix.MTRANS_Y];
	    values[1] = (int) matrixValues[Matrix.MTRANS_X];

	    if (includeLayout) {
	        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) img.getLayoutParams();
	        int paddingTop = img.getPaddingTop();
	        int paddingLeft = img.getPaddingLeft();

	        values[0] += lp.topMargin + paddingTop;
	        values[1] += lp.leftMargin + paddingLeft;
	    }

	    return new Point2d(values[1],values[0]);
	}
	
	/**
	 * Position of the view's top-left corner on the whole screen, in pixels.
	 */
	public static Point2d getImageViewOffSet(ImageView img) {
		int[] location = new int[2] ;
		img.getLocationOnScreen(location);
		return new Point2d(location[0] , location[1]);
	}
	
	public static int getBottomOffset(Display currentDisplay, ImageView img) {
		Rect r = new Rect(); 
	    img.getDrawingRect(r);
	    int[] location = new int[2] ;
	    img.getLocationOnScreen(location);
	    // Space between the view's drawn bottom edge and the bottom of the display. For example,
	    // display height 1920, drawing-rect bottom 800 and view top at 200 give 920.
	    return currentDisplay.getHeight() - r.bottom - location[1] ;
	}
	    
	/**
	 * Ratio of display size to view size on each axis, e.g. a 1080x1920 display and a 540x960 view
	 * give (2, 2). A view with zero width or height, such as one not laid out yet, gives an
	 * infinite factor.
	 */
	public static Point2d calculateFactors(Activity act, ImageView im)
	{
		Log.v(TAG, "Init calculate factors");
	    Display currentDisplay = act.getWindowManager().getDefaultDisplay();
	    // Extraemos datos de la pantalla
	    int ndw = im.getWidth(); 
	    int ndh = im.getHeight();
	    float dw = currentDisplay.getWidth();
	    float dh = currentDisplay.getHeight();
	    Log.v(TAG, "DH: "+dh);
	    Log.v(TAG, "DW: "+dw);
	    Log.v(TAG, "NDH: "+ndh);
	    Log.v(TAG, "NDW: "+ndw);
	    float xfactor = dw / ndw;
	    float yfactor = dh / ndh;
	    Log.d(TAG,"xfactor: "+ xfactor + "yfactor:" + yfactor);
	    return new Point2d(xfactor, yfactor);
	}

	/**
	 * Bitmap size divided by the view's drawing rect, so multiplying a view coordinate by it gives
	 * a bitmap coordinate. A 2000-pixel-wide bitmap in a rect whose right edge is 1000 gives an x
	 * factor of 2. The drawable must be a BitmapDrawable or the cast throws.
	 */
	public static Point2d calculateFactors2(ImageView iv) {
		
		Rect r = new Rect(); 
		iv.getDrawingRect(r);
		
		BitmapDrawable bm = (BitmapDrawable) iv.getDrawable();
		Log.v(TAG,"right: "+r.right+"bottom: "+r.bottom);
		Log.v(TAG,"width: "+bm.getBitmap().getWidth()+"height: "+bm.getBitmap().getHeight());
		return new Point2d( (float) bm.getBitmap().getWidth() / r.right , (float) bm.getBitmap().getHeight() / r.bottom );
	}
	
	/**
	 * Euclidean distance between the centres of two circles; unlike the overloads below, it is an
	 * instance method.
	 */
	public float distance (Circle c1, Circle c2){
		return (float) Math.sqrt( ( c2.pos.x - c1.pos.x ) * ( c2.pos.x - c1.pos.x ) + ( c2.pos.y - c1.pos.y ) * ( c2.pos.y - c1.pos.y ) );
	}
	
	public static float distance (Circle c1, Point2d c2){
		return (float) Math.sqrt( ( c2.x - c1.pos.x ) * ( c2.x - c1.pos.x ) + ( c2.y - c1.pos.y ) * ( c2.y - c1.pos.y ) );
	}
	
	public static float distance (Point2d c1, Point2d c2){
		return (float) Math.sqrt( ( c2.x - c1.x ) * ( c2.x - c1.x ) + ( c2.y - c1.y ) * ( c2.y - c1.y ) );
	}	
	
	/**
	 * Draws each Line of the list in green as connected segments between its consecutive Circle
	 * points.
	 */
	public static void drawPaintingList(Canvas c, PaintingList paintingList) {
		Log.v(TAG, "Draw painting list");
		Paint p = new Paint();
		p.setColor(Color.GREEN);
		for (Line l: paintingList.getLineList()) {
			Circle lastP = null;
			for (Circle d: l.getPointList()) {
				// Stroke width is the current point's diameter, so each segment takes the width of
				// the point it ends at.
				p.setStrokeWidth( d.radius * 2);
				// A line's first point only seeds lastP, so no circle is drawn for it, and a line
				// with a single point draws nothing.
				if (lastP == null)
					lastP=d;
				else {
					c.drawLine(lastP.pos.x, lastP.pos.y,d.pos.x, d.pos.y, p);
					c.drawCircle(d.pos.x, d.pos.y, d.radius, p);
					lastP=d;
				}
			}
		}
	}
	
	/**
	 * Rebuilds the bitmap as a new RGB_565 bitmap by copying its pixels out through the mapped
	 * cache file and back. Returns null if the file can't be opened or mapped.
	 */
	public static Bitmap transformMutableBitmap (Application instance, Bitmap bitmap) {
		Bitmap bitmap1=null;
		File file = new File(instance.getCacheDir()+"/temp.bmp"); 
        RandomAccessFile ras;
		try {
			
			ras = new RandomAccessFile(file , "rw");
			//Get the buffer representing the file data 
	        int x = bitmap.getWidth();
	        int y = bitmap.getHeight();
	        
	        FileChannel ch = ras.getChannel(); 
	        // The mapping holds 2 bytes per pixel, the RGB_565 size, so 100x50 needs 10,000 bytes.
	        // copyPixelsToBuffer throws if the source needs more bytes than that.
	        MappedByteBuffer out = ch.map(FileChannel.MapMode.READ_WRITE, 0, x*y*2); // allocate bytebuffer depending on bitmap width and height.
	        bitmap.copyPixelsToBuffer(out); 
	        // The input is recycled here, so callers must not use the bitmap they passed in
	        // afterwards.
	        bitmap.recycle();
	        System.gc();
	        bitmap1 = Bitmap.createBitmap(x, y, Bitmap.Config.RGB_565);
	        ((Buffer) out).position(0);
	        // The write left the buffer's position at its end, so it is rewound just before this;
	        // copyPixelsFromBuffer reads from the current position.
	        bitmap1.copyPixelsFromBuffer(out);

			ch.close(); 
			ras.close();
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return bitmap1;
	}
	
	/**
	 * Decodes in two passes: the first reads only the bounds, and the second decodes with a
	 * power-of-two sample size chosen so the longest side lands near IMAGE_MAX_SIZE. Returns null
	 * on an IOException or when the stream can't be decoded.
	 */
	public static Bitmap decodeFile(File f){
	    try {
	        //Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        FileInputStream fis = new FileInputStream(f);
	        BitmapFactory.decodeStream(fis, null, o);
	        fis.close();

	        int scale = 1;
	        if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
	        	// The exponent is log base 0.5 of 2000 divided by the longest side, rounded to the
	        	// nearest integer. For 5000 px it is 1.32, giving scale 2 and a 2500 px result;
	        	// for 9000 px it is 2.17, giving scale 4 and 2250 px.
	        	scale = (int)Math.pow(2, Math.round(Math.log(IMAGE_MAX_SIZE / 
	               (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
	        }

	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
	        FileInputStream fis2 = new FileInputStream(f);
	        Bitmap b = BitmapFactory.decodeStream(fis2, null, o2);
	        fis2.close();

	        return b;
	    } catch (IOException e) {
	    }
	    return null;
	}
	
	
	/**
	 * Writes the bitmap's raw pixels into the mapped cache file for getFromBuffer to read back;
	 * the bitmap itself is not recycled.
	 */
	public static void storeInBuffer(Context context, Bitmap bitmap) {
        File file = new File(context.getCacheDir()+"/temp.bmp"); 
        RandomAccessFile ras;
		try {
			
			ras = new RandomAccessFile(file , "rw");
			//Get the buffer representing the file data 
	        int x = bitmap.getWidth();
	        int y = bitmap.getHeight();
	        
	        FileChannel ch = ras.getChannel(); 
	        MappedByteBuffer out = ch.map(FileChannel.MapMode.READ_WRITE, 0, x*y*2); // allocate bytebuffer depending on bitmap width and height.
	        try{
	        	bitmap.copyPixelsToBuffer(out);
	        } catch(Exception e) {
	        	 // If the pixels don't fit the 2-bytes-per-pixel mapping, an RGB_565 copy of the
	        	 // bitmap is written instead.
	        	 bitmap.copy(Bitmap.Config.RGB_565, true).copyPixelsToBuffer(out);
	        }
			ch.close(); 
			ras.close();
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Reads orSize.x by orSize.y pixels from the cache file as RGB_565 into a new bitmap. orSize
	 * must match what storeInBuffer wrote, or the rows come out misaligned. Returns null on file
	 * errors.
	 */
	public static Bitmap getFromBuffer(Context context, Point2d orSize) {

		Bitmap bitmap1 = null;
		File file = new File(context.getCacheDir()+"/temp.bmp"); 
        RandomAccessFile ras;
		try {
			
			ras = new RandomAccessFile(file , "rw");
	        int x = (int) orSize.x;
	        int y = (int) orSize.y;
	        
	        FileChannel ch = ras.getChannel(); 
	        // A READ_WRITE mapping extends a shorter file to the needed length, and "rw" creates a
	        // missing one, so an absent file yields all-zero pixels rather than an error.
	        MappedByteBuffer out = ch.map(FileChannel.MapMode.READ_WRITE, 0, x*y*2); // allocate bytebuffer depending on bitmap width and height.
	        bitmap1 = Bitmap.createBitmap(x, y, Bitmap.Config.RGB_565);
	        ((Buffer) out).position(0);
	        bitmap1.copyPixelsFromBuffer(out);

			ch.close(); 
			ras.close();
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return bitmap1;
	}
	
	
	
	/**
	 * Reserves a unique .jpg name in the .temp folder, then deletes the file, so the URI points to
	 * a path that does not exist yet.
	 */
	public static Uri createImageUriForPicture() throws Exception {
		File photo = createTemporaryFile("picture", ".jpg");
		photo.delete();
		return Uri.fromFile(photo);
	}
	
	private static File createTemporaryFile(String part, String ext) throws Exception
	{
	    File tempDir= Environment.getExternalStorageDirectory();
	    tempDir=new File(tempDir.getAbsolutePath()+"/.temp/");
	    if(!tempDir.exists())
	    {
	        // If the folder can't be created here, createTempFile below throws an IOException.
	        tempDir.mkdir();
	    }
	    return File.createTempFile(part, ext, tempDir);
	}
	
	/**
	 * Loads the full image at the URI, scales it to about imageMaxPixels, and returns a mutable
	 * RGB_565 copy.
	 */
	public static Bitmap loadBitmapFromCameraUriWithMaxPixels(Context context, Uri imageUri, int imageMaxPixels) throws IOException {
		context.getContentResolver().notifyChange(imageUri, null);
        ContentResolver cr = context.getContentResolver();
        
        Bitmap bmOriginal = MediaStore.Images.Media.getBitmap(cr, imageUri);
        
        bmOriginal = scaleBitmapToMaxPixels(bmOriginal, imageMaxPixels);
        
		return bmOriginal.copy(Bitmap.Config.RGB_565, true);
	}

	private static Bitmap scaleBitmapToMaxPixels(Bitmap bitmap,
			int imageMaxPixels) {
		float scale = calculateScaleForToNoExceedMaxPixels( bitmap, imageMaxPixels );
		
		// Both sides are divided by the scale; a scale of 1 keeps the size.
		return Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*(1/scale)), (int)(bitmap.getHeight()*(1/scale)), false);
	}

	/**
	 * Factor to divide both sides by so that width times height drops to imageMaxPixels with the
	 * aspect ratio kept, or 1 when it is already within the limit. For 4000x3000 and 3,000,000:
	 * ratio 1.333, target height sqrt(3e6/1.333) = 1500, scale 3000/1500 = 2, giving 2000x1500.
	 */
	private static float calculateScaleForToNoExceedMaxPixels(
			Bitmap bmOriginal, int imageMaxPixels) {
		float scale = 1;
        
        if ( (bmOriginal.getHeight() * bmOriginal.getWidth()) > imageMaxPixels) {
        	float x = bmOriginal.getWidth();
        	float y = bmOriginal.getHeight();
        	float relxy = (x/y);
        	float yprima = (float) Math.sqrt( imageMaxPixels / relxy );
        	scale = y / yprima;
        }
        return scale;
	}

	/**
	 * Reads the bounds first, then decodes with an integer factor rounded up from the exact scale,
	 * then rescales the decoded bitmap to the pixel limit. Throws IOException if the image can't
	 * be decoded.
	 */
	public static Bitmap loadImageFromGalleryWithUriAndMaxPixels(Context context,
			Uri selectedImage, int imageMaxPixels) throws IOException {

    	InputStream is = context.getContentResolver().openInputStream(selectedImage);
    	BufferedInputStream bis = new BufferedInputStream(is);
		// Only the outWidth and outHeight that this pass fills in are used.
		BitmapFactory.Options o = BitmapFactoryOptions.create();
		BitmapFactory.decodeStream(bis, null, o);		
		bis.close();
		float scale = 1;
		int iScale = 1;
        if ( (o.outHeight * o.outWidth) > imageMaxPixels) {
        	float x = o.outWidth;
        	float y = o.outHeight;
        	float relxy = (x/y);
        	float yprima = (float) Math.sqrt( imageMaxPixels / relxy );
        	scale = y / yprima;
        	// Rounded up, so an exact 2.3 becomes 3 and the integer factor is never below the
        	// exact one.
        	iScale = (int) Math.ceil(scale);
        }
        
    	is = context.getContentResolver().openInputStream(selectedImage);
    	bis = new BufferedInputStream(is);
    	Bitmap bmOriginal = BitmapFactory.decodeStream(bis, null, BitmapFactoryOptions.create(iScale));
        bis.close();
        if (bmOriginal == null)
        	throw new IOException("Can't decode " + selectedImage);
        
        // The scale is recomputed from the bitmap actually decoded, whose size depends on the
        // integer factor. If that bitmap is already under the limit, the result is below 1 and the
        // final step enlarges it.
        if (scale != 1) {
        	float x = bmOriginal.getWidth();
        	float y = bmOriginal.getHeight();
        	float relxy = (x/y);
        	float yprima = (float) Math.sqrt( imageMaxPixels / relxy );
	    	scale = y / yprima;
        }
        
        bmOriginal = Bitmap.createScaledBitmap(bmOriginal, (int)(bmOriginal.getWidth()*(1/scale)), (int)(bmOriginal.getHeight()*(1/scale)), false);
        return bmOriginal;
	}
}
