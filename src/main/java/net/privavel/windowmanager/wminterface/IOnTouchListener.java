package net.privavel.windowmanager.wminterface;

/**
 * Touch callback; action holds one of the ACTION_ codes below.
 */
public interface IOnTouchListener {
	
	/* タッチ開始 */
	public static final int ACTION_DOWN = 0;
	/* タッチ終了 */
	public static final int ACTION_UP = 1;
	/* スクロール */
	public static final int ACTION_MOVE = 2;

	/**
	 * タッチイベントリスナー
	 * 
	 * @param view
	 * @param action
	 * @return
	 */
	public abstract boolean onTouch(IView view, int action, float sx,
			float sy, float x, float y);

}
