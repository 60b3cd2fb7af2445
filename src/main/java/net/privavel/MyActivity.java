package net.privavel;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base activity of the app: a full window with no title, and the window's size in pixels once
 * getWinMetrics has been called.
 */
public class MyActivity extends Activity {

	/**
	 * Zero until getWinMetrics runs; onCreate alone does not fill them.
	 */
	protected int mWinWidth;
	protected int mWinHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which a subclass calls after this.
		((Application) getApplication()).setFullWindow(this);
	}

	/**
	 * Fills mWinWidth and mWinHeight from the window's display.
	 */
	protected void getWinMetrics() {
		Application application = (Application) getApplication();
		// The application measures this activity first; the two fields below copy what it found.
		application.getWinMetrics(this);
		mWinWidth = application.getWinWidth();
		mWinHeight = application.getWinHeight();
	}
}
