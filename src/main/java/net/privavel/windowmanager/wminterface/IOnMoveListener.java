package net.privavel.windowmanager.wminterface;

/**
 * Drag callback; the float arguments are passed in the order sx, sy, ex, ey, ox, oy, dx, dy.
 */
public interface IOnMoveListener {

	/**
	 * 動かされた時のリスナー
	 * 
	 * @param view
	 * @param sx
	 * @param sy
	 * @param ex
	 * @param ey
	 * @param ox
	 * @param oy
	 * @param dx
	 * @param dy
	 * @return
	 */
	public abstract boolean onActionMove(IView view, float sx, float sy, float ex, float ey, float ox, float oy, float dx, float dy);

}
