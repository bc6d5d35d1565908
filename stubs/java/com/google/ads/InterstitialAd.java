// Stand-in for com.google.ads.InterstitialAd (legacy AdMob SDK 6.x, an ad service): shows no ad of
// its own, only mediates. MEDIATION stands in for the ad network's mediation settings of the ad unit.
package com.google.ads;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * A full-screen ad: loadAd asks the custom events of the mediation settings in order; the first
 * that receives an ad makes it ready, and show lets that custom event show it.
 */
public class InterstitialAd implements Ad {

    /** The mediation settings as the ad network serves them: custom event class names, in order. */
    private static final String[] MEDIATION = {"de.dortevik.truthforfriends.ads.ChartBoostInterstitial"};

    private final Activity activity;
    private int next;
    private CustomEventInterstitial ready;

    public InterstitialAd(Activity activity, String adUnitId) {
        // This stub ignores adUnitId. The SDK sends it with the request and gets the mediation
        // order from the server, not from a fixed list.
        this.activity = activity;
    }

    public void loadAd(AdRequest request) {
        next = 0;
        ready = null;
        requestNext();
    }

    /** Creates the next custom event by its name and requests an ad; a failure goes on to the one after. */
    private void requestNext() {
        if (next >= MEDIATION.length) {
            return;
        }
        final CustomEventInterstitial event;
        try {
            event = (CustomEventInterstitial) Class.forName(MEDIATION[next++]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            requestNext();
            return;
        }
        event.requestInterstitialAd(new CustomEventInterstitialListener() {

            @Override
            public void onReceivedAd() {
                ready = event;
            }

            @Override
            public void onFailedToReceiveAd() {
                if (ready == null) {
                    requestNext();
                }
            }

            @Override
            public void onDismissScreen() {
            }
        }, activity, event.getClass().getSimpleName(), null, new MediationAdRequest());
    }

    public boolean isReady() {
        return ready != null;
    }

    public void show() {
        CustomEventInterstitial shown = ready;
        ready = null;
        if (shown != null) {
            shown.showInterstitial();
        }
    }
}
