/*
 * Click handler for a whole view group that returns a boolean.
 */
package net.privavel.windowmanager.wminterface;

public interface IViewGroupOnClickListener {

	public abstract boolean onViewGroupClick(IViewGroup groupView);

}
