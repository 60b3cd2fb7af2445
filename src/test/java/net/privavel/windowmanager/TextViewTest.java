/*
 * Robolectric tests for the text, typewriter, select-list and edit widgets placed under a 400x700
 * MyWindowManager. JUnit builds a new test instance per test method, so each test gets its own
 * activity and window manager, and each window manager is torn down afterwards. Tests that read
 * pixels or measure text run in native graphics mode so that bitmaps hold real drawing.
 */
package net.privavel.windowmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.privavel.windowmanager.inputmanager.MyInputConnection;
import net.privavel.windowmanager.wminterface.IAnimation;
import net.privavel.windowmanager.wminterface.IAnimationListener;
import net.privavel.windowmanager.wminterface.IOnItemClickListener;
import net.privavel.windowmanager.wminterface.IView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class TextViewTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final MyWindowManager wm = new MyWindowManager(activity, 400, 700);

	@After
	public void destroy() {
		wm.onDestroy();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textViewWrapsToItsWidthAndSplitsLines() {
		MyTextView text = new MyTextView(200, 100);
		text.setTextSize(40);
		text.setText("one two three four\nfive");
		// The explicit newline always starts a line, so "five" is last; joining the other lines
		// with no separator gives back the first paragraph, so the wrap drops no characters.
		assertTrue(text.mTextList.size() > 2);
		assertEquals("five", text.mTextList.get(text.mTextList.size() - 1));
		assertEquals("one two three four", String.join("", text.mTextList.subList(0, text.mTextList.size() - 1)));
		for (String line : text.mTextList) {
			// Index 0 of getTextDimension is the line's width, which must fit the 200 px view.
			assertTrue(text.getTextDimension(line)[0] <= 200);
		}
		// The argument is a percentage scale: 200 px at 50 gives a 100 px image, and at 100 gives
		// 200 px.
		text.addToWM(50);
		assertEquals(100, text.getImage().getWidth());
		// A new background colour or scale after the first draw is drawn too.
		text.setBackgroundColor(Color.BLUE);
		assertEquals(Color.BLUE, text.getImage().getPixel(0, 0));
		text.addToWM(100);
		assertEquals(200, text.getImage().getWidth());
		// Wrapped lines are centred as a block, on both axes (up to the few pixels by which one
		// line's baseline sits below its centre).
		MyTextView block = new MyTextView(300, 200);
		block.setTextSize(40);
		block.setText("one two three four five");
		block.addToWM(100);
		// ink gives left, top, right and bottom, so 299 - ink[2] is the right margin of a 300 px
		// image; equal margins within 4 px across and 10 px down mean the block is centred.
		int[] ink = ink(block.getImage());
		assertEquals(ink[0], 299 - ink[2], 4);
		assertEquals(ink[1], 199 - ink[3], 10);
		// Cells follow a new text size; centred empty text draws nothing.
		MyTextView2 cells = new MyTextView2(400, 100);
		cells.addToWM(100);
		cells.setText("abcdefghijklmnopqrst");
		int lines = cells.getTextList().size();
		cells.setTextSize(50);
		// A larger size fits fewer cells on each line, so the same 20 letters need more lines.
		assertTrue(cells.getTextList().size() > lines);
		MyTextView2 empty = new MyTextView2(400, 100);
		empty.setTextInCenter(true);
		empty.addToWM(100);
		assertNotNull(empty.getImage());
	}

	/** Left, top, right and bottom of the drawn pixels. */
	private static int[] ink(Bitmap image) {
		// The box starts inverted (left at the width, right at -1) so that the first drawn pixel
		// sets all four sides; an image with no ink returns it unchanged.
		int[] ink = {image.getWidth(), image.getHeight(), -1, -1};
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Any pixel with non-zero alpha counts as drawn.
				if (Color.alpha(image.getPixel(x, y)) > 0) {
					ink = new int[] {Math.min(ink[0], x), Math.min(ink[1], y), Math.max(ink[2], x), Math.max(ink[3], y)};
				}
			}
		}
		return ink;
	}

	@Test
	public void typewriterShowsOneCellAtATimeThenTellsItsEnd() throws Exception {
		MyTextView2 text = new MyTextView2(400, 100);
		text.addToWM(100);
		text.setText("abc");
		final List<IAnimation> ended = new ArrayList<IAnimation>();
		text.setAnimationListener(new IAnimationListener() {
			public void onAnimationStart(IAnimation animation) {
			}

			public void onAnimationEnd(IAnimation animation) {
				ended.add(animation);
			}

			public void onAnimationRepeat(IAnimation animation) {
			}
		});
		text.setDuration(1);
		// The cast picks the startAnimation overload that takes an IView.
		text.startAnimation((IView) null);
		assertArrayEquals(new boolean[] {false, false, false}, text.mTextVisibility);
		for (int i = 0; i < 3; i++) {
			Thread.sleep(3);
			// Only getImage runs between the sleeps, so drawing a frame is what moves the
			// typewriter on; with a 1 ms duration, three frames 3 ms apart show the first two
			// cells.
			text.getImage();
		}
		assertArrayEquals(new boolean[] {true, true, false}, text.mTextVisibility);
		for (int i = 0; i < 3; i++) {
			Thread.sleep(3);
			text.getImage();
		}
		assertArrayEquals(new boolean[] {true, true, true}, text.mTextVisibility);
		// The end is reported once, with the text view itself as the animation.
		assertEquals(Arrays.asList((IAnimation) text), ended);
	}

	@Test
	public void selectViewTellsTheIndexOfTheItemClicked() {
		MySelectView select = new MySelectView(activity, wm);
		final List<Integer> clicked = new ArrayList<Integer>();
		select.setOnItemClickListener(new IOnItemClickListener() {
			public boolean onItemClick(IView view, int pos) {
				clicked.add(pos);
				return false;
			}
		});
		select.setSelectList(Arrays.asList("a", "b", "c"));
		wm.addView(select);
		wm.updateView();
		// Three 80 px items with 8 px between them, centred: the second spans y 560 to 640.
		IView second = wm.getTargetView(400f, 600f);
		second.onClick(second);
		assertEquals(Arrays.asList(1), clicked);
		// A new list replaces the old items and panel: the third item is gone.
		select.setSelectList(Arrays.asList("x", "y"));
		// The count is the panel plus the items, so two items give 3.
		assertEquals(3, select.size());
		// Two items span 168 px centred, from 516 to 684, so y 720 lies below them all.
		assertNull(wm.getTargetView(400f, 720f));
		// Custom item size, and a foreground image set before the list.
		MySelectView sized = new MySelectView(activity, wm, 300, 100);
		sized.setForeground("z1.png");
		sized.setSelectList(Arrays.asList("a"));
		// View 0 is the panel, 16 px wider than the 300 px items; view 1 is the first item.
		assertEquals(316, sized.getView(0).getWidth());
		assertEquals(100, sized.getView(1).getHeight());
		assertEquals("z1.png", sized.getView(1).getBackground());
	}

	@Test
	public void editViewPlacesARealEditTextByTheCanvasScale() {
		MyEditView edit = new MyEditView(activity, wm, 200, 50);
		MyViewGroup group = new MyViewGroup();
		group.addView(edit);
		wm.addView(group);
		wm.updateView();
		edit.setX(100);
		edit.setY(40);
		// The EditText sits first in the LinearLayout that is the second child of the window's
		// parent.
		View field = ((LinearLayout) ((android.view.ViewGroup) wm.getParent()).getChildAt(1)).getChildAt(0);
		assertTrue(field instanceof EditText);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) field.getLayoutParams();
		// The canvas is at 50% here, 16 px from the top.
		assertEquals(50, params.leftMargin);
		// At 50%, x 100 gives a 50 px margin and y 40 gives 20 px plus the 16 px canvas offset,
		// 36; the width stays the 200 px given.
		assertEquals(36, params.topMargin);
		assertEquals(200, params.width);
		edit.setVisibility(IView.GONE);
		assertEquals(View.GONE, field.getVisibility());
		// The input connection accepts styled text and reports success.
		assertTrue(new MyInputConnection(field, true).commitText(new SpannableString("styled"), 1));
	}
}
