package de.dortevik.truthforfriends.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives push messages. The instance the manifest declares (no listener) gets the push service's
 * intents: it stores a registration id ("registration_id") through C2DMessaging and relays a message
 * ("payload") as the app-internal broadcast &lt;package&gt;.PUSH. An instance registered with
 * {@link PushFilter} and an {@link OnPushListener} hands the payload of that broadcast to the
 * listener.
 */
public class PushReceiver extends BroadcastReceiver {

	public static final String EXTRA_PAYLOAD = "payload";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	/** Appended to the package name to give the action of the relayed message. */
	public static final String PUSH_ACTION_SUFFIX = ".PUSH";

	public interface OnPushListener {
		/** @return true when the message is handled, which ends an ordered broadcast here */
		boolean onReceivedPushNotification(String payload);
	}

	/** Matches the relayed message of the given package. */
	public static class PushFilter extends IntentFilter {
		public PushFilter(String packageName) {
			super(packageName + PUSH_ACTION_SUFFIX);
		}
	}

	private OnPushListener onPushListener;

	public PushReceiver() {
	}

	public void setOnPushListener(OnPushListener onPushListener) {
		this.onPushListener = onPushListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String payload = intent.getStringExtra(EXTRA_PAYLOAD);
		if (onPushListener != null) {
			if (onPushListener.onReceivedPushNotification(payload) && isOrderedBroadcast()) {
				abortBroadcast();
			}
			return;
		}

		String action = intent.getAction();
		if (C2DMessaging.REGISTRATION_ACTION.equals(action)) {
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			if (registrationId != null) {
				C2DMessaging.setRegistrationId(context, registrationId);
			}
		} else if (C2DMessaging.RECEIVE_ACTION.equals(action)) {
			String packageName = context.getPackageName();
			Intent relay = new Intent(packageName + PUSH_ACTION_SUFFIX);
			relay.setPackage(packageName);
			relay.putExtra(EXTRA_PAYLOAD, payload);
			context.sendBroadcast(relay);
		}
	}
}
