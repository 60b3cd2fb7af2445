package net.privavel.windowmanager;

import java.util.List;

import net.privavel.windowmanager.wminterface.IHolder;
import net.privavel.windowmanager.wminterface.IViewGroup;

public class MoveVGAnimation extends Animation {

	/** レイヤーのリスト. */
	private List<IHolder> mHolders;

	/** 兼用レイヤー. */
	private IViewGroup mViewGroup;

	private int mX1;
	private int mY1;
	private int mX2;
	private int mY2;

	private float mDeltaX;
	private float mDeltaY;
	private long mDuration;
	private long mEndTime;

	/**
	 * コンストラクタ<br>
	 * @param fromXDelta X開始位置
	 * @param fromYDelta Y開始位置
	 * @param toXDelta X終了位置
	 * @param toYDelta Y終了位置
	 * @param wm ウィンドウマネージャ
	 */
	public MoveVGAnimation(float fromXDelta, float fromYDelta, float toXDelta, float toYDelta, MyWindowManager wm) {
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
		float count = time / MyWindowManager.getUpdateDelay();
		mDuration = (long) time;
		mDeltaX = (mX2 - mX1) / count;
		mDeltaY = (mY2 - mY1) / count;
	}

	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#startAnimation(net.privavel.windowmanager.wminterface.IViewGroup)
	 */
	@Override
	public void startAnimation(IViewGroup vg) {
		// Like MoveAnimation, a fresh start puts the group at the start position, so the steps
		// lead it to the target.
		mViewGroup = vg;
		if (!isRunning()) {
			mViewGroup.setX(mX1);
			mViewGroup.setY(mY1);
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
		mViewGroup.setX(mX2);
		mViewGroup.setY(mY2);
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
		mViewGroup.setX(mViewGroup.getX() + mDeltaX);
		mViewGroup.setY(mViewGroup.getY() + mDeltaY);
		float deltaX = Math.abs(mX2 - mViewGroup.getX());
		float deltaY = Math.abs(mY2 - mViewGroup.getY());
		// Like MoveAnimation, it also stops 200 ms after its end time.
		if (deltaX <= Math.abs(mDeltaX) && deltaY <= Math.abs(mDeltaY)) {
			stopAnimation();
		} else if (mEndTime + 200 <= System.currentTimeMillis()) {
			stopAnimation();
		}
	}

	/**
	 * 位置を元に戻すRunnableオブジェクト.
	 */
	private Runnable mRunnable = new Runnable() {

		/* (非 Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			try {
				Thread.sleep(MyWindowManager.getUpdateDelay() + 30L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mViewGroup.setX(0);
			mViewGroup.setY(0);
		}
	};
}
