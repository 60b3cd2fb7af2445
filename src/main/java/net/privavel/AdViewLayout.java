/*
 * A LinearLayout that lets one touch release through to its children and then swallows every later
 * ACTION_UP for the next 20 seconds; down and move events always pass.
 */
package net.privavel;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class AdViewLayout extends LinearLayout {

	private long mLastClickTime = 0;
	/**
	 * The gate is in milliseconds: 20 * 1000 = 20000 ms.
	 */
	private int mClickTimeGate = 20 * 1000;

	public AdViewLayout(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean r;
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			r = (mLastClickTime > System.currentTimeMillis());
			if (r == true) {
				// consume clicks that arrive within the gate interval
				return true;
			} else {
				// The deadline is set before dispatch: a release at time t blocks releases until t
				// + 20000.
				mLastClickTime = System.currentTimeMillis() + mClickTimeGate;
				r = super.dispatchTouchEvent(event);
			}
			break;
		default:
			r = super.dispatchTouchEvent(event);
			break;
		}
		return r;
	}

}
