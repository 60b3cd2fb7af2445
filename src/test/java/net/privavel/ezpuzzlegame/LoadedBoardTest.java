/*
 * Starts MainActivity with a "data" extra, which loads a fixed board in place of a dealt one. The
 * tests check the loaded mode: undo and freeze buttons instead of stop and help, a 5-second clock,
 * a move that ends in STOP, undo back to the loaded board, freeze to hold matches, and go handing
 * the board and the drag path to the simulator.
 */
package net.privavel.ezpuzzlegame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A board handed in by the simulator app: "k,k,k,k,k;" for each column, rows 5 to 9. */
@RunWith(RobolectricTestRunner.class)
public class LoadedBoardTest extends GameHarness {
	/** Rows 5-9; a swap of the last row's 1 and the 0 to its right makes three 0s. */
	private static final int[][] ROWS = {
			{4, 5, 0, 1, 2, 3},
			{0, 1, 2, 3, 4, 5},
			{2, 3, 4, 5, 0, 1},
			{4, 5, 0, 1, 2, 3},
			{0, 0, 1, 0, 2, 3}};
	/**
	 * Each group is one column from row 5 to row 9; the first, 4,0,2,4,0, is column 0 of ROWS.
	 */
	private static final String DATA = "4,0,2,4,0;5,1,3,5,0;0,2,4,0,1;1,3,5,1,0;2,4,0,2,2;3,5,1,3,3;";

	@Before
	public void load() {
		// Runs before each test, so each test begins from ROWS.
		start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("data", DATA));
	}

	@Test
	public void moveEndsWithStopAndUndoRestoresTheBoard() {
		assertArrayEquals(ROWS, board());
		assertNotNull(button("undo.png"));
		assertNotNull(button("no_freeze.png"));
		assertNull(button("stop.png"));
		assertNull(button("help.png"));
		assertEquals("Time : 5", label("Time"));
		drag(new int[] {3, 9}, new int[] {2, 9});
		// On a loaded board a single move ends play: STOP shows and the cells take no touch.
		assertEquals("STOP", label("STOP"));
		assertNull(at(cellX(0), cellY(9)));
		settle();
		assertEquals("Score : 3", label("Score"));
		// Nothing falls in from above a loaded board: the emptied cells stay empty.
		assertEquals(99, cell(0, 5).getKind());
		assertEquals(4, cell(0, 9).getKind());

		// Undo restores the loaded rows and the score, removes STOP and makes the cells touchable
		// again.
		tap(button("undo.png"));
		assertArrayEquals(ROWS, board());
		assertNull(label("STOP"));
		assertEquals("Score : 0", label("Score"));
		assertNotNull(at(cellX(0), cellY(9)));
	}

	@Test
	public void freezeLetsMovesGoOnUnmatchedUntilUnfrozen() {
		// While frozen the swap happens, (2,9) becomes 0, but nothing clears and play goes on. A
		// second swap in column 5 brings row 6's 5 up to (5,5). Unfreezing clears the held three
		// 0s for a score of 3 and leaves (2,5) empty.
		tap(button("no_freeze.png"));
		assertNotNull(button("freeze.png"));
		drag(new int[] {3, 9}, new int[] {2, 9});
		settle();
		assertEquals(0, cell(2, 9).getKind());
		assertNull(label("STOP"));
		drag(new int[] {5, 5}, new int[] {5, 6});
		assertEquals(5, cell(5, 5).getKind());
		tap(button("freeze.png"));
		assertNotNull(button("no_freeze.png"));
		settle();
		assertEquals("Score : 3", label("Score"));
		assertEquals(99, cell(2, 5).getKind());
	}

	@Test
	public void goHandsOnTheBoardAndTheMovesPath() {
		PackageInfo simulator = new PackageInfo();
		simulator.packageName = "net.privavel.puzzlegamesimulator";
		shadowOf(activity.getPackageManager()).installPackage(simulator);
		// A drag through three cells: (3,9), (2,9), (2,8). The path counts rows from the top
		// visible row, so these become 3,4;2,4;2,3;.
		drag(new int[] {3, 9}, new int[] {2, 9}, new int[] {2, 8});
		tap(button("go.png"));
		Intent go = shadowOf(activity).getNextStartedActivity();
		// The board goes out as it was loaded, not as it stands after the move.
		assertEquals(DATA, go.getStringExtra("data"));
		assertEquals("3,4;2,4;2,3;", go.getStringExtra("path"));
		assertEquals(0, go.getIntExtra("kind", -1));
	}
}
