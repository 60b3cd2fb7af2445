/*
 * Stand-in for the ad service's banner view, which no registry here serves. It is not the ad
 * service: it shows nothing and loads no ads. It has only the members AdMob uses.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	/** Releases the banner; the stand-in holds nothing to release. */
	public void destroy() {
	}
}
