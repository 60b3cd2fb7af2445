/*
 * Drives the game screen under Robolectric through the GameHarness helpers. Most tests start the
 * activity, often lay down a board with plainBoard, make a drag, let the animations settle, and
 * then check labels, gem kinds, sounds played and the music player. media() records every
 * MediaPlayer as it is created, so music() can poll the newest one. The clock and music tests
 * sleep in real time, so they depend on timing.
 */
package net.privavel.ezpuzzlegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.media.SoundPool;
import android.view.Menu;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.privavel.mediamanager.SoundPlayer;
import net.privavel.windowmanager.wminterface.IView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends GameHarness {
	/**
	 * Package name of the simulator app. Tests either register a package with this name or expect
	 * a store link to it.
	 */
	private static final String SIMULATOR = "net.privavel.puzzlegamesimulator";
	/**
	 * Shadows of each MediaPlayer created during the test, in creation order. music() reads the
	 * last one.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	/**
	 * Most recently created MediaPlayer, kept so a test can check that the music loops.
	 */
	private MediaPlayer player;

	@Before
	public void media() {
		// Gives every data source a 60-second length and no prepare delay, so the player can be
		// prepared and started for any file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((created, shadow) -> {
			player = created;
			players.add(shadow);
		});
	}

	/** Board and buffer with no line of three, kind (x + 2y) % 6, then the given rows 8 and 9. */
	private void plainBoard(int[] row8, int[] row9) {
		// Rows 0-4 are the hidden buffer and rows 5-9 the visible board, as the visibility check
		// in fallingGemsCascadeAndTheBoardRefills shows.
		int[][] rows = new int[10][6];
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 6; x++) {
				// Each row shifts the pattern by 2, so neighbours in a row always differ. Each
				// column steps by 2 mod 6, so column 0 reads 0,2,4,0,2,... and no three in a line
				// ever match. Row 8, for example, is 4,5,0,1,2,3.
				rows[y][x] = (x + 2 * y) % 6;
			}
		}
		// A null row8 keeps the pattern row; row 9 is always taken from the argument.
		rows[8] = row8 != null ? row8 : rows[8];
		rows[9] = row9;
		setRows(0, rows);
	}

	private ShadowSoundPool sounds() {
		// Reads SoundPlayer's private SoundPool by reflection, so tests can ask which raw
		// resources were played.
		return shadowOf((SoundPool) ReflectionHelpers.getField(SoundPlayer.getInstance(activity), "mSoundPool"));
	}

	/** Waits for the music service's player to be in that state. */
	private boolean music(ShadowMediaPlayer.State state) throws InterruptedException {
		// Up to 100 polls 20 ms apart, about 2 s in all. Returns false if no player was created or
		// the last one never reached the state.
		for (int i = 0; i < 100; i++) {
			if (!players.isEmpty() && players.get(players.size() - 1).getState() == state) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** A swap that makes no line, which starts the clock and the music. */
	private void firstSwap() throws InterruptedException {
		// Row 8 is 4,5,0,1,2,3 and row 7 is 2,3,4,5,0,1. Swapping the first two gems of 0..5 gives
		// 1,0,2,3,4,5, which lines up with nothing, yet the swap still starts the clock and the
		// music.
		plainBoard(null, new int[] {0, 1, 2, 3, 4, 5});
		drag(new int[] {0, 9}, new int[] {1, 9});
		assertTrue(music(ShadowMediaPlayer.State.STARTED));
	}

	private boolean clockRuns() throws InterruptedException {
		String before = label("Time");
		// 1.3 s is longer than a one-second tick, so a running clock shows a different time
		// afterwards.
		Thread.sleep(1300);
		return !before.equals(label("Time"));
	}

	@Test
	public void gameScreenShowsBoardButtonsAndLabels() throws Exception {
		start();
		assertNoLineOfThree(board());
		for (int y = 5; y < 10; y++) {
			for (int x = 0; x < 6; x++) {
				assertNotNull(cell(x, y).getImage());
			}
		}
		// The buttons sit across the top at x = 70 + 165i: 70, 235, 400, 565 and 730. A normal
		// game has no undo button; a loaded board has one.
		String[] buttons = {"stop.png", "reset.png", "settings.png", "go.png", "help.png"};
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(buttons[i], at(70 + 165 * i, 60).getBackground());
		}
		assertNull(button("undo.png"));
		assertEquals(Arrays.asList("High Score : 0", "High Combo : 0", "Time : 180", "Score : 0", "Combo : 0 (0)"),
				labels().subList(0, 5));
	}

	@Test
	public void moveClearsLineScoresDropsAndRefills() throws Exception {
		start();
		// Swapping (3,9) and (2,9) turns row 9 into 0,0,0,1,2,3, a line of three 0s. Column 3 then
		// reads 5,1,1 in rows 7-9, so nothing else matches, and the score is 3.
		plainBoard(null, new int[] {0, 0, 1, 0, 2, 3});
		drag(new int[] {3, 9}, new int[] {2, 9});
		assertTrue(sounds().wasResourcePlayed(R.raw.click));
		assertTrue(music(ShadowMediaPlayer.State.STARTED));
		assertTrue(player.isLooping());
		// Three frames into the fade, the cleared gem is already partly transparent.
		frames(3);
		assertTrue(cell(0, 9).getHolder().getAlpha() < 100);
		// A tick of the clock, started by the swap, during the fade leaves the board blocked.
		Thread.sleep(1100);
		// at() returns null while the board takes no touch.
		assertNull(at(cellX(0), cellY(9)));
		settle();
		assertTrue(sounds().wasResourcePlayed(R.raw.buble03));
		assertEquals("Score : 3", label("Score"));
		assertEquals("Combo : 1 (1)", label("Combo"));
		assertEquals("3x  ", comboLabel(0));
		// The gems above fell one row and the buffer's gem came in at the top.
		assertEquals(4, cell(0, 9).getKind());
		assertEquals(2, cell(0, 5).getKind());
		assertEquals(1, cell(3, 9).getKind());
		assertNoLineOfThree(board());
		assertNotNull(at(cellX(0), cellY(9)));
		assertEquals("High Score : 3", label("High Score"));
		// The best score and combo are also stored, not just shown.
		assertEquals(3, Utils.loadData(activity, Utils.KIND_HIGH_SCORE));
		assertEquals(1, Utils.loadData(activity, Utils.KIND_HIGH_COMBO));
	}

	@Test
	@Config(qualifiers = "w400dp-h720dp-port-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void moveAndGemSetsAtFullSizeKeepEveryGemAndLabelDrawn() throws Exception {
		start();
		// At 400dp xhdpi the window manager reports a ratio of 100, which is the full size this
		// test needs.
		assertEquals(100, wm.getRatio(), 0);
		Bitmap drawn = labelView("Score").getImage();
		// A copy is kept because the view's own bitmap may be replaced or freed. The last line
		// asserts that the label was redrawn.
		Bitmap score = drawn.copy(drawn.getConfig(), false);
		plainBoard(null, new int[] {0, 0, 1, 0, 2, 3});
		drag(new int[] {3, 9}, new int[] {2, 9});
		settle();
		// Gem sets a, b, then a again from the settings rows: the combo icons read cached gems.
		for (int row : new int[] {2, 3, 2}) {
			tap(button("settings.png"));
			tap(390, rowY(row));
		}
		assertEquals("a" + (cell(0, 9).getKind() + 1) + ".png", cell(0, 9).getBackground());
		// The image manager frees the bitmaps handed to it on its own thread.
		Thread.sleep(500);
		frames(1);
		// Every visible view with a background must still hold a live bitmap after the set
		// changes.
		for (int i = 0; i < game.size(); i++) {
			IView v = game.getView(i);
			if (v.getVisibility() == IView.VISIBLE && v.getBackground() != null) {
				assertFalse(v.getBackground(), v.getImage().isRecycled());
			}
		}
		assertEquals("Score : 3", label("Score"));
		assertFalse(score.sameAs(labelView("Score").getImage()));
	}

	@Test
	public void lShapeCountsAsOneComboOfItsSize() throws Exception {
		start();
		int[] row8 = {4, 5, 0, 1, 2, 3};
		// Cell (2,7) is set to 0 and row 8 already has 0 at x=2. The swap then makes three 0s
		// across row 9 and three down column 2, sharing (2,9). Five gems clear as one combo, for a
		// score of 5.
		plainBoard(row8, new int[] {0, 0, 1, 0, 2, 3});
		cell(2, 7).setKind(0);
		drag(new int[] {3, 9}, new int[] {2, 9});
		settle();
		assertEquals("Score : 5", label("Score"));
		assertEquals("Combo : 1 (1)", label("Combo"));
		assertEquals("5x  ", comboLabel(0));
		assertNoLineOfThree(board());
	}

	@Test
	public void fallingGemsCascadeAndTheBoardRefills() throws Exception {
		start();
		// The swap clears 0,0,0 at x 0-2 of row 9. Row 8's 4,5,5 drop onto those cells beside the
		// 5 at x=3, so 5,5,5 forms a second line of three. That gives a score of 6 and a combo of
		// 2, from kinds 0 and 5.
		plainBoard(new int[] {4, 5, 5, 1, 2, 3}, new int[] {0, 0, 5, 0, 4, 3});
		drag(new int[] {3, 9}, new int[] {2, 9});
		settle();
		assertEquals("Score : 6", label("Score"));
		assertEquals("Combo : 2 (2)", label("Combo"));
		assertEquals("3x  ", comboLabel(0));
		assertEquals("3x  ", comboLabel(5));
		assertEquals(Arrays.asList(4, 3, 4, 1, 4, 3), Arrays.asList(cell(0, 9).getKind(), cell(1, 9).getKind(),
				cell(2, 9).getKind(), cell(3, 9).getKind(), cell(4, 9).getKind(), cell(5, 9).getKind()));
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 6; x++) {
				assertTrue(cell(x, y).getKind() < 6);
				// Kinds below 6 mean every cell was refilled; 99 marks an empty cell in
				// LoadedBoardTest. The buffer rows stay hidden.
				assertEquals(y < 5 ? IView.INVISIBLE : IView.VISIBLE, cell(x, y).getVisibility());
			}
		}
	}

	@Test
	public void clockCountsDownToTimesUpAndBlocksTheBoard() throws Exception {
		// Saved before start so the game reads a one-second clock.
		Utils.saveData(RuntimeEnvironment.getApplication(), Utils.KIND_TIMER_SETTING, 1);
		start();
		assertEquals("Time : 1", label("Time"));
		firstSwap();
		// Long enough for the first swap's clock to count from 1 to 0.
		Thread.sleep(2600);
		assertEquals("Time : 0", label("Time"));
		assertEquals("TIME'S UP", label("TIME'S UP"));
		assertNull(at(cellX(0), cellY(9)));
	}

	@Test
	public void stopPausesClockAndMusicResetDealsNewBoard() throws Exception {
		start();
		firstSwap();
		assertTrue(clockRuns());
		tap(button("stop.png"));
		// Stop halts both the music and the clock; reset then deals a new line-free board and
		// restores the starting labels.
		assertTrue(music(ShadowMediaPlayer.State.STOPPED));
		assertFalse(clockRuns());
		int[][] before = board();
		tap(button("reset.png"));
		assertFalse(Arrays.deepEquals(before, board()));
		assertNoLineOfThree(board());
		assertEquals("Time : 180", label("Time"));
		assertEquals("Score : 0", label("Score"));
		assertEquals("Combo : 0 (0)", label("Combo"));
	}

	@Test
	public void pauseStopsClockAndMusicUntilResumed() throws Exception {
		start();
		firstSwap();
		// Pauses the activity through its controller. onResumeTimer is then called directly to
		// restart the clock and music.
		controller.pause();
		assertTrue(music(ShadowMediaPlayer.State.STOPPED));
		assertFalse(clockRuns());
		game.onResumeTimer();
		assertTrue(music(ShadowMediaPlayer.State.STARTED));
		assertTrue(clockRuns());
	}

	@Test
	public void helpPausesAndOpensTheNews() throws Exception {
		start();
		firstSwap();
		// Help pauses the game and starts NewsActivity, which is built and shown here from the
		// captured intent.
		tap(button("help.png"));
		assertFalse(clockRuns());
		Intent news = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
		NewsActivity screen = Robolectric.buildActivity(NewsActivity.class, news).setup().get();
		// The news text is a TextView inside the ScrollView that is the content view's first
		// child.
		TextView text = (TextView) ((android.widget.ScrollView) ((android.view.ViewGroup) screen
				.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertTrue(text.getText().toString().contains("How to play"));
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void goWithoutSimulatorOffersItsStorePage() throws Exception {
		start();
		// No simulator package is registered here, so go shows a dialog. Its positive button opens
		// the store page while the game stays open.
		tap(button("go.png"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + SIMULATOR, store.getDataString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void goStartsTheSimulatorWithTheGemKind() throws Exception {
		// Registering the package makes go start the simulator directly, with gem kind 0 and no
		// board data, and finish the game.
		PackageInfo simulator = new PackageInfo();
		simulator.packageName = SIMULATOR;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(simulator);
		start();
		tap(button("go.png"));
		Intent go = shadowOf(activity).getNextStartedActivity();
		assertEquals(SIMULATOR + ".MainActivity", go.getComponent().getClassName());
		assertEquals(0, go.getIntExtra("kind", -1));
		assertFalse(go.hasExtra("data"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutShowsTheCreditsAndOpensAgainAfterCancel() throws Exception {
		start();
		// The Menu.FIRST item opens the about dialog. After a cancel, the same dialog instance is
		// shown again.
		shadowOf(activity).clickMenuItem(Menu.FIRST);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(activity.getString(R.string.app_name), ((TextView) about.findViewById(R.id.app)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.mail)).getText().toString().startsWith("Email : "));
		about.cancel();
		assertFalse(about.isShowing());
		shadowOf(activity).clickMenuItem(Menu.FIRST);
		assertTrue(about.isShowing());
	}
}
