/*
 * Robolectric tests of MyWindowManager: how it fits its canvas to the window, routes touches to
 * the topmost visible view, turns a held touch into a long click, ignores disabled areas, draws by
 * z order with one view lifted on top, and sorts views. Each test builds its own window manager,
 * and the shared events list records which listener fired, in order.
 */
package net.privavel.windowmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.privavel.windowmanager.wminterface.IOnClickListener;
import net.privavel.windowmanager.wminterface.IOnLongClickListener;
import net.privavel.windowmanager.wminterface.IView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WindowManagerTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private MyWindowManager wm;
	private final List<String> events = new ArrayList<String>();

	@After
	public void destroy() {
		if (wm != null) {
			// Only tests that built a window manager have one to destroy.
			wm.onDestroy();
		}
	}

	/**
	 * Makes a 200x200 view whose listeners log "click" or "long" with its name; the long-click
	 * listener returns true.
	 */
	private MyView view(final String name, int x, int y, int z, MyViewGroup group) {
		MyView v = new MyView(200, 200);
		v.setOnClickListener(new IOnClickListener() {
			public boolean onClick(IView view) {
				events.add("click " + name);
				return false;
			}
		});
		v.setOnLongClickListener(new IOnLongClickListener() {
			public boolean onLongClick(IView view) {
				events.add("long " + name);
				return true;
			}
		});
		group.addView(v, x, y, z);
		return v;
	}

	/** A touch on the canvas point (x, y), sent to the window in its own pixels. */
	private void touch(int action, float x, float y) {
		View root = (View) wm.getParent();
		// The banner is 54 * 400 / 320 = 67 px, and touches are shifted by half of it, 33 px.
		// Canvas point (150, 150) at 50% with offset 16 becomes window point (75, 124).
		int adOffset = (int) (54.0 * 400 / 320) / 2;
		MotionEvent e = MotionEvent.obtain(0, 0, action, (float) (x * wm.getRatio() / 100 + wm.getOffsetX()),
				(float) (y * wm.getRatio() / 100 + wm.getOffsetY() + adOffset), 0);
		root.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void scalesTheCanvasAndSendsTouchesToTheTopmostView() {
		// 400x700 less the 67 px ad banner: 400/800 = 50%, 633/1200 = 52%; the smaller wins.
		wm = new MyWindowManager(activity, 400, 700);
		assertEquals(50.0, wm.getRatio(), 0);
		assertEquals(0, wm.getOffsetX());
		assertEquals(16, wm.getOffsetY());
		assertEquals(600, wm.getWinHeight());
		MyViewGroup group = new MyViewGroup();
		view("low", 0, 0, 1, group);
		view("high", 100, 100, 2, group);
		MyViewGroup hidden = new MyViewGroup();
		view("hidden", 100, 100, 3, hidden);
		hidden.setVisibility(IView.GONE);
		wm.addView(group);
		wm.addView(hidden);
		wm.updateView();
		// (150, 150) lies in both views, and the higher z wins; the z 3 view is skipped as its
		// group is gone. (50, 50) lies only in "low".
		touch(MotionEvent.ACTION_DOWN, 150, 150);
		touch(MotionEvent.ACTION_UP, 150, 150);
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		touch(MotionEvent.ACTION_UP, 50, 50);
		assertEquals(Arrays.asList("click high", "click low"), events);
	}

	@Test
	public void longPressIsALongClickAndDisabledAreasTakeNoTouch() throws Exception {
		wm = new MyWindowManager(activity, 400, 700);
		MyViewGroup group = new MyViewGroup();
		MyView v = view("v", 0, 0, 1, group);
		wm.addView(group);
		wm.updateView();
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		// Holding 1250 ms before release logs the long click and no click.
		Thread.sleep(1250);
		touch(MotionEvent.ACTION_UP, 50, 50);
		assertEquals(Arrays.asList("long v"), events);

		MyView area = new MyView(100, 100);
		group.addView(area, 0, 0, 0);
		// The disabled area lies under v, yet its region takes no touch, while points outside it
		// still reach v.
		wm.addDisableTouchArea(area);
		assertNull(wm.getTargetView(50f, 50f));
		assertSame(v, wm.getTargetView(150f, 150f));
		wm.removeDisableTouchArea(area);
		assertSame(v, wm.getTargetView(50f, 50f));
	}

	@Test
	@Config(shadows = DisplaySurface.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawsByZOrderWithTheOnTopViewLast() {
		wm = new MyWindowManager(activity, 400, 700);
		// Runs the main thread's queued work before the surface is swapped.
		shadowOf(Looper.getMainLooper()).idle();
		DisplaySurface.Holder display = DisplaySurface.of(wm);
		// Puts the bitmap-backed holder into the window's private field, so updateView draws where
		// the test can read pixels.
		ReflectionHelpers.setField(wm, "mSurfaceHolder", display);
		MyViewGroup group = new MyViewGroup();
		MyView red = view("red", 0, 0, 1, group);
		red.setBackgroundColor(Color.RED);
		view("blue", 100, 100, 2, group).setBackgroundColor(Color.BLUE);
		wm.addView(group);
		// Canvas point (150, 150), inside both views, becomes window pixel (75, 124) as in touch.
		int x = 150 / 2 + wm.getOffsetX();
		int y = 150 / 2 + wm.getOffsetY() + (int) (54.0 * 400 / 320) / 2;
		wm.updateView();
		assertEquals(Color.BLUE, display.snapshot().getPixel(x, y));
		wm.setOnTopView(red);
		wm.updateView();
		// Once red is the on-top view it is drawn last and covers blue, despite its lower z.
		assertEquals(Color.RED, display.snapshot().getPixel(x, y));
	}

	@Test
	public void sortOrdersByZThenYThenXThenLargerFirst() {
		MyView[] views = {new MyView(10, 10), new MyView(10, 10), new MyView(10, 10), new MyView(20, 10),
				new MyView(10, 10), new MyView(10, 20)};
		float[][] xyz = {{0, 0, 2}, {0, 5, 1}, {5, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}};
		for (int i = 0; i < views.length; i++) {
			views[i].setX(xyz[i][0]);
			views[i].setY(xyz[i][1]);
			views[i].setZ(xyz[i][2]);
		}
		List<IView> list = new ArrayList<IView>(Arrays.asList(views));
		list.sort(new Sort());
		// The z 2 view comes last. Among z 1, y orders before x, so (5, 0) precedes (0, 5); at the
		// same point, larger views come first, here the 20-wide one, then the 20-tall one, then
		// the 10x10.
		assertArrayEquals(new IView[] {views[3], views[5], views[4], views[2], views[1], views[0]}, list.toArray());
	}
}
