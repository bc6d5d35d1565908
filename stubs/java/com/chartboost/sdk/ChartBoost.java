// Stand-in for com.chartboost.sdk.ChartBoost (old ChartBoost SDK, an ad service): plain stand-in
// that shows nothing but keeps its cached state. Delegate calls are synchronous.
package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;

/**
 * The shared ChartBoost object. cacheInterstitial caches one interstitial and reports
 * didCacheInterstitial (or, without an app id and signature, reports didFailToLoadInterstitial);
 * showInterstitial, when the delegate allows it and one is cached, counts it as shown and closed at
 * once (didCloseInterstitial).
 */
public class ChartBoost {

    private static final String TAG = "ChartBoost";
    private static ChartBoost shared;

    private String appId;
    private String appSignature;
    private ChartBoostDelegate delegate;
    private boolean cached;

    private ChartBoost() {
    }

    public static synchronized ChartBoost getSharedChartBoost(Context context) {
        if (shared == null) {
            shared = new ChartBoost();
        }
        return shared;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSignature(String appSignature) {
        this.appSignature = appSignature;
    }

    /** null removes the delegate. */
    public void setDelegate(ChartBoostDelegate delegate) {
        this.delegate = delegate;
    }

    /** Reports the install; only logged here. */
    public void install() {
        Log.d(TAG, "install " + appId);
    }

    public void cacheInterstitial() {
        if (appId == null || appSignature == null) {
            if (delegate != null) {
                delegate.didFailToLoadInterstitial();
            }
            return;
        }
        cached = true;
        if (delegate != null) {
            delegate.didCacheInterstitial();
        }
    }

    public boolean hasCachedInterstitial() {
        return cached;
    }

    public void showInterstitial() {
        ChartBoostDelegate d = delegate;
        // This stub gives the delegate a null view; the SDK passes the interstitial view it is
        // about to show.
        if (d != null && !d.shouldDisplayInterstitial(null)) {
            return;
        }
        if (cached) {
            cached = false;
            Log.d(TAG, "interstitial shown and closed");
            if (d != null) {
                d.didCloseInterstitial(null);
            }
        }
    }

    public void clearCache() {
        cached = false;
    }
}
