/*
 * Checks the image layer: LruImageCache's hard and soft tiers, ImageManager's asset reading and
 * keyed storage, ImageUtil's bitmap helpers, and how MyCanvas centres a foreground or composites
 * it over a background. One manager is made per test and released with onDestroy after it.
 */
package net.privavel.imagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import net.privavel.windowmanager.MyCanvas;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final ImageManager images = new ImageManager(activity, 400, 600, 800, 1200);

	@After
	public void destroy() {
		images.onDestroy();
	}

	@Test
	public void cacheKeepsRecentImagesHardAndEvictedOnesSoft() {
		// 1000 x 1000 ARGB_8888 bitmaps take 4,000,000 bytes each.
		LruImageCache cache = new LruImageCache(activity, 0);
		// 4 MB each: the third pushes the first out of the 10 MB hard cache.
		Bitmap first = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
		cache.put("first", first);
		cache.put("second", Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
		cache.put("third", Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
		// first is still found after eviction. The local variable keeps it strongly reachable, so
		// its soft reference cannot be cleared. clearCache then empties both tiers.
		assertTrue(cache.containsKey("first"));
		assertSame(first, cache.get("first"));
		cache.clearCache();
		assertNull(cache.get("first"));
		assertNull(cache.get("third"));
	}

	@Test
	public void managerReadsAssetsAndKeysImagesWithoutDots() {
		Bitmap gem = images.readImageFromAsset("z1.png");
		assertEquals(123, gem.getWidth());
		images.put("z1.png", gem);
		// An image put under "z1.png" is found under "z1png", because keys are stored with the
		// dots taken out.
		assertSame(gem, images.get("z1png"));
		// A second read returns the cached bitmap, not a new decode.
		assertSame(gem, images.readImageFromAsset("z1.png"));
		assertTrue(images.contains("z1.png"));
		images.remove("z1.png");
		assertNull(images.get("z1.png"));
		assertFalse(images.contains("z1.png"));
		Bitmap other = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		images.putScaledImage("z1.png40x40", other);
		// A second put under the same scaled key is ignored; the first bitmap stays.
		images.putScaledImage("z1.png40x40", gem);
		assertSame(other, images.getScaledImage("z1.png40x40"));
		// A missing asset gives null rather than an exception.
		assertNull(images.readImageFromAsset("missing.png"));
	}

	@Test
	public void scaleMakesANewBitmapOnlyForANewSize() {
		Bitmap bitmap = ImageUtil.createBitmap(100, 50, ImageManager.RGB_565);
		assertEquals(Bitmap.Config.RGB_565, bitmap.getConfig());
		// Asking for the bitmap's own size returns the same object.
		assertSame(bitmap, ImageUtil.scaleBitmap(bitmap, 100, 50));
		Bitmap scaled = ImageUtil.scaleBitmap(bitmap, 40, 20);
		assertNotSame(bitmap, scaled);
		assertEquals(40, scaled.getWidth());
		assertEquals(20, scaled.getHeight());
		// Arguments go red, green, blue and alpha last, so 0x10, 0x20, 0x30, 0xFF packs to
		// 0xFF102030.
		assertEquals(0xFF102030, ImageUtil.getARGB(0x10, 0x20, 0x30, 0xFF));
	}

	@Test
	public void canvasCentresASmallerForegroundOrCompositesIt() {
		MyCanvas canvas = new MyCanvas(400, 200, 50, ImageManager.ARGB_8888);
		canvas.setImage("z1.png");
		// 200x100 at 50%: the 123 px gem sits (200 - 123) / 2 from the left.
		assertEquals(123, canvas.getImage().getWidth());
		// (200 - 123) / 2 = 38.5, which integer division truncates to 38.
		assertEquals(38, canvas.getOffsetX());
		// Once a background is set, the image is the full 200 x 100 composite, and the offset
		// drops to 0.
		canvas.setBackground(Color.RED);
		Bitmap composite = canvas.getImage();
		assertEquals(200, composite.getWidth());
		assertEquals(100, composite.getHeight());
		assertEquals(0, canvas.getOffsetX());
		// An unreadable file leaves the foreground empty; the composite is still drawn.
		canvas.setImage("missing.png");
		assertEquals(200, canvas.getImage().getWidth());
		// A background image with a smaller foreground: the composite holds the centring.
		MyCanvas layered = new MyCanvas(400, 200, 50, ImageManager.ARGB_8888);
		// A background image plus a smaller foreground also yields one full-size composite with no
		// offset.
		layered.setBackground("bg.jpg");
		layered.setImage("z1.png");
		assertEquals(200, layered.getImage().getWidth());
		assertEquals(0, layered.getOffsetX());
	}
}
