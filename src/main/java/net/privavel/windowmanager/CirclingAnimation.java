package net.privavel.windowmanager;

import net.privavel.windowmanager.wminterface.IView;
import net.privavel.windowmanager.wminterface.IViewGroup;

@SuppressWarnings("unused")
public class CirclingAnimation extends Animation {

	private int mCenterX;
	private int mCenterY;
	private double mRadius;
	private long mSpeed;
	private double mAngle;
	private long mTime;
	private IView mView;
	
	public CirclingAnimation(int centerX, int centerY, long speed, MyWindowManager wm) {
		super(wm);
		mCenterX = centerX;
		mCenterY = centerY;
		mSpeed = speed;
	}
	
	public void setCenter(int x, int y) {
		mCenterX = x;
		mCenterY = y;
	}
	
	public void setSpeed(long speed) {
		mSpeed = speed;
	}

	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#startAnimation(net.privavel.windowmanager.wminterface.IView)
	 */
	@Override
	public void startAnimation(IView v) {
		mView = v;
		if (!isRunning()) {
			setRunning(true);
		}
		// The first step happens only after mSpeed milliseconds have passed.
		mTime = System.currentTimeMillis() + mSpeed;
		double dx = Math.abs(v.getX() - mCenterX);
		double dy = Math.abs(v.getY() - mCenterY);
		mRadius = Math.sqrt(dx * dx + dy * dy);
		// The view's own angle in radians, measured so that x = sin and y = cos as in
		// doUpdateView: the circle starts where the view is.
		mAngle = Math.atan2(v.getX() - mCenterX, v.getY() - mCenterY);
		
	}

	
	
	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#stopAnimation()
	 */
	@Override
	public void stopAnimation() {
		
		setRunning(false);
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
		// mSpeed is the wait in milliseconds between steps, and each step adds 0.02 to the angle.
		if (mTime < System.currentTimeMillis()) {
			mTime = System.currentTimeMillis() + mSpeed;
		mAngle = mAngle + 0.02;
		// Sine drives x and cosine drives y, and both are offset from the center, as in
		// startAnimation.
		double x = Math.sin(mAngle) * mRadius;
		double y = Math.cos(mAngle) * mRadius;
		mView.setX((float)x + mCenterX);
		mView.setY((float)y + mCenterY);
		}
		
	}

	@Override
	public void startAnimation(IViewGroup vg) {
		// 何もしない
	}

	@Override
	public void setDuration(float msec) {
		// 何もしない
	}

}
