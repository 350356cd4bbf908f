/*
 * Robolectric tests for the packing of bubbles around clothes. A bitmap mask, whose green pixels
 * are the clothes, is read by MaskHandler over boxes given in units of the mask's longer side.
 * Quadtree is built from that mask to a depth limit, answers whether a circle collides with
 * occupied cells and takes added circles as occupied area. BuscadorCirculos turns the free cells
 * at one depth into inscribed circles. UtilidadQuad holds the circle and box tests, and Model
 * packs one circle per head given in pixels.
 */
package es.ixvaro.bubbles;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import es.ixvaro.bubbles.model.Circle;
import es.ixvaro.bubbles.model.Model;
import es.ixvaro.bubbles.model.Point2d;
import es.ixvaro.bubbles.quadtree.Bounds;
import es.ixvaro.bubbles.quadtree.BuscadorCirculos;
import es.ixvaro.bubbles.quadtree.MaskHandler;
import es.ixvaro.bubbles.quadtree.Quadtree;
import es.ixvaro.bubbles.quadtree.QuadtreeState;
import es.ixvaro.bubbles.quadtree.UtilidadQuad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules that the packing of the bubbles rests on. */
@RunWith(RobolectricTestRunner.class)
public class PackingTest {

	/** A clear mask with the clothes painted green from x = paintedFrom on. */
	static Bitmap mask(int width, int height, int paintedFrom) {
		Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint green = new Paint();
		green.setColor(Color.GREEN);
		// The rectangle spans columns paintedFrom to width - 1, so paintedFrom equal to width
		// paints nothing and gives an all-free mask.
		new Canvas(mask).drawRect(paintedFrom, 0, width, height, green);
		return mask;
	}

	static Bounds box(float minX, float minY, float maxX, float maxY) {
		return new Bounds(new Point2d(minX, minY), new Point2d(maxX, maxY));
	}

	@Test
	public void maskReadsFreeOccupiedAndMixedAreas() {
		MaskHandler mask = new MaskHandler(mask(100, 50, 50));
		// The longer side is 100, so 0 to 0.25 covers pixels 0 to 25, all left of the paint at 50.
		assertEquals(QuadtreeState.FREE, mask.getState(box(0, 0, 0.25f, 0.25f)));
		assertEquals(QuadtreeState.OCCUPIED, mask.getState(box(0.5f, 0, 0.75f, 0.25f)));
		// From 0.25 to 0.75 spans pixels 25 to 75 and crosses the painted edge at 50.
		assertEquals(QuadtreeState.HALF_OCCUPIED, mask.getState(box(0.25f, 0, 0.75f, 0.25f)));
		// Boxes are in units of the longer side: one reaching below the mask is cut at its edge,
		// one starting below it holds no pixel.
		assertEquals(QuadtreeState.OCCUPIED, mask.getState(box(0.5f, 0.25f, 0.75f, 1)));
		assertEquals(QuadtreeState.FREE, mask.getState(box(0.5f, 0.75f, 1, 1)));
	}

	@Test
	public void quadtreeBuildsFromTheMaskAndFindsFreeCells() {
		Quadtree tree = new Quadtree();
		tree.build(new MaskHandler(mask(100, 100, 50)), 7);
		// All four quadrants of a half-painted square are uniform, so the root's first child is a
		// leaf with no children.
		assertNull(tree.nodes[0].nodes[0]);
		// Radius 0.2 reaches x = 0.45, short of the paint at 0.5; radius 0.3 reaches 0.55 and hits
		// it.
		assertFalse(tree.collision(new Circle(0.25f, 0.5f, 0.2f)));
		assertTrue(tree.collision(new Circle(0.25f, 0.5f, 0.3f)));

		BuscadorCirculos finder = new BuscadorCirculos(1);
		finder.visit(tree, 0);
		List<Circle> free = finder.getElement();
		// At level 1 the two left quadrants are free; each is 0.5 wide, so its circle has centre x
		// 0.25 and radius 0.25.
		assertEquals(2, free.size());
		for (Circle c : free) {
			assertEquals(0.25f, c.pos.x, 0);
			assertEquals(0.25f, c.radius, 0);
		}
		finder = new BuscadorCirculos(2);
		finder.visit(tree, 0);
		// The free quadrants stop at level 1, so no free cell exists at level 2.
		assertTrue(finder.getElement().isEmpty());

		// At the depth limit a mixed area counts as occupied.
		Quadtree shallow = new Quadtree();
		// Only column 99 is painted, so the root is mixed; with depth 0 it is never split, and
		// even a tiny circle far from the paint collides.
		shallow.build(new MaskHandler(mask(100, 100, 99)), 0);
		assertTrue(shallow.collision(new Circle(0.25f, 0.25f, 0.01f)));
	}

	@Test
	public void addedCirclesOccupyTheirArea() {
		Quadtree tree = new Quadtree();
		// Nothing is painted, so the whole tree is free before the circle is added.
		tree.build(new MaskHandler(mask(100, 100, 100)), 7);
		assertFalse(tree.collision(new Circle(0.5f, 0.5f, 0.4f)));
		tree.addCircle(new Circle(0.5f, 0.5f, 0.25f), 8);
		// This circle reaches down to y = 0.7, inside the added circle's edge at 0.75.
		assertTrue(tree.collision(new Circle(0.5f, 0.8f, 0.1f)));
		assertTrue(tree.collision(new Circle(0.5f, 0.5f, 0.01f)));
		// This circle reaches down to y = 0.8, just past that edge at 0.75.
		assertFalse(tree.collision(new Circle(0.5f, 0.9f, 0.1f)));
		assertFalse(tree.collision(new Circle(0.1f, 0.1f, 0.1f)));

		// A circle over part of a cell that the mask made occupied leaves the rest of it occupied.
		Quadtree painted = new Quadtree();
		painted.build(new MaskHandler(mask(100, 100, 50)), 7);
		painted.addCircle(new Circle(0.5f, 0.5f, 0.1f), 8);
		// The point (0.9, 0.1) is in the painted half and far from the added circle, so it must
		// stay occupied.
		assertTrue(painted.collision(new Circle(0.9f, 0.1f, 0.05f)));
	}

	@Test
	public void circleAndBoxTests() {
		Circle c = new Circle(0.5f, 0.5f, 0.25f);
		// The box corner (0.625, 0.625) lies about 0.177 from the centre, inside the 0.25 radius.
		assertTrue(UtilidadQuad.collision(c, box(0.625f, 0.625f, 1, 1)));
		// The box starts at x = 0.75 and only touches the circle at one point, at distance exactly
		// 0.25, which does not count as a collision.
		assertFalse(UtilidadQuad.collision(c, box(0.75f, 0, 1, 1)));
		assertTrue(UtilidadQuad.collision(c, box(0, 0, 1, 1)));
		// The farthest corner (0.625, 0.625) is about 0.177 from the centre, so the whole box lies
		// within the circle.
		assertTrue(UtilidadQuad.boundsInCircle(box(0.5f, 0.5f, 0.625f, 0.625f), c));
		assertTrue(UtilidadQuad.boundsInCircle(box(0.375f, 0.375f, 0.5f, 0.5f), c));
		// The corner (0.75, 0.75) is about 0.354 from the centre, beyond the radius.
		assertFalse(UtilidadQuad.boundsInCircle(box(0.5f, 0.5f, 0.75f, 0.75f), c));
	}

	/**
	 * Heads are flat pairs of pixel x and y; the circles come back from the model after
	 * crearRejilla.
	 */
	static List<Circle> pack(Bitmap mask, float... heads) {
		Model model = new Model();
		model.setClothesMask(mask);
		for (int i = 0; i < heads.length; i += 2)
			model.addHead(new Point2d(heads[i], heads[i + 1]));
		model.crearRejilla();
		return model.getCircleList();
	}

	@Test
	public void headsAreNormalisedByTheLongerSideAndGetTheRoomAroundThem() {
		// In a 200 by 100 mask the pixel head (100, 50) is divided by 200 to give (0.5, 0.25).
		Circle alone = pack(mask(200, 100, 200), 100, 50).get(0);
		assertEquals(0.5f, alone.pos.x, 0);
		assertEquals(0.25f, alone.pos.y, 0);
		assertEquals(0.45f, alone.radius, 0);

		// The heads land at x 0.25 and 0.75, 0.5 apart, so each gets radius 0.25 and the two
		// touch. The tolerance allows for float rounding.
		List<Circle> two = pack(mask(200, 100, 200), 50, 50, 150, 50);
		assertEquals(0.25f, two.get(0).pos.x, 0);
		assertEquals(0.25f, two.get(0).radius, 1e-6);
		assertEquals(0.25f, two.get(1).radius, 1e-6);

		// The paint starts at x = 120 / 200 = 0.6, which is 0.1 from the head, so the radius must
		// stay just under 0.1.
		Circle nearClothes = pack(mask(200, 100, 120), 100, 50).get(0);
		assertEquals(0.1f, nearClothes.radius, 0.01f);
		assertTrue(nearClothes.radius < 0.1f);
	}

	@Test
	public void aBubbleFillsAFreeCellWithoutReachingTheClothes() {
		// Painted all over but for the cell from 0.25 to 0.5 on each side.
		Bitmap painted = mask(200, 200, 0);
		// A default Paint draws opaque black over pixels 50 to 100, which is 0.25 to 0.5 in both
		// directions; the test expects the mask to read that square as free.
		new Canvas(painted).drawRect(50, 50, 100, 100, new Paint());
		List<Circle> circles = pack(painted);
		assertEquals(0.375f, circles.get(0).pos.x, 0);
		// The free cell is 0.25 wide, so its bubble has centre 0.375 and radius 0.125.
		assertEquals(0.125f, circles.get(0).radius, 0);
		Quadtree clothes = new Quadtree();
		// The check tree is built from the same mask, so a bubble that reached the clothes would
		// collide with it.
		clothes.build(new MaskHandler(painted), 7);
		for (Circle c : circles)
			assertFalse(c.toString(), clothes.collision(c));
	}
}
