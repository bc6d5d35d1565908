package de.dortevik.truthforfriends.appirater;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.R;

/**
 * Asks the user to rate the app (after Appirater for iOS). Launches and foreground entries count as
 * uses, finished rounds as significant events, all in the preferences file "appirater". Once the app
 * is at least {@link #DAYS_UNTIL_PROMPT} days in use and has {@link #USES_UNTIL_PROMPT} uses or
 * {@link #EVENTS_UNTIL_PROMPT} significant events, a call with canPromptForRating and an Activity
 * shows the rate dialog (layout appirater): "rate" opens the store page, "later" starts counting
 * anew, "no thanks" (and "rate") end the asking for good.
 */
public class Appirater {

	static final int USES_UNTIL_PROMPT = 15;
	static final int EVENTS_UNTIL_PROMPT = 5;
	static final int DAYS_UNTIL_PROMPT = 3;

	/**
	 * One day in milliseconds (86,400,000), so the three-day wait is 259,200,000 ms.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	private static final String PREFERENCES = "appirater";
	private static final String KEY_USES = "uses";
	private static final String KEY_EVENTS = "significantEvents";
	private static final String KEY_FIRST_USE = "firstUse";
	private static final String KEY_DONT_ASK = "dontAskAgain";

	/** Keeps a second dialog from opening while one is shown. */
	private static boolean dialogShown;

	private Appirater() {
	}

	public static void appLaunched(Context context, boolean canPromptForRating) {
		count(context, KEY_USES, canPromptForRating);
	}

	public static void appEnteredForeground(Context context, boolean canPromptForRating) {
		count(context, KEY_USES, canPromptForRating);
	}

	public static void userDidSignificantEvent(Context context, boolean canPromptForRating) {
		count(context, KEY_EVENTS, canPromptForRating);
	}

	private static void count(Context context, String key, boolean canPromptForRating) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// After "rate" or "no thanks" nothing is counted any more, and the dialog never comes
		// again.
		if (prefs.getBoolean(KEY_DONT_ASK, false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		// The first counted call starts the clock, and 0 means not set yet. The cancel listener
		// below later moves it to the moment of "later".
		if (prefs.getLong(KEY_FIRST_USE, 0) == 0) {
			editor.putLong(KEY_FIRST_USE, System.currentTimeMillis());
		}
		editor.putInt(key, prefs.getInt(key, 0) + 1);
		// Committed before the check below, which reads prefs again and so must see the new count.
		editor.commit();

		// A non-Activity context, such as the Application, only counts. The dialog waits for a
		// later due call from an Activity.
		if (canPromptForRating && context instanceof Activity && isRatingDue(prefs)) {
			showRateDialog((Activity) context, prefs);
		}
	}

	private static boolean isRatingDue(SharedPreferences prefs) {
		// Example: first use 3 days ago with 4 uses and 5 events is due. With 14 uses and 4 events
		// it is not, and before 3 days nothing is due.
		long inUse = System.currentTimeMillis() - prefs.getLong(KEY_FIRST_USE, 0);
		return inUse >= DAYS_UNTIL_PROMPT * DAY_MS
				&& (prefs.getInt(KEY_USES, 0) >= USES_UNTIL_PROMPT
						|| prefs.getInt(KEY_EVENTS, 0) >= EVENTS_UNTIL_PROMPT);
	}

	private static void showRateDialog(final Activity activity, final SharedPreferences prefs) {
		// The flag is static, so it covers every activity of the process. A finishing activity
		// gets no dialog, and the flag stays false so a later call can try again.
		if (dialogShown || activity.isFinishing()) {
			return;
		}
		// The strings may name the app with %1$s; format arguments they don't use are ignored.
		final String appName = activity.getString(R.string.app_name);
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle(activity.getString(R.string.APPIRATER_MESSAGE_TITLE, appName));
		dialog.setContentView(R.layout.appirater);
		((TextView) dialog.findViewById(R.id.appirater_message_area))
				.setText(activity.getString(R.string.APPIRATER_MESSAGE, appName));

		TextView rate = (TextView) dialog.findViewById(R.id.appirater_rate_button);
		rate.setText(activity.getString(R.string.APPIRATER_RATE_BUTTON, appName));
		rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored before the store is opened, so the asking ends even when no store app can
				// be started.
				prefs.edit().putBoolean(KEY_DONT_ASK, true).commit();
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + activity.getPackageName())));
				} catch (ActivityNotFoundException e) {
					// no store app on this device
				}
				// dismiss, not cancel: cancel would run the cancel listener and restart the
				// counting instead.
				dialog.dismiss();
			}
		});

		TextView later = (TextView) dialog.findViewById(R.id.appirater_rate_later_button);
		later.setText(activity.getString(R.string.APPIRATER_RATE_LATER, appName));
		later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel also runs the cancel listener below, which resets the counters and the
				// clock.
				dialog.cancel();
			}
		});

		TextView cancel = (TextView) dialog.findViewById(R.id.appirater_cancel_button);
		cancel.setText(activity.getString(R.string.APPIRATER_CANCEL_BUTTON, appName));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs.edit().putBoolean(KEY_DONT_ASK, true).commit();
				dialog.dismiss();
			}
		});

		// "Later" and the back key: count anew from now.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				prefs.edit().putLong(KEY_FIRST_USE, System.currentTimeMillis())
						.putInt(KEY_USES, 0).putInt(KEY_EVENTS, 0).commit();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Runs on every way out (rate, later, no thanks, back), since cancel ends in a
				// dismiss too.
				dialogShown = false;
			}
		});
		// Set before show() so that a count arriving while the dialog opens finds it taken.
		dialogShown = true;
		dialog.show();
	}
}
