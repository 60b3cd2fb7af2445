package net.privavel.windowmanager.wminterface;

/**
 * Callbacks for the start, end and repeat of an IAnimation.
 */
public interface IAnimationListener {

	/**
	 * アニメーションが開始される際に呼び出されます。
	 * 
	 * @param animation
	 *            開始されるアニメーション
	 */
	public abstract void onAnimationStart(IAnimation animation);

	/**
	 * アニメーションが終了した際に呼び出されます。
	 * 
	 * @param animation
	 *            終了されるアニメーション
	 */
	public abstract void onAnimationEnd(IAnimation animation);

	/**
	 * アニメーションが繰り返された際に呼び出されます。
	 * 
	 * @param animation
	 *            繰り返されるアニメーション
	 */
	public abstract void onAnimationRepeat(IAnimation animation);

}
