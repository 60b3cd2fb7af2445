/*
 * Robolectric tests of small helpers: stored settings in Utils, the touch filter in AdViewLayout,
 * and the window, status-bar and memory figures of Application and Debuger. Each test builds what
 * it needs from the Robolectric application or a fresh activity, and only the first depends on the
 * store starting empty.
 */
package net.privavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.privavel.ezpuzzlegame.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void utilsKeepsEachKindAndGivesDefaultsForAnEmptyStore() {
		// On an empty store, kinds 0 to 5 give numbers, kind 6 gives the screenshot path and kind
		// 7 gives null, while a kind past these, such as 99, gives 0.
		assertEquals(Arrays.asList(0, 0, 0, 180, 5, 50, Application.getScreenShotPath(), null, 0),
				Arrays.asList(Utils.loadData(context, 0), Utils.loadData(context, 1), Utils.loadData(context, 2),
						Utils.loadData(context, 3), Utils.loadData(context, 4), Utils.loadData(context, 5),
						Utils.loadData(context, 6), Utils.loadData(context, 7), Utils.loadData(context, 99)));
		// values[kind] is written as that kind, so one loop stores kinds 0 to 7 and the next reads
		// each one back, numbers as Integer and paths as String.
		Object[] values = {10, 11, 2, 90, 7, 80, "/shots/", "news"};
		for (int kind = 0; kind < values.length; kind++) {
			Utils.saveData(context, kind, values[kind]);
		}
		for (int kind = 0; kind < values.length; kind++) {
			assertEquals(values[kind], Utils.loadData(context, kind));
		}
	}

	@Test
	public void adLayoutLetsOneClickThroughEveryTwentySeconds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdViewLayout layout = new AdViewLayout(activity);
		final List<Integer> seen = new ArrayList<Integer>();
		View child = new View(activity) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				seen.add(event.getAction());
				return true;
			}
		};
		layout.addView(child);
		// Both layouts give the child the full 100x100 box, so the point (50, 50) falls on it.
		layout.layout(0, 0, 100, 100);
		child.layout(0, 0, 100, 100);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN,
				MotionEvent.ACTION_UP}) {
			// Every event has time 0, making two taps with no gap between them; the child gets
			// only the first tap and the second press.
			layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, 50, 0));
		}
		assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN), seen);
	}

	@Test
	public void windowMetricsAndMemoryFigures() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Application application = (Application) activity.getApplication();
		application.getWinMetrics(activity);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, application.getWinWidth());
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, application.getWinHeight());
		assertTrue(application.getStatusBarHeight() > 0);
		assertTrue(Debuger.getFreeMemory() > 0);
		assertTrue(Debuger.getAvailMemory(activity) >= 0);
	}
}
