package net.privavel.windowmanager.wminterface;

/**
 * Click callback for views.
 */
public interface IOnClickListener {
	
	/**
	 * クリックイベントリスナー
	 * 
	 * @param view
	 * @return
	 */
	public abstract boolean onClick(IView view);

	
}
