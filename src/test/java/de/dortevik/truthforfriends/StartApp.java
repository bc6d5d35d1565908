/*
 * Runs the app for viewing rather than checking. It builds Splash first, reads the server URL's
 * port from that activity's string resource and starts GameServer on it. It then lets 2.5 seconds
 * pass on the main looper, prints the visible views of the current screen and builds the next
 * screen from the intent that screen started. The walk stops after ten screens or when a screen
 * starts nothing, and the finally block stops the server in both cases.
 */
package de.dortevik.truthforfriends;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.android.R;

import de.dortevik.stubserver.GameServer;
import de.dortevik.truthforfriends.activity.Splash;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the game server stand-in on the port of the app's server setting, then the
 * launcher activity under Robolectric, following each started screen and printing its views.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(Splash.class).setup().get();
		GameServer server = new GameServer();
		server.start(Uri.parse(activity.getString(R.string.gameServerUrl)).getPort());
		try {
			for (int screens = 0; activity != null && screens < 10; screens++) {
				// 2.5 seconds is enough for timed starts such as the splash's delay, which
				// StartTest crosses at 2100 ms.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
				print(activity);
				Intent next = shadowOf(activity).getNextStartedActivity();
				// The next screen is built from the started intent, so it receives that intent's
				// extras.
				activity = next == null ? null
						: Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		} finally {
			server.stop();
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped together with everything under it.
		if (!view.isShown()) {
			return;
		}
		// Prints only ids from the app's own resources, whose top byte is 0x7f. Children are still
		// walked, with the same indent.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + " ("
					+ view.getClass().getSimpleName() + ")" + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
