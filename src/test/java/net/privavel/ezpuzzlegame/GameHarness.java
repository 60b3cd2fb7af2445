package net.privavel.ezpuzzlegame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import net.privavel.RedCatActivity;
import net.privavel.mediamanager.MusicIntentService;
import net.privavel.windowmanager.MyTextView;
import net.privavel.windowmanager.MyWindowManager;
import net.privavel.windowmanager.wminterface.IView;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android does (the splash, its music service, then MainActivity) and reaches
 * the game through its window manager: cells by their place on the 800x1200 canvas, touches as
 * window events on the activity's content.
 */
public abstract class GameHarness {
	protected ActivityController<RedCatActivity> splash;
	protected IntentServiceController<MusicIntentService> music;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected MyWindowManager wm;
	protected GameViewGroup game;
	private FrameLayout root;

	/** Launches the splash and its music service; returns the intent that opens the game. */
	protected Intent launch() throws InterruptedException {
		splash = Robolectric.buildActivity(RedCatActivity.class).setup();
		Intent service = shadowOf(splash.get()).getNextStartedService();
		music = Robolectric.buildIntentService(MusicIntentService.class, service).create();
		// IntentService hands the intent to its own worker thread, where the service loops.
		music.get().onStartCommand(service, 0, 1);
		Intent next = null;
		// Polls up to 100 times with 100 ms of looper time each, so up to 10 s, and returns null
		// if the game never opens.
		for (int i = 0; i < 100 && next == null; i++) {
			// A real sleep lets the service's worker thread advance before the main looper does.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(splash.get()).getNextStartedActivity();
		}
		return next;
	}

	/** Starts the game screen with the given intent, as the splash or another app opens it. */
	protected void start(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		root = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		wm = (MyWindowManager) root.getChildAt(0);
		// The test drives the render loop itself (frames); the surface it draws on shows nothing.
		ReflectionHelpers.setField(wm, "mSurfaceHolder", wm.getHolder());
		// One frame runs before any cell is looked up.
		frames(1);
		// The group holding the leftmost cell of the top visible row is the game group.
		game = (GameViewGroup) at(cellX(0), cellY(5)).getHolder();
	}

	protected void start() throws InterruptedException {
		start(launch());
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (music != null) {
			music.destroy();
		}
		if (splash != null) {
			splash.pause().stop().destroy();
		}
	}

	/** Runs the window manager's render loop for n frames. */
	protected void frames(int n) {
		for (int i = 0; i < n; i++) {
			wm.updateView();
		}
	}

	/** Enough frames for every fade, drop and refill of a move, cascades included. */
	protected void settle() {
		frames(600);
	}

	protected static float cellX(int x) {
		// Column centres are 133 apart: column 0 at 66, column 5 at 731.
		return 133 * x + 66;
	}

	protected static float cellY(int y) {
		// Rows are 133 apart: row 5, the top visible row, is at 611, and row 9 at 1143.
		return 133 * y - 54;
	}

	/** The canvas height of a settings row. */
	protected static float rowY(int row) {
		// Row 0 is at 180 and row 1 at 324.
		return 180 + 144 * row;
	}

	protected IView at(float x, float y) {
		return wm.getTargetView(x, y);
	}

	/** The cell at column x, row y (rows 0-4 are the buffer above the board). */
	protected GameViewGroup.MyViewEx cell(int x, int y) {
		for (int i = 0; i < game.size(); i++) {
			IView v = game.getView(i);
			// Cells are told apart from other views by their width of 123. The exact class check
			// leaves out subclasses.
			if (v.getClass() == GameViewGroup.MyViewEx.class && v.getWidth() == 123) {
				GameViewGroup.MyViewEx c = (GameViewGroup.MyViewEx) v;
				if (c.getXPosition() == x && c.getYPosition() == y) {
					return c;
				}
			}
		}
		// A missing cell fails the test instead of returning null.
		throw new AssertionError("no cell " + x + "," + y);
	}

	/** Kinds of the visible board, rows 5-9, as kinds[row - 5][column]. */
	protected int[][] board() {
		// Indexed by row, then column: 5 rows of 6.
		int[][] kinds = new int[5][6];
		for (int y = 0; y < 5; y++) {
			for (int x = 0; x < 6; x++) {
				kinds[y][x] = cell(x, y + 5).getKind();
			}
		}
		return kinds;
	}

	/** Sets rows first..first+rows.length-1 to the given kinds. */
	protected void setRows(int first, int[][] rows) {
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < 6; x++) {
				cell(x, first + y).setKind(rows[y][x]);
			}
		}
	}

	protected static void assertNoLineOfThree(int[][] kinds) {
		for (int y = 0; y < 5; y++) {
			for (int x = 0; x < 6; x++) {
				int k = kinds[y][x];
				// x > 3 and y > 2 skip checks that would run past the edge; || stops before the
				// out-of-range index.
				assertTrue("row line at " + x + "," + y, x > 3 || k != kinds[y][x + 1] || k != kinds[y][x + 2]);
				assertTrue("column line at " + x + "," + y, y > 2 || k != kinds[y + 1][x] || k != kinds[y + 2][x]);
			}
		}
	}

	/** A touch on the canvas point (x, y), sent to the window as Android sends it. */
	protected void touch(int action, float x, float y) {
		double ratio = wm.getRatio() / 100;
		// The canvas sits below half the banner height that the window manager keeps for the ad.
		int adOffset = (int) (54.0 * root.getWidth() / 320) / 2;
		long now = SystemClock.uptimeMillis();
		// Screen point = canvas point * ratio + offset. With a ratio of 90, canvas x 100 becomes
		// 90 plus offsetX.
		MotionEvent e = MotionEvent.obtain(now, now, action, (float) (x * ratio + wm.getOffsetX()),
				(float) (y * ratio + wm.getOffsetY() + adOffset), 0);
		root.dispatchTouchEvent(e);
		e.recycle();
	}

	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	protected void tap(IView v) {
		// The centre of the view, in canvas units.
		tap(v.getX() + v.getWidth() / 2f, v.getY() + v.getHeight() / 2f);
	}

	/** Drags the gem of the first cell through the others ({x, y} each) and lets it go. */
	protected void drag(int[]... path) {
		// A one-cell path presses and lets go on the same cell; an empty path throws.
		touch(MotionEvent.ACTION_DOWN, cellX(path[0][0]), cellY(path[0][1]));
		for (int i = 1; i < path.length; i++) {
			touch(MotionEvent.ACTION_MOVE, cellX(path[i][0]), cellY(path[i][1]));
		}
		int[] last = path[path.length - 1];
		touch(MotionEvent.ACTION_UP, cellX(last[0]), cellY(last[1]));
	}

	/** The game's button whose image is the given file, if it is shown. */
	protected IView button(String file) {
		for (int i = 0; i < game.size(); i++) {
			IView v = game.getView(i);
			// Buttons are picked out by their width of 120. A hidden one is skipped, so null also
			// means "not shown".
			if (file.equals(v.getBackground()) && v.getWidth() == 120 && v.getVisibility() == IView.VISIBLE) {
				return v;
			}
		}
		return null;
	}

	/** Texts of the game's labels that are shown. */
	protected List<String> labels() {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < game.size(); i++) {
			IView v = game.getView(i);
			if (v instanceof MyTextView && v.getVisibility() == IView.VISIBLE) {
				texts.add(((MyTextView) v).getText());
			}
		}
		return texts;
	}

	/** The label that lists the combos of one gem kind, beside that kind's icon. */
	protected String comboLabel(int kind) {
		for (int i = 0; i < game.size(); i++) {
			IView v = game.getView(i);
			// Kinds 0 to 2 sit at x 0 and kinds 3 to 5 at x 410, with rows 50 apart from 373. For
			// example, kind 4 is at (410, 423).
			if (v instanceof MyTextView && v.getX() == (kind < 3 ? 0 : 410) && v.getY() == 373 + 50 * (kind % 3)) {
				return ((MyTextView) v).getText();
			}
		}
		return null;
	}

	protected String label(String prefix) {
		MyTextView v = labelView(prefix);
		return v != null ? v.getText() : null;
	}

	protected MyTextView labelView(String prefix) {
		for (int i = 0; i < game.size(); i++) {
			IView v = game.getView(i);
			// The first shown label with that prefix wins.
			if (v instanceof MyTextView && v.getVisibility() == IView.VISIBLE && ((MyTextView) v).getText().startsWith(prefix)) {
				return (MyTextView) v;
			}
		}
		return null;
	}
}
