// Stand-in for the Google Mobile Ads banner sizes, not the real library.
package com.google.android.gms.ads;

public class AdSize {
	/** As wide as the screen; the stand-in makes it 50 dp high. */
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	final int width, height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
