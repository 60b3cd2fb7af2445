/*
 * Splash screen that shows a logo centred on black and then moves on to MainActivity. With the
 * flag at its default of true, onCreate starts the music service, and the move waits for
 * musicServiceCallBack, which posts the start 1000 ms later. With the flag false, the start is
 * posted 1500 ms after onCreate instead. A static field holds the running instance from onCreate
 * until onDestroy for getInstance, and onDestroy removes a start that is still pending.
 */
package net.privavel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.privavel.ezpuzzlegame.MainActivity;
import net.privavel.ezpuzzlegame.R;
import net.privavel.mediamanager.MusicIntentService;

public class RedCatActivity extends MyActivity {

	private static final boolean DEBUG = false;
	private static final String TAG = "===RedCatActivity===";

	private boolean mIsStartMusicIntentService = true;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
	 */
	private static RedCatActivity mRedCatActivity;
	/**
	 * Posts the delayed start on the main looper; onDestroy removes a start still pending.
	 */
	private Handler mHandler = new Handler();
	private Runnable mStartActivity = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setClassName(RedCatActivity.this,
					MainActivity.class.getName());
			startActivity(intent);
			// Finishing the splash keeps back navigation from MainActivity from returning to it.
			RedCatActivity.this.finish();
		}
	};

	public static RedCatActivity getInstance() {
		return mRedCatActivity;
	}

	private LinearLayout getLogoView() {
		LinearLayout.LayoutParams fillLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		LinearLayout.LayoutParams logoLayoutParams;

		LinearLayout ll;

		// In landscape the logo is 3/5 of the window width, for example 768 px on a 1280x720
		// window, with wrapped height. In portrait it fills the parent.
		if (mWinWidth > mWinHeight) {
			logoLayoutParams = new LinearLayout.LayoutParams(mWinWidth * 3 / 5,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			logoLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
		}

		ll = new LinearLayout(this);
		ll.setBackgroundColor(Color.BLACK);
		ll.setLayoutParams(fillLayoutParams);
		ll.setGravity(Gravity.CENTER);

		ImageView iv = new ImageView(this);

		iv.setImageResource(R.drawable.logo);

		iv.setLayoutParams(logoLayoutParams);
		ll.addView(iv);

		return ll;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRedCatActivity = RedCatActivity.this;
		// Runs before getLogoView, which reads mWinWidth and mWinHeight to size the logo.
		getWinMetrics();
		setContentView(getLogoView());
		if (mIsStartMusicIntentService) {
			startMusicService();
		} else {
			mHandler.postDelayed(mStartActivity, 1500);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mStartActivity);
		mRedCatActivity = null;
	}

	private void startMusicService() {
		Intent intent = new Intent(this, MusicIntentService.class);
		startService(intent);
	}

	private void stopMusicService() {
		MusicIntentService aMusicService = MusicIntentService.getInstance();
		if (aMusicService != null) {
			aMusicService.stop();
			aMusicService.onDestroy();
		}
	}

	/**
	 * Can be called from another thread, so the delayed start is posted from the UI thread, with
	 * the Handler made on the main looper.
	 */
	public void doStartActivity() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				// Waits 1000 ms before switching, and onDestroy can still cancel the switch.
				mHandler.postDelayed(mStartActivity, 1000);
			}
		});
	}

	/**
	 * The step that leads to MainActivity when the music service was started.
	 */
	public void musicServiceCallBack() {
		this.doStartActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
