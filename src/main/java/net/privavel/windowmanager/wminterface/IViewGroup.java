/*
 * Contract for a collection of views addressed by index, with group-level position, alpha,
 * visibility, owning holder, saved position and ratio-based registration. Views can be added with
 * or without an explicit X, Y, Z and gravity.
 */
package net.privavel.windowmanager.wminterface;

public interface IViewGroup {

	public abstract void clear();

	public abstract void setX(float x);

	public abstract void setY(float y);

	public abstract void setZ(float z);

	public abstract float getX();

	public abstract float getY();

	public abstract void setAlpha(float alpha);

	public abstract float getAlpha();

	public abstract void addView(IView view);

	/**
	 * z and gravity are set on the view with its position.
	 */
	public abstract void addView(IView view, int x, int y, int z);

	public abstract void addView(IView view, int x, int y, int z, int gravity);

	public abstract void removeView(IView view);

	public abstract IView getView(int pos);

	public abstract void setHolder(IHolder holder);

	public abstract void removeHolder();

	public abstract IHolder getHolder();

	public abstract int size();

	public abstract void savePosition();

	public abstract void restorePosition();

	public abstract void onDestroy();

	/**
	 * Takes the same double ratio as IView.addToWM, for the whole group.
	 */
	public abstract void addToWM(double ratio);

	public abstract void setVisibility(int flg);

	/**
	 * Offsets are float here, whereas IView reports its offsets as int.
	 */
	public abstract float getOffsetX();

	public abstract float getOffsetY();

	public abstract int getVisibility();
}
