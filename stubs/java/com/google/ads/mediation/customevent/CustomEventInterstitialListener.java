// Stand-in for com.google.ads.mediation.customevent.CustomEventInterstitialListener (legacy AdMob
// SDK 6.x): plain stand-in.
package com.google.ads.mediation.customevent;

/** What a custom-event interstitial reports back to AdMob. */
public interface CustomEventInterstitialListener {

    void onReceivedAd();

    void onFailedToReceiveAd();

    void onDismissScreen();
}
