// Stand-in for com.chartboost.sdk.ChartBoostDelegate (old ChartBoost SDK, an ad service): plain
// stand-in. An abstract class with default methods, since subclasses override only some.
package com.chartboost.sdk;

import android.view.View;

/** Decides about and hears of ChartBoost interstitials. */
public abstract class ChartBoostDelegate {

    public boolean shouldDisplayInterstitial(View view) {
        return true;
    }

    public void didCacheInterstitial() {
    }

    public void didFailToLoadInterstitial() {
    }

    public void didCloseInterstitial(View view) {
    }
}
