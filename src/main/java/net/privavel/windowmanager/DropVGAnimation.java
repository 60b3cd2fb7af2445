package net.privavel.windowmanager;

import java.util.List;

import net.privavel.windowmanager.wminterface.IHolder;
import net.privavel.windowmanager.wminterface.IViewGroup;

public class DropVGAnimation extends Animation {
	/** レイヤーのリスト. */
	private List<IHolder> mHolders;

	private IViewGroup mViewGroup;

	private int mX1;
	private int mY1;
	private int mX2;
	private int mY2;
	private int mS;

	private long mTime;
	private double mSlop = 1.0; // 放り投げる時の傾き
	private double mGravity = 0.01; // 重力加速度

	/**
	 * コンストラクタ<br>
	 * @param x1 開始X座標
	 * @param y1 開始Y座標
	 * @param x2 到着X座標
	 * @param y2 到着Y座標
	 */
	public DropVGAnimation(double x1, double y1, double x2, double y2, MyWindowManager wm) {
		super(wm);
		mX1 = (int) x1;
		mY1 = (int) y1;
		mX2 = (int) x2;
		mY2 = (int) y2;

		// mS is the straight-line distance between the two points, and it is used as the fall
		// limit in pixels.
		mS = (int) (Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)));
	}

	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#setDuration(float)
	 */
	@Override
	public void setDuration(float time) {
		// The duration sets the gravity constant rather than a time. For example, a value of 10
		// gives a gravity of 0.01.
		mGravity = time / 1000f;
	}

	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#startAnimation(net.privavel.windowmanager.wminterface.IViewGroup)
	 */
	@Override
	public void startAnimation(IViewGroup vg) {
		mViewGroup = vg;
		mTime = 0;
		if (!isRunning()) {
			setRunning(true);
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
		float y;
		float deltaY;
		// y方向動作 (the fall starts at the start Y)
		y = (float) (mY1 + mGravity * mTime * mTime / 2);
		deltaY = y - mViewGroup.getY();
		mViewGroup.setY(y);

		mTime = mTime + MyWindowManager.getUpdateDelay();
		// The stop test uses half of the last step as a margin, so it stops near mS instead of
		// overshooting by a full step.
		if (y - mY1 >= mS - deltaY / 2) {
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
