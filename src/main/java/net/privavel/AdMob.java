/*
 * Wraps a banner ad view behind the IAdView interface, keeping the host activity, a parent layout
 * and a layout kind. startADS, fadeOutADS and an internal load step post show, hide and loaded
 * messages to a Handler with fixed delays. Each of these first removes any pending message of the
 * same kind, so repeated calls restart the delay instead of queueing duplicates. cleanADS cancels
 * pending show messages, destroys the ad view and drops the activity and layout references, so it
 * belongs at the end of the host's life.
 */
package net.privavel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import net.privavel.windowmanager.wminterface.IAdView;
import net.privavel.windowmanager.wminterface.IOnCallBackListener;

public class AdMob implements IAdView {
	private static final boolean DEBUG = false;
	private static final String TAG = "===AdMob===";

	public static final int BIG_LAYOUT = 0;
	public static final int SMALL_LAYOUT = 1;

	private String mSerialNum1 = "YTE1MjJkODMwMzZhYjJl";
	private String mSerialNum2 = "YTE1MjgwNjc3NzgwYTE0";
	private Activity mActivity;
	private AdView mAdView = null;
	private AdViewLayout mAdViewLayout;
	private IOnCallBackListener mListener;
	/**
	 * One of the conditions getAdMobViewHeight checks before it reports a nonzero height.
	 */
	private boolean mAdViewLoadSuccessed = false;
	private int mKind = BIG_LAYOUT;
	private int mGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

	private ViewGroup mLayout;

	public static final int MSG_SHOW_ADS = 0;
	public static final int MSG_HIDE_ADS = 1;
	public static final int MSG_LOADED_AD_SUCCESSED = 2;
	/**
	 * All three delays are in milliseconds: 3000 ms is three seconds and 1000 ms is one second.
	 */
	private static final int DELAY_SECOND = 3000;
	private static final int DELAY_TO_HIDE_SECOND = 3000;
	private static final int DELAY_LOADED_AD_SUCCESSED = 1000;
	private Handler mADSHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	public AdMob(Activity ac, ViewGroup layout, int kind) {
		mActivity = ac;

		mLayout = layout;
		mKind = kind;

		mAdViewLayout = new AdViewLayout(mActivity);
	}

	@Override
	public void setOnCallBack(IOnCallBackListener listener) {
		mListener = listener;
	}

	@SuppressLint("NewApi")
	private String decode(String key) {
	
		String dd;
		// Base64-decodes the key with the platform default charset, then turns each literal
		// two-character backslash-n into a real newline.
		dd = new String(Base64.decode(key, Base64.DEFAULT)).replace("\\n", "\n");
		return dd;
	}

	AdListener mAdListener = new AdListener() {

		@Override
		public void onAdLoaded() {
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
		}

		@Override
		public void onAdOpened() {
		}

		@Override
		public void onAdClosed() {
		}

		@Override
		public void onAdLeftApplication() {
		}
	};

	@Override
	@SuppressWarnings("deprecation")
	public int getAdMobViewHeight() {
		// Returns 0 unless the view exists, the loaded flag is set, it has a positive measured
		// height and it is VISIBLE. A GONE or unmeasured view therefore gives 0 rather than a
		// stale height.
		int ad_height = 0;

		if (mAdView != null && mAdViewLoadSuccessed && mAdView.getHeight() > 0
				&& mAdView.getVisibility() == View.VISIBLE) {
			Log.v("xxx", "mAdView.getHeight()=" + mAdView.getHeight());
			ad_height = mAdView.getHeight();
		}
		return ad_height;
	}

	private String getSerialNum() {
		// Calendar.MONTH counts from 0, so +1 gives 1 to 12: February (2) is even and picks
		// mSerialNum1, January (1) is odd and picks mSerialNum2.
		int mNowMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		String Banner;
		Banner = (mNowMonth % 2 == 0) ? mSerialNum1 : mSerialNum2;

		return Banner;
	}

	@Override
	public void setGravity(int gravity) {
		mGravity = gravity;
	}

	private void fadeOutAnimation(final View view, long duration) {
		if (view != null) {
			// Fades alpha from 1 to 0.1 over the duration. The view is marked INVISIBLE at once,
			// and the end callback switches it to GONE so it stops taking layout space.
			AlphaAnimation aa = new AlphaAnimation(1, 0.1f);
			aa.setDuration(duration);
			view.startAnimation(aa);
			view.setVisibility(View.INVISIBLE);

			aa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
		}
	}

	@Override
	public int getVisibility() {
		return mAdView.getVisibility();
	}

	@Override
	public void setVisibility(int mode) {
		if (mAdView != null)
			mAdView.setVisibility(mode);
	}

	@Override
	public void startADS() {
		// Removing first keeps at most one show message queued; a call 2 s after another pushes
		// the show out to 3 s after the later call.
		mADSHandler.removeMessages(MSG_SHOW_ADS);
		mADSHandler.sendEmptyMessageDelayed(MSG_SHOW_ADS, DELAY_SECOND);
	}

	@Override
	public void fadeOutADS() {
		mADSHandler.removeMessages(MSG_HIDE_ADS);
		mADSHandler.sendEmptyMessageDelayed(MSG_HIDE_ADS, DELAY_TO_HIDE_SECOND);
	}

	private void AdViewLoadSuccessedDelay() {
		// Same replace-then-post pattern, with the 1000 ms delay.
		mADSHandler.removeMessages(MSG_LOADED_AD_SUCCESSED);
		mADSHandler.sendEmptyMessageDelayed(MSG_LOADED_AD_SUCCESSED,
				DELAY_LOADED_AD_SUCCESSED);
	}

	@Override
	public void stopADS() {
		// Cancels only pending show messages; hide and loaded messages stay queued.
		if (mADSHandler != null)
			mADSHandler.removeMessages(MSG_SHOW_ADS);
	}

	@Override
	public void cleanADS() {
		stopADS();
		if (mAdView != null) {
			mAdView.destroy();
			// Nulling after destroy makes the null checks in setVisibility and getAdMobViewHeight
			// skip the destroyed view.
			mAdView = null;
		}
		mActivity = null;
		mLayout = null;
	}
}
