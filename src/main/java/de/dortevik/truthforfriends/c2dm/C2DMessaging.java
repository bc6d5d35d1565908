package de.dortevik.truthforfriends.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Push registration (Android Cloud to Device Messaging): {@link #register(Context)} asks the push
 * service for a registration id, which arrives at {@link PushReceiver} and is kept in the
 * preferences file "com.google.android.c2dm"; {@link #getRegistrationId(Context)} reads it back.
 */
public class C2DMessaging {

	public static final String REGISTER_ACTION = "com.google.android.c2dm.intent.REGISTER";
	public static final String REGISTRATION_ACTION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

	private static final String TAG = "C2DMessaging";
	private static final String SERVICE_PACKAGE = "com.google.android.gsf";
	private static final String EXTRA_APPLICATION = "app";
	private static final String EXTRA_SENDER = "sender";
	private static final String PREFERENCES = "com.google.android.c2dm";
	private static final String KEY_REGISTRATION_ID = "dm_registration";

	private C2DMessaging() {
	}

	/** The stored registration id, "" when there is none. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(KEY_REGISTRATION_ID, "");
	}

	/** Called by PushReceiver with the id from the push service. */
	public static void setRegistrationId(Context context, String registrationId) {
		// Written with commit, so the id is on disk before this returns.
		preferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
	}

	/**
	 * Sends the registration request to the push service. The sender account is not in the sources;
	 * the app's package stands in for it. Without a push service (or when it may not be started)
	 * nothing happens.
	 */
	public static void register(Context context) {
		Intent intent = new Intent(REGISTER_ACTION);
		// Addressed to the push service package only, so no other app gets the request.
		intent.setPackage(SERVICE_PACKAGE);
		intent.putExtra(EXTRA_APPLICATION,
				PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra(EXTRA_SENDER, context.getPackageName());
		try {
			// startService returns null when no service matches, as on a device without the push
			// service.
			if (context.startService(intent) == null) {
				Log.i(TAG, "no push service");
			}
		} catch (RuntimeException e) {
			Log.i(TAG, "push service not available: " + e);
		}
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
