/*
 * Moves one view in a straight line from a start position to an end position, one fixed step per
 * window manager update. setDuration fixes the per-tick steps and the run time, and startAnimation
 * places the view at the start. Each update steps the view until it is within one step of the
 * target or 200 ms past the end time. stopAnimation then snaps it to the target and notifies.
 */
package net.privavel.windowmanager;

import net.privavel.windowmanager.wminterface.IView;
import net.privavel.windowmanager.wminterface.IViewGroup;

@SuppressWarnings("unused")
public class MoveAnimation extends Animation {

	private int mX1;
	private int mY1;
	private int mX2;
	private int mY2;

	private float mDeltaX;
	private float mDeltaY;
	private IView mView;
	private long mDuration;
	private long mEndTime;
	
	public MoveAnimation(float fromXDelta, float fromYDelta, float toXDelta, float toYDelta, MyWindowManager wm) {
		super(wm);
		mX1 = (int) fromXDelta;
		mY1 = (int) fromYDelta;
		mX2 = (int) toXDelta;
		mY2 = (int) toYDelta;
	}

	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#setDuration(float)
	 */
	@Override
	public void setDuration(float time) {
		// With a 50 ms update delay, 300 ms gives 6 ticks, so an x move from 0 to 120 steps by 20.
		float count = time / MyWindowManager.getUpdateDelay();
		mDuration = (long) time;
		mDeltaX = (mX2 - mX1) / count;
		mDeltaY = (mY2 - mY1) / count;
	}

	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#startAnimation(net.privavel.windowmanager.wminterface.IView)
	 */
	@Override
	public void startAnimation(IView v) {
		// The base call wraps the view in a new group and hands it to startAnimation(IViewGroup),
		// which does nothing here.
		super.startAnimation(v);
		mView = v;
		mView.setX(mX1);
		mView.setY(mY1);
		if (!isRunning()) {
			setRunning(true);
			mEndTime = System.currentTimeMillis() + mDuration;
		}
	}

	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#stopAnimation()
	 */
	@Override
	public void stopAnimation() {
		setRunning(false);
		mView.setX(mX2);
		mView.setY(mY2);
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

	private void doUpdateView() {
		mView.setX(mView.getX() + mDeltaX);
		mView.setY(mView.getY() + mDeltaY);
		float deltaX = Math.abs(mX2 - mView.getX());
		float deltaY = Math.abs(mY2 - mView.getY());
		if (deltaX <= Math.abs(mDeltaX) && deltaY <= Math.abs(mDeltaY)) {
			stopAnimation();
		} else if (mEndTime + 200 <= System.currentTimeMillis()){
			// 終了予定時刻を200ms過ぎた場合も終了する
			stopAnimation();
		}
	}

	@Override
	public void startAnimation(IViewGroup vg) {
		// 何もしない
	}

}
