/*
 * Keeps one full-screen interstitial ad loading and shows it on request, then loads the next one
 * and skips the request that follows. Callers attach an activity first; requestShow only posts a
 * message, and the show happens on the handler's thread. It also builds banner layouts and falls
 * back to an empty view if building one throws.
 */
package com.sytevan.hardpuzzlehd;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialManager {

    private static InterstitialManager instance;
    boolean initialized;

    Activity activity;

    /*package*/ int skipCount = 0;

    private InterstitialAd interstitial;

    public static InterstitialManager getInstance() {
        if(instance == null) {
            instance = new InterstitialManager();
        }
        return instance;
    }

    public void attach(Activity activity) {
        this.activity = activity;
        createInterstitial();
    }

    public void skipNext() {
        // Sets the count rather than adding to it, so repeated calls still skip only one request.
        skipCount = 1;
    }

    public View createBanner(Activity activity, boolean canRemove) {
        View container = null;

        try {
            if(!initialized) {
                initialize(activity);
            }

            // Any Throwable, including errors from the ad library, yields a plain empty View, so
            // the caller always gets something it can add.
            container = new AdBannerLayout(activity, canRemove);
        } catch(Throwable throwable) {
            container = new View(activity);
        }
        return container;
    }

    public void initialize(Activity activity) {
        this.activity = activity;

        try {
            if(!initialized) {
                initialized = true;
            }
        } catch(Throwable throwable) {
            // ad manager initialization error
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the manager, and
     * shows run on that thread.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message message) {
            switch(message.what) {

                case 1:
                    // Example: after a show skipCount is 1, so the next request only brings it to
                    // 0 and the one after may show again. If no ad is loaded, the request is
                    // dropped without setting a skip.
                    if(skipCount>0) {
                        skipCount--;
                    } else {
                        if(interstitial!=null) {
                            if(interstitial.isLoaded()) {
                                interstitial.show();
                                // A shown interstitial is not reused; a new one is created and
                                // starts loading at once.
                                createInterstitial();
                                skipNext();
                            }
                        }
                    }
                    break;

                default:
                    super.handleMessage(message);

            }
        }

    };

    public void requestShow() {
        handler.sendEmptyMessage(1);
    }

    private void loadRequest() {
        AdRequest request =
                (new AdRequest.Builder())
                .build();
        if (interstitial != null) {
            interstitial.loadAd(request);
        }
    }

    private void createInterstitial() {
        // Needs activity to be set first, through attach or initialize.
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        loadRequest();
    }

}
