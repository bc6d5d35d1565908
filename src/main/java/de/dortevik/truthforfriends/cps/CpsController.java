/*
 * Opens the app store details page for a package id, and picks phone or tablet images from the
 * screen width.
 */
package de.dortevik.truthforfriends.cps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CpsController {
	private static final int TABLET_MIN_WIDTH = 728;
	public static final String MARKET_URI = "market://details?id=%s";

	public static void startCpsIntent(Context context, String packageId) {
		String url = String.format(MARKET_URI, packageId);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}
	
	public static ImageSize getImageSize(Context context) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// Width is in raw pixels, not density-independent units, so any screen 728 or more pixels
		// wide gets TABLET; e.g. 1080 pixels wide gives TABLET.
		return width >= TABLET_MIN_WIDTH ? ImageSize.TABLET : ImageSize.PHONE;
	}
	
}
