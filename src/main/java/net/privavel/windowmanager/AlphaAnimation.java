/*
 * Fades a view group's alpha, on a 0 to 100 scale, from a start value to an end value in equal
 * steps, one per window manager update. setDuration must run first to fix the step. startAnimation
 * sets the start alpha and shows the group, and each updateView adds the step until the target is
 * reached or passed. stopAnimation then snaps to the target, hides the group at 0 and ends through
 * onAnimationEnd.
 */
package net.privavel.windowmanager;

import net.privavel.windowmanager.wminterface.IView;
import net.privavel.windowmanager.wminterface.IViewGroup;

public class AlphaAnimation extends Animation {
	
	/** 兼用レイヤー. */
	private IViewGroup mViewGroup;
	
	/** アルファ値の変化量. */
	private int mCount = 0;

	/** 更新ごとのアルファ増減値. */
	private float mDelta;
	
	/** アルファの開始値. */
	private int mFrom;

	/** アルファの終了値. */
	private int mTo;
	
	/** 終了時の表示状態. */
	private int mVisibility;

	/**
	 * コンストラクタ<br>
	 * @param from 開始アルファ値
	 * @param to 終了アルファ値
	 * @param wm ウィンドウマネージャ
	 */
	public AlphaAnimation(int from, int to, MyWindowManager wm) {
		super(wm);
		// Both ends are clamped to 0..100, so from 120 and to -5 become 100 and 0.
		if (from > 100) {
			from = 100;
		}
		if (from < 0) {
			from = 0;
		}
		if (to < 0) {
			to = 0;
		}
		if (to > 100) {
			to = 100;
		}

		mFrom = from;
		mTo = to;
	}

	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#setDuration(float)
	 */
	@Override
	public void setDuration(float duration) {
		mCount = Math.abs(mFrom - mTo);
		// The step is the alpha range divided by the tick count: with a 50 ms update delay, 1000
		// ms from 0 to 100 gives 20 ticks of 5.
		mDelta = mCount / (duration / MyWindowManager.getUpdateDelay());
		if (mFrom == mTo) {
			mDelta = 0f;
		} else {
			if (mFrom > mTo) {
				mDelta = -mDelta;
			} 
		}
	}
	
	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#startAnimation(net.privavel.windowmanager.wminterface.IViewGroup)
	 */
	@Override
	public void startAnimation(IViewGroup vg) {
		mViewGroup = vg;
		// A second start while running only rebinds the group; the alpha is not reset.
		if (!isRunning()) {
			setRunning(true);
			mViewGroup.setAlpha(mFrom);
			mViewGroup.setVisibility(IView.VISIBLE);
		}
	}

	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#stopAnimation()
	 */
	@Override
	public void stopAnimation() {
		setRunning(false);
		// Saved before the hide below, so mRunnable can restore the earlier visibility.
		mVisibility = mViewGroup.getVisibility();

		mViewGroup.setAlpha(mTo);
		if (mTo == 0) {
			// アルファ0の場合は非表示とする。
			mViewGroup.setVisibility(IView.INVISIBLE);
		}
		onAnimationEnd();
	}

	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#updateView()
	 */
	@Override
	public void updateView() {
		if (isRunning()) {
			doUpdateView();
		}
	}

	/* 
	 * --------------------------------------------------------------
	 * フェード処理
	 * --------------------------------------------------------------
	 */
	private void doUpdateView() {
		mViewGroup.setAlpha(mViewGroup.getAlpha() + mDelta);
		// Overshoot ends the fade too: 97 plus 5 gives 102, which is at or past 100, and
		// stopAnimation then sets exactly 100.
		if (mDelta < 0) {
			if ((mViewGroup.getAlpha() <= mTo)) {
				stopAnimation();
			}
		} else if (mDelta > 0) {
			if ((mViewGroup.getAlpha() >= mTo)) {
				stopAnimation();
			}
		}
	}

	/**
	 * アルファと表示状態を元に戻すRunnableオブジェクト.
	 */
	private Runnable mRunnable = new Runnable() {

		/* (非 Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
            try {
				Thread.sleep(MyWindowManager.getUpdateDelay() * 3L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		    // After sleeping three update delays, this puts back the start alpha and the
		    // visibility saved in stopAnimation.
		    mViewGroup.setAlpha(mFrom);
		    mViewGroup.setVisibility(mVisibility);

		}
	};
}
