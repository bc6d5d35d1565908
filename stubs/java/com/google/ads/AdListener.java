// Stand-in for com.google.ads.AdListener (legacy AdMob SDK 6.x, an ad service): plain stand-in.
package com.google.ads;

/** Events of an ad. */
public interface AdListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
