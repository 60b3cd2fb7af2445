/*
 * Contract for a window manager that places views at int X, Y and Z with optional gravity, and
 * removes either single views or whole groups. It finds the view at a point and sets dimensions.
 * It sets its background or canvas background from a path, bitmap or color, exposes an image and a
 * ratio, and starts and stops a thread.
 */
package net.privavel.windowmanager.wminterface;

import android.graphics.Bitmap;

public interface IWindowManager {

	public abstract Bitmap getImage();

	public abstract double getRatio();

	public abstract void updateView();

	public abstract void stopThread();

	public abstract void startThread();

	/**
	 * Lookup coordinates are ints, while views store float positions.
	 */
	public abstract IView getTargetView(int x, int y);

	public abstract void setBackground(String src);

	public abstract void addView(IView view, int x, int y, int z);

	public abstract void addView(IView view, int x, int y, int z, int gravity);

	public abstract void removeView(IView view);

	public abstract void removeView(IViewGroup view);

	public abstract void setCanvasDimension();

	public abstract void setDimension(int width, int height);

	public abstract void setBackground(Bitmap bg);

	public abstract void setBackground(int color);

	public abstract void setCanvasBg(String bg);

	public abstract void setCanvasBg(Bitmap image);

	public abstract void setCanvasBg(int bg);

}
