// Stand-in for com.google.ads.InterstitialAd (legacy AdMob SDK 6.x, an ad service): plain
// stand-in that shows nothing.
package com.google.ads;

import android.app.Activity;

/**
 * A full-screen ad: loadAd makes it ready; show counts it as shown and dismissed at once (the
 * listener, if any, gets onPresentScreen then onDismissScreen, synchronously).
 */
public class InterstitialAd implements Ad {

    private final String adUnitId;
    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        ready = true;
        if (listener != null) {
            listener.onReceiveAd(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        if (listener != null) {
            listener.onPresentScreen(this);
            listener.onDismissScreen(this);
        }
    }
}
