// Stand-in for the Google Mobile Ads banner, not the real library: a plain coloured box of the
// banner's size that "loads" at once and reports it to its listener; nothing ever pays.
package com.google.android.gms.ads;

import android.content.Context;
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
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int)(size.width * density));
		setMinimumHeight((int)(size.height * density));
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null)
			listener.c();
	}
}
