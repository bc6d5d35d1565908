// Stand-in for com.google.ads.mediation.customevent.CustomEventInterstitial (earliest legacy AdMob
// 6.x custom-event API, 5-argument request, no destroy): plain stand-in.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;

/** An interstitial from another ad network, driven by AdMob mediation. */
public interface CustomEventInterstitial {

    void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, String label,
            String serverParameter, MediationAdRequest mediationAdRequest);

    void showInterstitial();
}
