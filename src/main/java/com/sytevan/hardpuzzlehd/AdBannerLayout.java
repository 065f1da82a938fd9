/*
 * Hosts one banner ad view inside a centered linear layout and runs its load, retry, slide-in and
 * slide-out cycle. Every delayed step is a Timer task that posts a numbered message to the
 * handler, so the work runs on the handler's thread and not on the timer's. The ad listener feeds
 * load failures and ad opens back into that message flow. Pause and resume control whether the
 * banner may slide back in. A static flag shared by all instances stops refreshable banners from
 * building new ads once an ad has been opened.
 */
package com.sytevan.hardpuzzlehd;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class AdBannerLayout extends LinearLayout {

    /**
     * Static, so once it is set it holds for every banner in the process, and createAd then builds
     * nothing for refreshable banners.
     */
    private static boolean adsRemoved = false;
    private BannerListener listener = new BannerListener();
    private AdView adView;
    private boolean adLoaded;
    private boolean paused = false;
    /**
     * Incremented on each refresh-driven slide-in. A scheduled hide (message 6) carries the value
     * current when it was scheduled, so a hide from an earlier cycle is ignored.
     */
    private int refreshCount;
    private Timer timer;
    private boolean refreshEnabled;
	private Activity activity;
 
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            boolean reload = false;

            switch(message.what) {
				case 1:
					createAd();
					break;

				case 2:
					reload = true;
					break;

				case 3:
					// retry only while no ad has been loaded yet
					if (!adLoaded) {
						reload = true;
					}
					break;

				case 4:
					onRefreshTimer();
					break;

				case 5:
					slideOut();
					break;

				case 6:
					// Example: two slide-ins stamp their hides with 1 and 2; when the hide stamped
					// 1 fires, refreshCount is already 2, so it does nothing.
					if (message.arg1 == refreshCount) { 
						// Hiding starts the next cycle: message 4 slides the banner in again 150 s
						// later.
						scheduleMessage(4, 0, 0, 150000);
						slideOut();
					}
					break;

				case 7:
					slideIn(true);
					break;

				case 8:
					if (refreshEnabled) {
						bringToFront();
						requestLayout();
					}
					break;

				default:
					break;
            }

			// Reuses the existing ad view when there is one and otherwise builds a new one.
			if (reload) {
				if (adView != null) {
					adView.loadAd(new AdRequest.Builder().build());
				} else {
					createAd();
				}
			}

			super.handleMessage(message);
        }
    };
 
    public AdBannerLayout(Activity activity, boolean refreshEnabled) {
        super(activity);

		this.activity = activity;
        this.refreshEnabled = refreshEnabled;
		createAd();

		setVerticalGravity(Gravity.CENTER);
		setHorizontalGravity(Gravity.CENTER);
    }

	/**
	 * Creates one Timer on first use and shares it across all calls; each call schedules a
	 * one-shot task that copies arg1 and arg2 into the message.
	 */
	private void scheduleMessage(final int what, final int arg1, final int arg2, int delay) {
        if (timer == null) {
			timer = new Timer();
		}

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = Message.obtain(handler, what);
				message.arg1 = arg1;
				message.arg2 = arg2;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, delay);
    }

    private class BannerListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int reason) {
			super.onAdFailedToLoad(reason);
			// A failed load is retried after 30 s through message 2.
			scheduleMessage(2, 0, 0, 30000);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
			adLoaded = true;
            super.onAdLoaded();
        }

        @Override
        public void onAdOpened() {
			// Opening an ad resets the show counter and, for refreshable banners, clears the
			// layout; the banner slides away 1 s later.
			removeAds();
			scheduleMessage(5, 0, 0, 1000);
            super.onAdOpened();
        }
    }
	
	/**
	 * Does nothing while paused. With fromTimer false it also starts a hide timer whose delay
	 * grows with adShowCount; with 120 shows the delay is (10 + 120/50) * 1000 = 12000 ms, using
	 * integer division.
	 */
	private void slideIn(boolean fromTimer) {
        if (!paused) {
			GameSettings settings = GameSettings.getInstance(getContext());
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				animate().setDuration(1000).translationY(0);
			} else {
				setVisibility(VISIBLE);
			}

            if (refreshEnabled && !fromTimer) {
				scheduleMessage(6, ++refreshCount, 0, (10 + settings.adShowCount/50) * 1000);
			}

			scheduleMessage(8, 0, 0, 1000);

			settings.adShowCount++;
			settings.save(getContext());
		}

    }
	
	private void requestAd() {
		adView.loadAd(new AdRequest.Builder().build());
    }

	private void createAd()
	{
		if (adView!=null)
		{
			removeAllViews();
		}

		// Non-refreshable banners always get a new view; refreshable ones get one only until
		// adsRemoved is set.
		if (!refreshEnabled || !adsRemoved) {
			adView = new AdView(activity);
			if (adView != null) {
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdListener(listener);

				addView(adView);
				// Message 3 checks after 60 s and reloads if no ad has arrived by then.
				scheduleMessage(3, 0, 0, 60000);
				requestAd();
			} else {
				scheduleMessage(1, 0, 0, 10000);
			}
		}
	}

	private void slideOut() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			if(adView != null){
				// Moves the layout up by the ad's height, off its top edge.
				animate().setDuration(1000).translationY(-adView.getHeight());
			} else {
				setVisibility(INVISIBLE);
			}
		}

	}
	
	private void onRefreshTimer() {
        slideIn(false);
    }

    public void removeAds() {
		Analytics.logAdClicked();

		if (refreshEnabled) {
			adsRemoved = true;
			removeAllViews();
		}

        GameSettings settings = GameSettings.getInstance(getContext());
        settings.adShowCount = 0;
        settings.save(getContext());
    }

	public void resume() {
		paused = false;
		// Message 4 slides the banner in after 2 s through the refresh path, which also restarts
		// the hide timer.
		scheduleMessage(4, 0, 0, 2000);
    }

	public void pause() {
		// paused is set before the hide is scheduled, so any slide-in that arrives first does
		// nothing.
		paused = true;
		scheduleMessage(5, 0, 0, 100);
    }
	
	public boolean isActive() {
		return !paused;
	}
}
