package de.dortevik.truthforfriends.c2dm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.facebook.android.R;

import de.dortevik.truthforfriends.activity.Splash;
import de.dortevik.truthforfriends.utils.Storage;

/**
 * Receives push messages. The instance the manifest declares (no listener) gets the push service's
 * intents: it stores a registration id ("registration_id") through C2DMessaging and relays a message
 * ("payload") as the app-internal broadcast &lt;package&gt;.PUSH and as a notification that opens
 * the app, with sound while the stored "pushSound" switch is on. An instance registered with
 * {@link PushFilter} and an {@link OnPushListener} hands the payload of that broadcast to the
 * listener.
 */
public class PushReceiver extends BroadcastReceiver {

	public static final String EXTRA_PAYLOAD = "payload";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	/** Appended to the package name to give the action of the relayed message. */
	public static final String PUSH_ACTION_SUFFIX = ".PUSH";
	/**
	 * One id for every message, so each new message replaces the previous notification.
	 */
	private static final int NOTIFICATION_ID = 1;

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
		// A listener instance handles only the relay. It never stores a registration id or posts a
		// notification.
		if (onPushListener != null) {
			// abortBroadcast applies only to ordered broadcasts. The relay below goes out with
			// plain sendBroadcast, and the notification is posted anyway, so true does not
			// suppress it.
			if (onPushListener.onReceivedPushNotification(payload) && isOrderedBroadcast()) {
				abortBroadcast();
			}
			return;
		}

		String action = intent.getAction();
		if (C2DMessaging.REGISTRATION_ACTION.equals(action)) {
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			// A registration reply without an id leaves the stored id as it is.
			if (registrationId != null) {
				C2DMessaging.setRegistrationId(context, registrationId);
			}
		} else if (C2DMessaging.RECEIVE_ACTION.equals(action)) {
			String packageName = context.getPackageName();
			Intent relay = new Intent(packageName + PUSH_ACTION_SUFFIX);
			// setPackage keeps the relay inside this app.
			relay.setPackage(packageName);
			relay.putExtra(EXTRA_PAYLOAD, payload);
			context.sendBroadcast(relay);
			showNotification(context, payload);
		}
	}

	/** From API 26 on the sound belongs to the channel, so each switch state has a channel of its own. */
	private void showNotification(Context context, String payload) {
		boolean sound = new Storage(context).receiveBoolean("pushSound", true);
		String appName = context.getString(R.string.app_name);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A channel's sound is fixed once created, so each switch state uses its own channel.
			// Creating an existing channel again only updates its name and keeps its settings.
			String channelId = sound ? "push" : "pushSilent";
			NotificationChannel channel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT);
			if (!sound) {
				channel.setSound(null, null);
			}
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context).setDefaults(sound ? Notification.DEFAULT_SOUND : 0);
		}
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, Splash.class), 0);
		manager.notify(NOTIFICATION_ID, builder.setSmallIcon(R.drawable.ic_push)
				.setContentTitle(appName).setContentText(payload)
				.setContentIntent(open).setAutoCancel(true).build());
	}
}
