// Stand-in for the Google Mobile Ads listener, not the real library: the banner calls onAdLoaded
// when an ad has loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int reason) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}
}
