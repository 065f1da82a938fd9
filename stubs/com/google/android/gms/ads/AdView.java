// Stand-in for the Google Mobile Ads banner, not the real library: a plain coloured box of the
// banner's size that "loads" at once and reports it to its listener; nothing ever pays.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class AdView extends View {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xFF3060C0);
	}

	public void setAdUnitId(String id) {
	}

	public void setAdSize(AdSize size) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		setMinimumWidth(size.width < 0 ? metrics.widthPixels : (int)(size.width * metrics.density));
		setMinimumHeight((int)(size.height * metrics.density));
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null)
			listener.onAdLoaded();
	}
}
