/*
 * Long-press handler that takes the pressed view and returns a boolean.
 */
package net.privavel.windowmanager.wminterface;

public interface IOnLongClickListener {
	
	public abstract boolean onLongClick(IView view);
	
}
