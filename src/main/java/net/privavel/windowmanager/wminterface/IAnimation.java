/*
 * Contract for an animation that starts on a single view or on a view group, can be stopped and
 * polled for whether it is running, and takes a float duration. It reports start, end and repeat
 * through the listener that is set on it.
 */
package net.privavel.windowmanager.wminterface;

public interface IAnimation {

	/**
	 * アニメーションをスタート
	 * 
	 * @param v
	 */
	public abstract void startAnimation(IView v);

	/**
	 * アニメーションをスタート
	 * 
	 * @param groupView
	 */
	public abstract void startAnimation(IViewGroup groupView);

	/**
	 * アニメーションをストップ
	 */
	public abstract void stopAnimation();

	public abstract boolean isRunning();

	public abstract void setDuration(float duration);

	public abstract void updateView();

	/**
	 * 
	 * @return IViewGroup
	 */
	public abstract IViewGroup getViewGroup();

	public abstract void setAnimationListener(IAnimationListener listener);

}
