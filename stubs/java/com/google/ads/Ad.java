// Stand-in for com.google.ads.Ad (legacy AdMob SDK 6.x, an ad service): plain stand-in.
package com.google.ads;

/** An ad, as passed to {@link AdListener}. */
public interface Ad {
}
