/*
 * Single-method callback that receives an untyped object from its caller.
 */
package net.privavel.windowmanager.wminterface;

public interface IOnCallBackListener {

	public abstract void onCallBack(Object obj);
	
}
