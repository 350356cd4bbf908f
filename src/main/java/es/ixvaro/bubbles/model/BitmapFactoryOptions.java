/*
 * Each call returns a new Options object, so a caller can change one without affecting another.
 * The bounds-only options reveal a picture's size without decoding any pixels.
 */
package es.ixvaro.bubbles.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding options: create() reads only the bounds, create(sampleSize) decodes sampled down in
 * RGB_565, the only format FaceDetector reads.
 */
public class BitmapFactoryOptions {

	public static BitmapFactory.Options create() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With this flag, decoding returns null and only fills outWidth and outHeight.
		options.inJustDecodeBounds = true;
		return options;
	}

	public static BitmapFactory.Options create(int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A value of 2 keeps every second pixel in each direction, so a 400x300 picture decodes to
		// 200x150; values below 1 act as 1.
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return options;
	}
}
