/*
 * Runs animations against a MyWindowManager, driving its render loop by hand through frames(). The
 * manager's move, fade and drop must reach their end states. A group move must end at its target,
 * and a circling animation must keep its radius until it is stopped. A scale animation runs by
 * itself and restores the image. listener records each ended animation in order and counts down
 * end at the first one.
 */
package net.privavel.windowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import net.privavel.animationmanager.AnimationManager;
import net.privavel.windowmanager.wminterface.IAnimation;
import net.privavel.windowmanager.wminterface.IAnimationListener;
import net.privavel.windowmanager.wminterface.IView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final MyWindowManager wm = new MyWindowManager(activity, 400, 700);
	private final List<IAnimation> ended = new ArrayList<IAnimation>();
	/**
	 * Counted down on the first end; the scale test waits on it instead of on frames.
	 */
	private final CountDownLatch end = new CountDownLatch(1);
	private final IAnimationListener listener = new IAnimationListener() {
		public void onAnimationStart(IAnimation animation) {
		}

		public void onAnimationEnd(IAnimation animation) {
			ended.add(animation);
			end.countDown();
		}

		public void onAnimationRepeat(IAnimation animation) {
		}
	};

	{
		// Sets the window manager's surface holder field by reflection before any frame is
		// rendered by hand.
		ReflectionHelpers.setField(wm, "mSurfaceHolder", wm.getHolder());
	}

	@After
	public void destroy() {
		wm.onDestroy();
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			wm.updateView();
		}
	}

	@Test
	public void managerAnimationsReachTheirEndStatesInTheRenderLoop() {
		AnimationManager manager = AnimationManager.getInstance();
		MyView moved = new MyView(10, 10);
		moved.setX(10);
		manager.move(moved, 150, listener, 100, 50);
		MyView faded = new MyView(10, 10);
		manager.fadeOutAnimation(faded, 150, listener);
		MyViewGroup dropped = new MyViewGroup();
		manager.drop(dropped, 9.8f, listener, 0, 266);
		// After 5 frames every animation is part way. After 40 more, each has ended once at its
		// target: (100, 50), alpha 0 and invisible, and y 266.
		frames(5);
		assertTrue(moved.getX() > 10 && moved.getX() < 100);
		assertTrue(faded.getHolder().getAlpha() < 100);
		assertTrue(dropped.getY() > 0);
		frames(40);
		assertEquals(3, ended.size());
		assertEquals(100, moved.getX(), 0);
		assertEquals(50, moved.getY(), 0);
		assertEquals(0, faded.getHolder().getAlpha(), 0);
		assertEquals(IView.INVISIBLE, faded.getHolder().getVisibility());
		assertEquals(266, dropped.getY(), 0);
		for (IAnimation a : ended) {
			assertFalse(a.isRunning());
		}
	}

	@Test
	public void groupMoveEndsAtItsTargetAndCirclingKeepsItsRadius() throws Exception {
		MyViewGroup group = new MyViewGroup();
		// Away from the start point, beyond the target: the move still starts at its start.
		group.setX(100);
		group.setY(100);
		MoveVGAnimation move = new MoveVGAnimation(0, 0, 30, 60, wm);
		move.setDuration(150);
		move.setAnimationListener(listener);
		move.startAnimation(group);
		MyView v = new MyView(10, 10);
		v.setX(-60);
		v.setY(80);
		// The view starts at (-60, 80), 100 from the centre (0, 0), and circles until stopped.
		// Only the move ends during the loop.
		CirclingAnimation circling = new CirclingAnimation(0, 0, 0, wm);
		circling.setAnimationListener(listener);
		circling.startAnimation(v);
		// Each frame follows a short sleep, so some time passes between frames.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(2);
			frames(1);
		}
		assertEquals(30, group.getX(), 0);
		assertEquals(60, group.getY(), 0);
		assertEquals(1, ended.size());
		assertTrue(v.getY() != 80);
		assertEquals(100, Math.hypot(v.getX(), v.getY()), 0.5);
		// At most 20 steps of 0.02 rad: the view went on from where it was.
		assertTrue(Math.hypot(v.getX() + 60, v.getY() - 80) < 45);
		circling.stopAnimation();
		// Stopping the circling reports its end, second after the move.
		assertEquals(circling, ended.get(1));
	}

	@Test
	public void scaleRunsOnItsOwnThreadAndRestoresTheImage() throws Exception {
		MyView v = new MyView(100, 100);
		v.setBackgroundColor(Color.RED);
		v.addToWM(100);
		// Scales from 100 to 150 in both directions, on its own thread: the test only sleeps and
		// polls the image width, rendering no frames.
		ScaleAnimation scale = new ScaleAnimation(100, 150, 100, 150);
		scale.setDuration(500);
		scale.setAnimationListener(listener);
		scale.startAnimation(v);
		assertTrue(scale.isRunning());
		boolean grew = false;
		for (int i = 0; i < 50 && !grew; i++) {
			Thread.sleep(20);
			grew = v.getImage().getWidth() > 100;
		}
		assertTrue(grew);
		assertTrue(end.await(5, TimeUnit.SECONDS));
		assertEquals(100, v.getImage().getWidth());
		// A second run takes its full length again; a start on another view meanwhile is
		// ignored, and the first view is restored at the end.
		MyView other = new MyView(100, 100);
		other.setBackgroundColor(Color.BLUE);
		other.addToWM(100);
		// Restarts on v, then tries other 200 ms in. The run keeps going and ends once, so two
		// ends in all, and both views are back at width 100.
		scale.startAnimation(v);
		Thread.sleep(200);
		scale.startAnimation(other);
		assertTrue(scale.isRunning());
		for (int i = 0; i < 250 && ended.size() < 2; i++) {
			Thread.sleep(20);
		}
		assertEquals(2, ended.size());
		assertEquals(100, v.getImage().getWidth());
		assertEquals(100, other.getImage().getWidth());
	}
}
