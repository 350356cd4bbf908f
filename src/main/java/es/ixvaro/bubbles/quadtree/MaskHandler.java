package es.ixvaro.bubbles.quadtree;

import android.graphics.Bitmap;

/**
 * Reads a mask bitmap and classifies regions of it as free, occupied or mixed.
 */
public class MaskHandler {

	private Bitmap mask;
	private int maxSize;

	public MaskHandler(Bitmap mask) {
		this.mask = mask;
		// Uses the longest side so unit coordinates map to a maxSize square covering the image;
		// the shorter side ends before 1.
		this.maxSize = mask.getWidth() > mask.getHeight() ? mask.getWidth()
				: mask.getHeight();
	}

	private boolean isOccupiedPixel(final int x, final int y) {
		int pixel = mask.getPixel(x, y);
		// Only the green channel decides; any nonzero green counts as occupied.
		int green = (pixel >> 8) & 0x000000FF;
		return green > 0;
	}

	/**
	 * Get the image width
	 * 
	 * @return
	 */
	public int getWidth() {
		return mask.getWidth();
	}

	/**
	 * Get the image height
	 * 
	 * @return
	 */
	public int getHeight() {
		return mask.getHeight();
	}

	/**
	 * Get the mask image
	 * 
	 * @return
	 */
	public Bitmap getImage() {
		return mask;
	}

	/**
	 * Return if an area between two points in the image is full, free or mixed
	 * 
	 * @param bounds
	 * @return
	 */
	public QuadtreeState getState(final Bounds bounds) {
		int numberOccupied = 0;
		int numberFree = 0;

		PixelBounds pixelBounds = convertToPixelBounds(bounds);

		// Returns at the first pixel that differs from those already seen, so mixed areas stop
		// early.
		for (int x = pixelBounds.minX; x < pixelBounds.maxX; x++) {
			for (int y = pixelBounds.minY; y < pixelBounds.maxY; y++) {
				boolean occupied = isOccupiedPixel(x, y);
				if (numberFree > 0 && occupied)
					return QuadtreeState.HALF_OCCUPIED;
				if (numberOccupied > 0 && !occupied)
					return QuadtreeState.HALF_OCCUPIED;
				if (occupied)
					numberOccupied++;
				else
					numberFree++;
			}
		}
		// An empty pixel range scans nothing and reports FREE.
		return numberOccupied > 0 ? QuadtreeState.OCCUPIED
				: QuadtreeState.FREE;
	}

	/**
	 * Convert between values in the range 0-1 to the pixel range in the image
	 * 
	 * @param bounds
	 * @return the pixels in the image between the supplied coords
	 */
	public PixelBounds convertToPixelBounds(Bounds bounds) {
		// Casts truncate, e.g. maxSize 800 and 0.5 give pixel 400.
		int minX = (int) (bounds.min.x * maxSize);
		int minY = (int) (bounds.min.y * maxSize);
		int maxX = (int) (bounds.max.x * maxSize);
		int maxY = (int) (bounds.max.y * maxSize);
		// A box starting past the image edge becomes empty; one ending past it is cut to width and
		// height, which getBounds treats as exclusive.
		if (minX > mask.getWidth() || minY > mask.getHeight()) {
			minX = 0;
			maxX = 0;
			minY = 0;
			maxY = 0;
		} else if (maxX > mask.getWidth() || maxY > mask.getHeight()) {
			if (maxX > mask.getWidth())
				maxX = mask.getWidth();
			if (maxY > mask.getHeight())
				maxY = mask.getHeight();
		}
		return new PixelBounds(minX, minY, maxX, maxY);
	}

	public void setMask(Bitmap mask) {
		this.mask = mask;
		this.maxSize = mask.getWidth() > mask.getHeight() ? mask.getWidth()
				: mask.getHeight();
	}

	public int getMaxSize() {
		return this.maxSize;
	}
}
