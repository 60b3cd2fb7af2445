/*
 * Contract for an ad view that can be started, stopped, cleaned and faded out, placed by gravity,
 * shown or hidden, and asked for its height. A callback listener can also be set on it.
 */
package net.privavel.windowmanager.wminterface;

public interface IAdView {

	public abstract void startADS();

	public abstract void stopADS();

	public abstract void cleanADS();

	public abstract void fadeOutADS();

	public abstract void setGravity(int gravity);

	public abstract void setVisibility(int visible);

	public abstract int getVisibility();

	public abstract int getAdMobViewHeight();

	public abstract void setOnCallBack(IOnCallBackListener listener);

}
