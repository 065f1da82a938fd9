// Stand-in for the Google Mobile Ads banner sizes, not the real library.
package com.google.android.gms.ads;

public class AdSize {
	/** The standard banner, 320 by 50 dp. */
	public static final AdSize g = new AdSize(320, 50);

	final int width, height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
