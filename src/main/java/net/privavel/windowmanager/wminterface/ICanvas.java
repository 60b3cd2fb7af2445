package net.privavel.windowmanager.wminterface;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Drawing surface that wraps an Android Canvas and the Bitmap behind it.
 */
public interface ICanvas {

	/**
	 * cacheImage saves the current image and restoreImage brings it back, so the two are used as a
	 * pair.
	 */
	public abstract void cacheImage();

	public abstract void restoreImage();

	public abstract void setDimension(int width, int height);

	/**
	 * CanvasにImageを設定
	 * 
	 * @param image
	 *            Image
	 */
	public abstract void setImage(Bitmap image);

	public abstract void setImage(String path);

	/**
	 * 色を設定
	 * 
	 * @param color
	 */
	public abstract void setColor(int color);

	public abstract void setBackground(int color);

	public abstract void setBackground(String background);

	public abstract void setAlpha(float lv);

	public abstract void onActionDown(boolean flg);

	/**
	 * 横線を引く
	 * 
	 * @param x
	 *            初期位置
	 * @param y
	 *            初期位置
	 * @param sy
	 *            終了位置
	 * @param width
	 *            太さ
	 */
	public abstract void drawLine(int x, int y, int sy, int width);

	public abstract void drawImage(Bitmap image, int x, int y);

	/**
	 * 文字列を描く
	 * 
	 * @param string
	 * @param x
	 * @param y
	 */
	public abstract void drawString(String string, int x, int y);

	public abstract void getOffset();

	public abstract int getOffsetX();

	public abstract int getOffsetY();

	/**
	 * Takes edge coordinates (left, top, right, bottom), not a width and a height.
	 */
	public abstract void fillRect(int left, int top, int right, int bottom);

	public abstract void cleanCanvas();

	public abstract void onDestroy();

	/**
	 * 
	 * @return Canvas
	 */
	public abstract Canvas getCanvas();

	public abstract Bitmap getImage();

}
