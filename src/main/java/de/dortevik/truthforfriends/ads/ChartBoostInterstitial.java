/*
 * An AdMob mediation custom event that serves ChartBoost interstitials. requestInterstitialAd
 * stores the activity and listener, reports an ad that is already cached or asks ChartBoost to
 * cache one, and passes ChartBoost cache, failure and close events back to AdMob. showInterstitial
 * uses that stored state, so it depends on a prior request. Both methods replace the delegate of
 * the one shared ChartBoost instance, so the last delegate set applies to any caller of that
 * instance.
 */
package de.dortevik.truthforfriends.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegate;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class ChartBoostInterstitial implements CustomEventInterstitial {
	
	private Activity activityContext;
	private CustomEventInterstitialListener interstitialListener;
	
	@Override
	public void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity,
	        String label, String serverParam, MediationAdRequest mediationAdRequest) {
		
		Log.d("ads", "requestion chartboost interstitial " + label + " " + serverParam);
		
	    this.activityContext = activity;
	    this.interstitialListener = listener;

	    ChartBoost cb = ChartBoost.getSharedChartBoost(activity);

	    // inform AdMob if we already have an ad
	    if (cb.hasCachedInterstitial()) {
	        this.interstitialListener.onReceivedAd();
	    }
	    
	 
	    // This delegate refuses display, so caching never shows the ad early; it only reports
	    // cache, failure and close to AdMob.
	    cb.setDelegate(new ChartBoostDelegate() {
			
			@Override
			public boolean shouldDisplayInterstitial(View view) {
				return false;
			}
			
			@Override
			public void didCacheInterstitial() {
				interstitialListener.onReceivedAd();
			}
			
			@Override
			public void didFailToLoadInterstitial() {
				interstitialListener.onFailedToReceiveAd();
			}
			
			@Override
			public void didCloseInterstitial(View view) {
				interstitialListener.onDismissScreen();
			}
		});
	    
	    // otherwise load one; didCacheInterstitial informs AdMob once it is there
	    if (!cb.hasCachedInterstitial()) {
	        cb.cacheInterstitial();
	    }
	}
	
	@Override
	public void showInterstitial() {
	    ChartBoost cb = ChartBoost.getSharedChartBoost(activityContext);
	    
	    // Only this delegate allows display, and it is set just before the ad is shown.
	    cb.setDelegate(new ChartBoostDelegate() {
			
			@Override
			public boolean shouldDisplayInterstitial(View view) {
				return true;
			}
			
			@Override
			public void didCloseInterstitial(View view) {
				interstitialListener.onDismissScreen();
			}
		});
	    
	    cb.showInterstitial();
	    // After showing, the cache is cleared and the delegate removed, so the next request has to
	    // cache a new interstitial.
	    cb.clearCache();
	    cb.setDelegate(null);
	}
}
