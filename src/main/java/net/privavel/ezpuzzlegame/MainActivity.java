package net.privavel.ezpuzzlegame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.privavel.AboutUs;
import net.privavel.MyActivity;
import net.privavel.mediamanager.SoundPlayer;
import net.privavel.windowmanager.MyWindowManager;
import net.privavel.windowmanager.wminterface.IOnCallBackListener;
import net.privavel.windowmanager.wminterface.IView;

/**
 * The game screen: GameViewGroup and, hidden until the Settings button, SelectGemViewGroup in one
 * MyWindowManager. A "data" extra loads a board ("k,k,k,k,k;" for each of the 6 columns) and a
 * "kind" extra chooses the gem set.
 */
public class MainActivity extends MyActivity {
	private static final boolean DEBUG = false;
	private static final String TAG = "===MainActivity===";
	/**
	 * The only menu item this activity adds.
	 */
	private static final int MENU_ABOUT = Menu.FIRST;
	private static final String MARKET_URL = "market://details?id=";

	private MyWindowManager mWM;
	private GameViewGroup mGameViewGroup;
	private SelectGemViewGroup mSelectGemViewGroup;
	private AboutUs mAboutUs;

	/** 100: the game's Settings button. */
	private IOnCallBackListener mGameListener = new IOnCallBackListener() {
		@Override
		public void onCallBack(Object obj) {
			// obj must be an Integer; any other code is ignored. The timer pauses before the board
			// is hidden.
			if ((Integer) obj == 100) {
				mGameViewGroup.onPauseTimer();
				showSettings(true);
			}
		}
	};

	/** 200: close; 300: the times row; 400: the sensitivity row; 1 to 5: a gem set's row. */
	private IOnCallBackListener mSelectGemListener = new IOnCallBackListener() {
		@Override
		public void onCallBack(Object obj) {
			int code = (Integer) obj;
			if (code == 200) {
				showSettings(false);
			} else if (code == 300) {
				// Both timer kinds share one dialog, and each needs a whole number of at least 1.
				showNumberDialog("Time", new int[] {Utils.KIND_TIMER_SETTING, Utils.KIND_TIMER_SETTING_SIMULATOR},
						new String[] {"Normal time", "Simulator time"}, 1, Integer.MAX_VALUE, new Runnable() {
							@Override
							public void run() {
								mGameViewGroup.setTimer();
							}
						});
			} else if (code == 400) {
				// The stored value is read back rather than the typed one, so a rejected entry
				// leaves the game on the old value.
				showNumberDialog("Sensitivity", new int[] {Utils.KIND_SENSITIVITY_SETTING},
						new String[] {"Sensitivity (0-100)"}, 0, 100, new Runnable() {
							@Override
							public void run() {
								mGameViewGroup.setSensitivity(
										(Integer) Utils.loadData(MainActivity.this, Utils.KIND_SENSITIVITY_SETTING));
							}
						});
			} else if (code >= 1 && code <= 5) {
				// Codes 1 to 5 pass straight through as the gem kind id.
				mGameViewGroup.setGemKindId(code);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the window manager is made, which is sized from mWinWidth and
		// mWinHeight.
		getWinMetrics();
		// The sounds GameViewGroup plays; SoundPlayer.getInstance alone would load none.
		new SoundPlayer(this, new int[] {R.raw.buble03, R.raw.click});
		mWM = new MyWindowManager(this, mWinWidth, mWinHeight);
		mGameViewGroup = new GameViewGroup(this, mWM);
		mGameViewGroup.setOnCallBackListener(mGameListener);
		mSelectGemViewGroup = new SelectGemViewGroup(this, mWM);
		mSelectGemViewGroup.setOnCallBackListener(mSelectGemListener);
		mSelectGemViewGroup.setVisibility(IView.GONE);
		mWM.addView(mGameViewGroup);
		mWM.addView(mSelectGemViewGroup);

		Intent intent = getIntent();
		// Each extra is applied only when present; the board is set before the gem kind.
		if (intent.hasExtra("data")) {
			mGameViewGroup.setData(intent.getStringExtra("data"));
		}
		if (intent.hasExtra("kind")) {
			// The 0 fallback applies only when the extra is there but is not an int.
			mGameViewGroup.setGemKindId(intent.getIntExtra("kind", 0));
		}
		mAboutUs = new AboutUs(this);
	}

	private void showSettings(boolean show) {
		// Exactly one of the two groups is visible at a time.
		mGameViewGroup.setVisibility(show ? IView.GONE : IView.VISIBLE);
		// Showing the settings re-reads the stored values.
		mSelectGemViewGroup.setVisibility(show ? IView.VISIBLE : IView.GONE);
	}

	/**
	 * One number field for each kind; OK stores each entry that is a whole number from min to max
	 * (an empty or other entry keeps the stored value), runs onSaved and shows the settings again.
	 */
	private void showNumberDialog(String title, final int[] kinds, String[] labels, final int min, final int max,
			final Runnable onSaved) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText[] edits = new EditText[kinds.length];
		for (int i = 0; i < kinds.length; i++) {
			edits[i] = new EditText(this);
			edits[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			// The hint shows the stored value, which is what an empty field keeps.
			edits[i].setHint(labels[i] + " : " + Utils.loadData(this, kinds[i]));
			layout.addView(edits[i]);
		}
		// Cancel saves nothing and does not run onSaved.
		new AlertDialog.Builder(this).setTitle(title).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each field is saved on its own, so one bad entry does not block the
						// others.
						for (int i = 0; i < kinds.length; i++) {
							saveNumber(edits[i].getText().toString(), kinds[i], min, max);
						}
						onSaved.run();
						// Making the group visible again has it re-read the values just stored.
						mSelectGemViewGroup.setVisibility(IView.VISIBLE);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void saveNumber(String text, int kind, int min, int max) {
		try {
			// Surrounding spaces are allowed. An in-range number is stored; anything outside min
			// to max, such as 101 for sensitivity, is dropped without notice.
			int value = Integer.parseInt(text.trim());
			if (value >= min && value <= max) {
				Utils.saveData(this, kind, value);
			}
		} catch (NumberFormatException e) {
			// Not a number: the stored value stays.
		}
	}

	/**
	 * Offers the store page of a package that is not installed.
	 */
	public void showGooglePlayDialog(final String pkgName) {
		new AlertDialog.Builder(this)
				.setMessage("Go needs the puzzle game simulator (" + pkgName + "). Open its store page?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The store page is addressed by the package name alone.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + pkgName)));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, "About");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ABOUT) {
			mAboutUs.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the activity pauses the game timer, as the Settings button does.
		mGameViewGroup.onPauseTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The window manager is torn down after the activity's own teardown.
		mWM.onDestroy();
	}
}
