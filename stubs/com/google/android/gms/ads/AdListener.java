// Stand-in for the Google Mobile Ads listener, not the real library: c() is called when an ad has
// loaded, d() when it was opened, a() and b() on closing and leaving the app.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void a() {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}

	public void onAdFailedToLoad(int reason) {
	}
}
