/*
 * Stand-in for the ad service's listener, which no registry here serves: the five callbacks that
 * AdMob overrides, each doing nothing unless overridden. Nothing calls them, as no ad loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
