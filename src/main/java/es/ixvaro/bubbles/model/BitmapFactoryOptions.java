package es.ixvaro.bubbles.model;

import android.graphics.BitmapFactory;

/**
 * Decoding options: create() reads only the bounds, create(sampleSize) decodes sampled down.
 */
public class BitmapFactoryOptions {

	public static BitmapFactory.Options create() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		return options;
	}

	public static BitmapFactory.Options create(int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return options;
	}
}
