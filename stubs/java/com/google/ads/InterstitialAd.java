// Stand-in for com.google.ads.InterstitialAd (legacy AdMob SDK 6.x, an ad service): plain
// stand-in that shows nothing.
package com.google.ads;

import android.app.Activity;

/**
 * A full-screen ad: loadAd makes it ready; show counts it as shown at once.
 */
public class InterstitialAd implements Ad {

    private boolean ready;

    public InterstitialAd(Activity activity, String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
    }
}
