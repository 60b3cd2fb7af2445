package net.privavel.windowmanager.wminterface;

/**
 * Click callback for one item in a list of views.
 */
public interface IOnItemClickListener {

	/**
	 * クリックイベントリスナー
	 * 
	 * @param view
	 * @param pos
	 * @return
	 */
	public abstract boolean onItemClick(IView view, int pos);

}
