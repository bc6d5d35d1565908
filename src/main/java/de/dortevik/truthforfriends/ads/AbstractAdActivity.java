/*
 * A base class for ad-showing activities. On create it sets up shared ChartBoost with a delegate
 * that never displays interstitials, and caches one when the subclass asks and the user is not
 * premium. Subclasses call loadInterstitial before showInterstitialIfReady for AdMob full-screen
 * ads, and showAd to inflate a banner from the layout's stubAd. The banner's visibility then
 * follows the AdListener callbacks. Every load is skipped for premium users, and the banner is
 * destroyed in onDestroy.
 */
package de.dortevik.truthforfriends.ads;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegate;
import com.facebook.android.R;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import de.dortevik.truthforfriends.activity.AbstractActivity;
import de.dortevik.truthforfriends.application.TruthForFriends;

public abstract class AbstractAdActivity extends AbstractActivity implements AdListener {
	
	private final static String TAG = "ads";
	
	private InterstitialAd interstitial; 
	private AdView mVAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		// chartboost 
		initChartBoost();
	}

	/**
	 * Init ChartBoost.  
	 */
	private void initChartBoost() {
		ChartBoost cb = ChartBoost.getSharedChartBoost(this);		
		cb.setAppId("YOUR_CHARTBOOST_APP_ID");
		cb.setAppSignature("YOUR_CHARTBOOST_APP_SIGNATURE");
		// Returning false keeps ChartBoost from showing an interstitial on its own; this delegate
		// only allows caching.
		cb.setDelegate(new ChartBoostDelegate() {
			
			@Override
			public boolean shouldDisplayInterstitial(View view) {
				return false;
			}
		});
		
		
		// pre-loading the interstitial is requested
		if (this.shouldPreloadInterstitial() && ! this.getApplicationContext().isPremium()) {
			cb.cacheInterstitial();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// free ressources used by the ad-views
		destroyAd();
		super.onDestroy();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		ChartBoost.getSharedChartBoost(this);
	}
	
	
	/**
	 * Decides whether onCreate caches a ChartBoost interstitial for this activity.
	 */
	protected abstract boolean shouldPreloadInterstitial();
	
	/**
	 * Load a google admob interstitial.
	 */
	protected void loadInterstitial() {
		TruthForFriends applicationContext = this.getApplicationContext();
		
		// already loaded an interstitial, leave it alone
		if (this.interstitial != null) {
			return;
		} else if (applicationContext.isPremium()) {
			// no ads for paying users
			return;
		}
		
		AdUnitId adId = new AdUnitId(this);
		
		this.interstitial = new InterstitialAd(this, adId.toString());
		// false means no emulator test device is added to the request.
		this.interstitial.loadAd(AdRequestFactory.createRequest(false));
	}
	
	
	/**
	 * Show the cached interstitial, if it could be loaded. 
	 */
	protected void showInterstitialIfReady() {
		if (this.interstitial != null && interstitial.isReady()) {		
			interstitial.show();
		}
	}
	
	
	protected void showAd() {
		TruthForFriends applicationContext = this.getApplicationContext();
		
		// already loaded an ad view, leave it alone
		if (this.mVAd != null) {
			return;
		} else if (applicationContext.isPremium()) {
			// no ads for paying users
			return;
		}
		
		ViewStub vsAd = (ViewStub) this.findViewById(R.id.stubAd);
		
		if (vsAd == null) {
			Log.w(TAG, "ad-view-stub not found in xml layout, not loading ads");
		} else {
			this.mVAd = (AdView) vsAd.inflate();

			// This activity is the listener, so onReceiveAd and onFailedToReceiveAd below show or
			// hide the banner.
			this.mVAd.setAdListener(this);
			this.mVAd.loadAd(AdRequestFactory.createRequest(false));
			this.mVAd.setVisibility(View.VISIBLE);
		}
	}
	
	protected void destroyAd() {
		if (mVAd != null) {
			mVAd.setVisibility(View.GONE);
			
			// Errors from destroy are only logged, so onDestroy still reaches super.onDestroy.
			try {
				mVAd.destroy();
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}
		}
	}

	@Override
	public void onDismissScreen(Ad ad) {		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode err) {
		// A failed load hides the banner instead of leaving an empty slot.
		if (this.mVAd != null) {
			this.mVAd.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLeaveApplication(Ad ad) {		
	}

	@Override
	public void onPresentScreen(Ad ad) {		
	}

	@Override
	public void onReceiveAd(Ad ad) {
		if (this.mVAd != null) {
			this.mVAd.setVisibility(View.VISIBLE);
		}
	}
}
