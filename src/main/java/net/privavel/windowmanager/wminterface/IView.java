/*
 * Contract for a drawable element with float X, Y and Z coordinates, an int width and height,
 * alpha, an image, background, id, name and visibility. A view can be attached to one owning
 * holder and later removed from it. It also extends the click, long-click, move and touch listener
 * interfaces, so a view handles its own events and can also accept separate listeners for them.
 */
package net.privavel.windowmanager.wminterface;

import android.graphics.Bitmap;

/**
 * Because this extends IGravity, every view also carries the gravity constants along with
 * setGravity and getGravity.
 */
public interface IView extends IOnClickListener, IOnLongClickListener,
		IOnMoveListener, IOnTouchListener, IGravity {

	/* 表示 */
	public static final int VISIBLE = 0;
	/* 非表示 */
	public static final int INVISIBLE = 1;
	/* 完全に非表示 */
	public static final int GONE = 2;

	public abstract void updateView();

	/**
	 * タッチイベントリスナーをセット
	 * 
	 * @param listener
	 */
	public abstract void setOnTouchListener(IOnTouchListener listener);

	/**
	 * クリックイベントリスナーをセット
	 * 
	 * @param listener
	 */
	public abstract void setOnClickListener(IOnClickListener listener);

	/**
	 * ロングクリックイベントリスナーをセット
	 * 
	 * @param listener
	 */
	public abstract void setOnLongClickListener(IOnLongClickListener listener);

	/**
	 * 動的のイベントリスナーをセット
	 * 
	 * @param listener
	 */
	public abstract void setOnMoveListener(IOnMoveListener listener);

	public abstract void setX(float x);

	public abstract void setY(float y);

	/**
	 * Z is the first key Sort uses to order views, ahead of Y and X.
	 */
	public abstract void setZ(float z);

	public abstract float getX();

	public abstract float getY();

	public abstract float getZ();

	/**
	 * Width and height are ints while coordinates are floats. Sort places larger sizes first when
	 * positions tie.
	 */
	public abstract int getWidth();

	public abstract int getHeight();

	/**
	 * 不透過度を設定
	 * 
	 * @param alpha
	 */
	public abstract void setAlpha(float alpha);

	/**
	 * 不透過度を取得
	 * 
	 * @return
	 */
	public abstract float getAlpha();

	public abstract void setImage(String src);

	public abstract void setImage(Bitmap image);

	public abstract void cacheImage();

	public abstract void restoreImage();

	public abstract Bitmap getImage();

	public abstract int getId();

	public abstract void setId(int id);

	public abstract boolean isNoSetOnTouchEventListener();

	public abstract void setName(String name);

	public abstract String getName();

	public abstract void setText(String str);

	/**
	 * オーナーを設定
	 * 
	 * @param holder
	 */
	public abstract void setHolder(IHolder holder);

	/**
	 * オーナーを外す
	 */
	public abstract void removeHolder();

	public abstract IHolder getHolder();

	public abstract void savePosition();

	public abstract void restorePosition();

	public abstract int getBackgroundColor();

	public abstract void setBackgroundColor(int color);

	public abstract void setBackground(String path);

	/**
	 * ratio is the scale in percent, passed as a double.
	 */
	public abstract void addToWM(double ratio);

	public abstract int getVisibility();

	/**
	 * VISIBLE (0), INVISIBLE (1) and GONE (2), defined above, are the values declared for this
	 * flag.
	 */
	public abstract void setVisibility(int flg);

	/**
	 * Offsets come before start coordinates here, unlike onActionMove, which takes start, end,
	 * then offset. Callers must map arguments by name, not by position.
	 */
	public abstract void moveView(IView view, float ox, float oy, float sx,
			float sy, float x, float y, float dx, float dy);

	public abstract void moveGroup(IView view, float ox, float oy, float sx,
			float sy, float x, float y, float dx, float dy);

	public abstract String getBackground();

	public abstract void onDestroy();

	public abstract void onActionDown(boolean flg);

	public abstract int getOffsetX();

	public abstract int getOffsetY();

}
