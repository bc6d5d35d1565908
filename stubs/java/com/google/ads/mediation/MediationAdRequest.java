// Stand-in for com.google.ads.mediation.MediationAdRequest (legacy AdMob SDK 6.x): plain stand-in,
// a type only.
package com.google.ads.mediation;

/** The request details AdMob passes to a mediation adapter; carries nothing here. */
public class MediationAdRequest {
}
