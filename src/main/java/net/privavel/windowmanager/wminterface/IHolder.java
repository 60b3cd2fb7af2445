package net.privavel.windowmanager.wminterface;

/**
 * Owner of a set of views; holds their shared size, position, alpha and visibility.
 */
public interface IHolder {

	/**
	 * Holderを破棄
	 */
	public abstract void onDestroy();

	/**
	 * 子要素数
	 * 
	 * @return
	 */
	public abstract int size();

	/**
	 * 不透過度を設定
	 * 
	 * @param alpha
	 */
	public abstract void setAlpha(float alpha);

	public abstract float getAlpha();

	/**
	 * 横幅を取得
	 * 
	 * @return
	 */
	public abstract int getWidth();

	/**
	 * 横幅を設定
	 * 
	 * @param width
	 */
	public abstract void setWidth(int width);

	/**
	 * 高さを取得
	 * 
	 * @return
	 */
	public abstract int getHeight();

	/**
	 * 高さを設定
	 * 
	 * @param height
	 */
	public abstract void setHeight(int height);

	/**
	 * X軸座標を設定
	 * 
	 * @param x
	 */
	public abstract void setX(float x);

	/**
	 * Y軸座標を設定
	 * 
	 * @param y
	 */
	public abstract void setY(float y);

	/**
	 * X軸座標を取得
	 * 
	 * @return
	 */
	public abstract float getX();

	/**
	 * Y軸座標を取得
	 * 
	 * @return
	 */
	public abstract float getY();

	/**
	 * 表示非表示設定
	 * 
	 * @param flg
	 */
	public abstract void setVisibility(int flg);

	/**
	 * 表示非表示を取得
	 * 
	 * @return
	 */
	public abstract int getVisibility();

}
