/*
 * Opens the settings view from the game screen and changes values through its rows. Rows are
 * tapped at x 390 and rowY(n); tapping (730, 50) closes the view. Row 0 holds the two timers, row
 * 1 the drag sensitivity and rows 2 and 3 the gem sets. Each change is checked in stored data, in
 * the row's text and in how the game behaves afterwards.
 */
package net.privavel.ezpuzzlegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;
import net.privavel.windowmanager.MyTextView;
import net.privavel.windowmanager.wminterface.IView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends GameHarness {

	private SelectGemViewGroup openSettings() {
		tap(button("settings.png"));
		// The tapped row belongs to the settings group, which is returned for reading its texts.
		IView row = at(390, rowY(0));
		assertTrue(row.getHolder() instanceof SelectGemViewGroup);
		return (SelectGemViewGroup) row.getHolder();
	}

	/**
	 * Collects the MyTextView texts in child order: the timers, shown as simulator / game, and
	 * then the sensitivity.
	 */
	private List<String> shownValues(SelectGemViewGroup settings) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < settings.size(); i++) {
			if (settings.getView(i) instanceof MyTextView) {
				texts.add(((MyTextView) settings.getView(i)).getText());
			}
		}
		return texts;
	}

	/** Taps a row, types the entries into its dialog and presses OK. */
	private void enter(int row, String... entries) {
		tap(390, rowY(row));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Assumes the dialog's view is a LinearLayout holding one EditText per entry, in order.
		LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
		for (int i = 0; i < entries.length; i++) {
			((EditText) fields.getChildAt(i)).setText(entries[i]);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// OK's handler is posted, so the looper is run before the stored value is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsButtonShowsStoredValuesAndCloseReturns() throws Exception {
		start();
		SelectGemViewGroup settings = openSettings();
		// The game group is GONE while the settings show and becomes VISIBLE again on close.
		assertEquals(IView.GONE, game.getVisibility());
		assertEquals(List.of("5 / 180", "50"), shownValues(settings));
		tap(730, 50);
		assertEquals(IView.GONE, settings.getVisibility());
		assertEquals(IView.VISIBLE, game.getVisibility());
		assertEquals("stop.png", at(70, 60).getBackground());
	}

	@Test
	public void timerRowStoresTimesAndKeepsAnEntryThatIsNoNumber() throws Exception {
		start();
		SelectGemViewGroup settings = openSettings();
		// The first field is the game timer and the second the simulator's. The simulator's entry
		// "x" is no number, so its stored 5 is kept.
		enter(0, "90", "x");
		assertEquals(90, Utils.loadData(activity, Utils.KIND_TIMER_SETTING));
		assertEquals(5, Utils.loadData(activity, Utils.KIND_TIMER_SETTING_SIMULATOR));
		assertEquals("5 / 90", shownValues(settings).get(0));
		tap(730, 50);
		assertEquals("Time : 90", label("Time"));
	}

	@Test
	public void sensitivityRowSetsTheDragThreshold() throws Exception {
		start();
		// A short drag to the right: at 50 it moves no gem; at 100 any offset counts, and the
		// lifted gem sits above the finger, so it swaps up and to the right.
		cell(1, 7).setKind(0);
		cell(2, 6).setKind(1);
		// A 20 px drag to the right of (1,7), with (2,6) holding kind 1.
		touch(MotionEvent.ACTION_DOWN, cellX(1), cellY(7));
		touch(MotionEvent.ACTION_MOVE, cellX(1) + 20, cellY(7));
		assertEquals(0, cell(1, 7).getKind());
		touch(MotionEvent.ACTION_UP, cellX(1) + 20, cellY(7));
		settle();
		// Resets both cells, so the second drag starts from the same board as the first.
		cell(1, 7).setKind(0);
		cell(2, 6).setKind(1);

		SelectGemViewGroup settings = openSettings();
		// Sensitivity 100 is stored and shown.
		enter(1, "100");
		assertEquals(100, Utils.loadData(activity, Utils.KIND_SENSITIVITY_SETTING));
		assertEquals("100", shownValues(settings).get(1));
		tap(730, 50);
		touch(MotionEvent.ACTION_DOWN, cellX(1), cellY(7));
		touch(MotionEvent.ACTION_MOVE, cellX(1) + 20, cellY(7));
		// The same drag now swaps (1,7) with (2,6), the cell up and to the right.
		assertEquals(1, cell(1, 7).getKind());
		assertEquals(0, cell(2, 6).getKind());
	}

	@Test
	public void gemSetRowChangesGemsAndIconsAndIsKept() throws Exception {
		start();
		openSettings();
		// Picking gem set row 2 closes the settings at once and stores gem kind 1; the gems then
		// use the a<kind+1>.png images.
		tap(390, rowY(2));
		assertEquals(IView.VISIBLE, game.getVisibility());
		assertEquals(1, Utils.loadData(activity, Utils.KIND_GEM_KIND));
		assertEquals("a" + (cell(0, 5).getKind() + 1) + ".png", cell(0, 5).getBackground());
		assertEquals("a1.png", iconOfKind0());

		// The activity is torn down and started afresh; the gems still use the a images, so the
		// set was read back from stored data.
		controller.pause().stop().destroy();
		start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		assertEquals("a" + (cell(3, 9).getKind() + 1) + ".png", cell(3, 9).getBackground());
	}

	/**
	 * Finds a view by its layout alone: 40 wide at (0, 373). Returns null when no view matches.
	 */
	private String iconOfKind0() {
		for (int i = 0; i < game.size(); i++) {
			IView v = game.getView(i);
			if (v.getWidth() == 40 && v.getX() == 0 && v.getY() == 373) {
				return v.getBackground();
			}
		}
		return null;
	}
}
