package de.dortevik.truthforfriends;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import de.dortevik.stubserver.GameServer;
import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.controller.AuthManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the tests: a fresh game server stand-in on a free port for each test, the app pointed
 * at it, and the steps a user takes: open a screen, click, follow the screen that opens, read dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

	protected GameServer server;

	@Before
	public void startServer() throws Exception {
		server = new GameServer();
		// Port 0 picks a free port; HTTP_HOST is static, so each test points it at its own server.
		server.start(0);
		AbstractApiRequest.HTTP_HOST = server.getBaseUrl();
	}

	/** Lets the requests still under way finish while the app lives, so none reports into the next test. */
	@After
	public void stopServer() {
		// AsyncTask's serial executor runs tasks in order, so the marker counts down only after
		// all tasks queued before it. A second round covers tasks queued by the first round's
		// results.
		for (int round = 0; round < 2; round++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			waitUntil(() -> done.getCount() == 0);
		}
		server.stop();
	}

	/** Runs the main looper until the condition holds; requests finish on real threads. */
	protected static void waitUntil(BooleanSupplier condition) {
		// Ten seconds at most; then the assert below fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling on every pass runs the results that request threads posted to the main
			// thread.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * A returning user on this device: the account (made on the server if new: male, age index 2)
	 * with a fresh session and its credentials stored as a login leaves them.
	 */
	protected void signIn(String email, String name) {
		// An existing account keeps its password and profile.
		if (server.getPassword(email) == null) {
			server.addUser(email, "secret123", name, 1, 2, null);
		}
		AuthManager auth = new AuthManager(Robolectric.buildActivity(Activity.class).get());
		auth.setLoginCredentials(email, server.getPassword(email));
		// The session comes straight from the server, so the app sends no login request.
		auth.setSessionId(server.login(email));
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Waits for the activity to start another screen, checks its class and opens it. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent[] intent = new Intent[1];
		waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertTrue(intent[0].getComponent().getClassName(), intent[0].getComponent().getClassName().equals(type.getName()));
		// The new activity is built with the captured intent, so its extras reach it.
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}

	/** A form POST to the server stand-in, as another device sends it; returns its (error-free) JSON reply. */
	protected JSONObject post(String endPoint, String... fields) throws Exception {
		// fields are name/value pairs; names may repeat, and an odd count throws.
		StringBuilder body = new StringBuilder("endPoint=" + endPoint + "&version=1.0&os=android");
		for (int i = 0; i < fields.length; i += 2) {
			body.append('&').append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + endPoint).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		JSONObject reply = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(reply.toString(), !reply.has("error"));
		return reply;
	}

	protected static void click(Activity activity, int viewId) {
		assertTrue(activity.findViewById(viewId).performClick());
		// Idles so that work the click posted has run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int viewId, String text) {
		((TextView) activity.findViewById(viewId)).setText(text);
	}

	/** Waits for a dialog showing the given string resource as its message, and returns it. */
	protected static AlertDialog dialog(Activity activity, int messageId) {
		String message = activity.getString(messageId);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
