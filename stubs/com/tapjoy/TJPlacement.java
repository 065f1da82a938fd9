// Stand-in for the Tapjoy SDK's placement: the offer wall is shown as a log line and closed at
// once; it never awards currency.
package com.tapjoy;

import android.util.Log;

public class TJPlacement {
	private final TJPlacementListener listener;
	private boolean ready;

	TJPlacement(TJPlacementListener listener) {
		this.listener = listener;
	}

	public void requestContent() {
		if (Tapjoy.reachable()) {
			ready = true;
			listener.onRequestSuccess(this);
			listener.onContentReady(this);
		} else
			listener.onRequestFailure(this, new TJError());
	}

	public boolean isContentReady() {
		return ready;
	}

	public void showContent() {
		ready = false;
		Log.i("Tapjoy", "offer wall shown");
		listener.onContentShow(this);
		listener.onContentDismiss(this);
	}
}
