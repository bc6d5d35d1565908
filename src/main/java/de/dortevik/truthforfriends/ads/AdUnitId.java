/*
 * Picks the AdMob full-screen unit id for the device, chosen once in the constructor and returned
 * by toString.
 */
package de.dortevik.truthforfriends.ads;

import android.content.Context;

public class AdUnitId {
	
	private static final int TABLET_MIN_WIDTH = 728;
	private static final String ADMOB_PHONE_FULLSCREEN = "YOUR_ADMOB_PHONE_AD_UNIT_ID";
	private static final String ADMOB_TABLET_FULLSCREEN = "YOUR_ADMOB_TABLET_AD_UNIT_ID";
	
	private String adId;
	
	public AdUnitId(Context context) {
		// Width is compared in raw pixels, not dp: an 800-pixel-wide screen gets the tablet id, a
		// 720-pixel one the phone id.
		if (context.getResources().getDisplayMetrics().widthPixels >= TABLET_MIN_WIDTH) {
			this.adId = ADMOB_TABLET_FULLSCREEN;
		} else {
			this.adId = ADMOB_PHONE_FULLSCREEN;
		}
	}
	
	public String toString() {
		return this.adId;
	}
}
