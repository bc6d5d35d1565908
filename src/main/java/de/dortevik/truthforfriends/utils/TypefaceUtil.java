/*
 * Loads each of two font assets on first request and keeps it in a static field, so later calls
 * with any context return the cached Typeface.
 */
package de.dortevik.truthforfriends.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceUtil {
	private static Typeface ledTypeface = null;
	private static Typeface vollkornTypeface = null;
	
	public static Typeface getLedTypeface(Context context) {
		if (ledTypeface == null) {
			ledTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DS-DIGIB.ttf");
		}
		return ledTypeface;
	}
	
	public static Typeface getVollkornTypeface(Context context) {
		if (vollkornTypeface == null) {
			vollkornTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Vollkorn-Bold.ttf");
		}
		return vollkornTypeface;
	}
}
