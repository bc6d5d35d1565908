/*
 * Builds server state the way other devices would: users with or without Facebook ids, games
 * posted through AppDriver.post, and uploaded pictures. It then signs the user in, opens GameList
 * and waits for the rows under llGames. Assertions read rows by position, so each test sets up the
 * order it expects: playable games first, then friends, then games waiting for the partner. Delete
 * mode, nudges, partner apps and push messages are driven through taps and broadcasts. The helpers
 * at the end read row names, visibility and the child a row's ViewAnimator switchers display.
 */
package de.dortevik.truthforfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.facebook.android.R;

import de.dortevik.truthforfriends.activity.GameList;
import de.dortevik.truthforfriends.activity.GuessInterim;
import de.dortevik.truthforfriends.activity.Splash;
import de.dortevik.truthforfriends.application.TruthForFriends;
import de.dortevik.truthforfriends.c2dm.C2DMessaging;
import de.dortevik.truthforfriends.model.CurrentGameState;
import de.dortevik.truthforfriends.utils.Storage;
import de.dortevik.truthforfriends.widgets.NullableRemoteImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Supplier;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The game list: games, friends and partner apps from /game/list, and what tapping them does. */
public class GameListTest extends AppDriver {

	/**
	 * Emails of the users the tests create; ME is the account each test signs in.
	 */
	private static final String ME = "me@example.com", BOB = "bob@example.com", CARL = "carl@example.com";

	@Test
	public void showsPlayableGamesThenFriendsThenWaitingGamesUnderMyHeader() throws Exception {
		// ME's Facebook id brings in friend rows: Dora, who also plays, and two entries expected
		// as Anna Facebook and Ben Facebook. Bob and Carl have no Facebook id.
		user(ME, "Me", "100001");
		user("dora@example.com", "Dora", "100003");
		user(BOB, "Bob", null);
		user(CARL, "Carl", null);
		// Bob's game waits for ME, so it is playable; ME's game with Carl waits for Carl.
		createGame(BOB, ME);
		createGame(ME, CARL);
		String myImage = uploadImage(ME);
		signIn(ME, "Me");

		GameList list = open(GameList.class);
		// Five rows: one playable game, three friends and one waiting game, in the order asserted
		// next.
		waitUntil(() -> rows(list).size() == 5);

		assertEquals("[Bob, Dora, Anna Facebook, Ben Facebook, Carl]", names(list).toString());
		View header = list.findViewById(R.id.rlHeader);
		assertEquals("Me", text(header, R.id.tvName));
		// The header shows the URL the upload returned.
		assertEquals(myImage, ((NullableRemoteImageView) header.findViewById(R.id.rivImage)).getImageUrl());
		// Row 2 is the first Facebook-only friend; its picture URL comes from the friend data.
		assertTrue(((NullableRemoteImageView) rows(list).get(2).findViewById(R.id.rivImage)).getImageUrl().endsWith("/friend1.png"));
		// String.format with the default locale builds the expected text, e.g. "0.0%" under an
		// English locale; a new game has a score of 0.
		assertEquals(String.format("%.1f%%", 0f), text(rows(list).get(0), R.id.tvMatchingScore));
		assertEquals(View.VISIBLE, shown(list, R.id.tvGamesHeadline));
		assertEquals(View.GONE, shown(list, R.id.rlEmptyListPlaceholder));
		// ME has a Facebook id, so the connect button is hidden.
		assertEquals(View.GONE, shown(list, R.id.btnConnectWithFacebook));

		// The same load fills the application's caches: the user, rules, three Facebook posts, no
		// premium, and the premium item's price.
		TruthForFriends app = (TruthForFriends) RuntimeEnvironment.getApplication();
		assertEquals("Me", app.getCachedUser().getName());
		assertTrue(app.getRules() != null && app.getFbPosts().size() == 3 && !app.isPremium());
		assertEquals("0.99 EUR", app.getPurchasePrice("de.dortevik.questionsforfriends.premiumone"));
	}

	@Test
	public void refreshShowsAGameCreatedMeanwhile() throws Exception {
		user(BOB, "Bob", null);
		signIn(ME, "Me");
		GameList list = open(GameList.class);
		// Waiting for the placeholder makes sure the first load finished before the game is made.
		waitUntil(() -> shown(list, R.id.rlEmptyListPlaceholder) == View.VISIBLE);

		createGame(BOB, ME);
		// Only the refresh brings the new game in; no push is sent here.
		click(list, R.id.btnRefresh);
		waitUntil(() -> names(list).toString().equals("[Bob]"));
		assertEquals(View.GONE, shown(list, R.id.rlEmptyListPlaceholder));
	}

	@Test
	public void deleteModeDeletesATappedGameAfterYes() throws Exception {
		user(ME, "Me", null);
		user(BOB, "Bob", null);
		user(CARL, "Carl", null);
		createGame(BOB, ME);
		createGame(ME, CARL);
		signIn(ME, "Me");
		GameList list = open(GameList.class);
		waitUntil(() -> rows(list).size() == 2);

		click(list, R.id.tglDelete);
		// In delete mode a row's switchDelete shows child 1; once the deletion ends the mode,
		// child 0 returns.
		assertEquals(1, child(rows(list).get(0), R.id.switchDelete));
		rows(list).get(0).performClick();
		// The question names the partner; yes deletes the game and its row goes away.
		answer(list.getString(R.string.areYouSureDeleteX, "Bob"), AlertDialog.BUTTON_POSITIVE);

		waitUntil(() -> names(list).toString().equals("[Carl]"));
		assertFalse(list.findViewById(R.id.tglDelete).isSelected());
		assertEquals(0, child(rows(list).get(0), R.id.switchDelete));
	}

	@Test
	public void deleteModeHidesATappedFriendAfterYes() throws Exception {
		user(ME, "Me", "100001");
		user("dora@example.com", "Dora", "100003");
		signIn(ME, "Me");
		GameList list = open(GameList.class);
		// No games exist, so the three rows are the friends Dora, Anna Facebook and Ben Facebook.
		waitUntil(() -> rows(list).size() == 3);

		click(list, R.id.tglDelete);
		rows(list).get(0).performClick();
		answer(list.getString(R.string.areYouSureHideFriendX, "Dora"), AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> names(list).toString().equals("[Anna Facebook, Ben Facebook]"));
	}

	@Test
	public void tappingANudgeableWaitingGameNudgesIt() throws Exception {
		user(ME, "Me", null);
		user(CARL, "Carl", null);
		createGame(ME, CARL);
		signIn(ME, "Me");
		GameList list = open(GameList.class);
		waitUntil(() -> rows(list).size() == 1);
		// Child 0 of switchNudge marks a game not yet nudged; after the tap it shows child 1 and
		// Carl has received one nudge.
		assertEquals(0, child(rows(list).get(0), R.id.switchNudge));

		rows(list).get(0).performClick();
		waitUntil(() -> list.getString(R.string.nudgeConfirmed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, child(rows(list).get(0), R.id.switchNudge));
		assertEquals(1, server.getNudgesReceived(CARL));
	}

	@Test
	public void atMostTwoPartnerAppsShowAndOpenTheirStorePageAndNoneHidesTheSection() throws Exception {
		user(ME, "Me", null);
		user(BOB, "Bob", null);
		createGame(BOB, ME);
		signIn(ME, "Me");
		// The server offers three partner apps, of which GameList must show two.
		server.setPartnerApps(3);
		GameList list = open(GameList.class);
		// apps is read once, so the refresh below is expected to refill this same container.
		LinearLayout apps = list.findViewById(R.id.llCpsApps);
		waitUntil(() -> rows(list).size() == 1);

		assertEquals(2, apps.getChildCount());
		assertTrue(shown(list, R.id.tvCpsApps) == View.VISIBLE && shown(list, R.id.rlCpsApps) == View.VISIBLE);
		assertEquals("Word Friends", text(apps.getChildAt(0), R.id.tvName));
		assertTrue(apps.getChildAt(0).performClick());
		// A tap opens the app's market page through ACTION_VIEW.
		Intent store = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.wordfriends", store.getDataString());

		server.setPartnerApps(0);
		// The refresh returns no apps, so the container empties and both section views hide.
		refresh(list);
		assertEquals(0, apps.getChildCount());
		assertTrue(shown(list, R.id.tvCpsApps) == View.GONE && shown(list, R.id.rlCpsApps) == View.GONE);
	}

	@Test
	public void aPushMessageShowsANotificationAndReloadsTheListWhichSendsTheStoredRegistrationId() throws Exception {
		user(BOB, "Bob", null);
		signIn(ME, "Me");
		// A registration broadcast with the app's category; the app must store the id before the
		// list is opened.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(C2DMessaging.REGISTRATION_ACTION)
				.addCategory("de.dortevik.questionsforfriends").putExtra("registration_id", "reg-42"));
		waitUntil(() -> "reg-42".equals(C2DMessaging.getRegistrationId(RuntimeEnvironment.getApplication())));
		GameList list = open(GameList.class);
		waitUntil(() -> shown(list, R.id.rlEmptyListPlaceholder) == View.VISIBLE);
		// Loading the list sent the stored id to the server as ME's push token.
		assertEquals("reg-42", server.getPushToken(ME));

		createGame(BOB, ME);
		// The push arrives while GameList is open and must both notify and reload, bringing in
		// Bob's new game.
		push("your turn");
		waitUntil(() -> names(list).toString().equals("[Bob]"));
		NotificationManager manager = list.getSystemService(NotificationManager.class);
		// A Supplier, so each call reads the notification list afresh and sees later pushes.
		Supplier<Notification> latest = () -> shadowOf(manager).getAllNotifications().get(0);
		assertEquals("your turn", String.valueOf(shadowOf(latest.get()).getContentText()));
		assertEquals(Splash.class.getName(), shadowOf(latest.get().contentIntent).getSavedIntent().getComponent().getClassName());
		// The notification opens Splash, and with default settings its channel has a sound.
		assertNotNull(manager.getNotificationChannel(latest.get().getChannelId()).getSound());

		// Turning off pushSound must give the next notification a channel without sound.
		new Storage(list).store("pushSound", false);
		push("quiet turn");
		waitUntil(() -> "quiet turn".equals(String.valueOf(shadowOf(latest.get()).getContentText())));
		assertNull(manager.getNotificationChannel(latest.get().getChannelId()).getSound());
	}

	/** A push message as the push service delivers it to the app. */
	private static void push(String payload) {
		// The category must match what the app listens for; the payload becomes the notification's
		// text.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(C2DMessaging.RECEIVE_ACTION)
				.addCategory("de.dortevik.questionsforfriends").putExtra("payload", payload));
	}

	@Test
	public void tappingAPlayableGameLoadsItAndStartsTheTurn() throws Exception {
		user(ME, "Me", null);
		user(BOB, "Bob", null);
		int gameId = createGame(BOB, ME);
		signIn(ME, "Me");
		GameList list = open(GameList.class);
		waitUntil(() -> rows(list).size() == 1);

		rows(list).get(0).performClick();
		next(list, GuessInterim.class);
		// The tapped game must be the current game in CurrentGameState once GuessInterim opens.
		assertEquals(gameId, CurrentGameState.get().getGame().getId());
		assertEquals("Bob", CurrentGameState.get().getGame().getPartner().getName());
	}

	@Test
	public void anEmptyListShowsThePlaceholderAndHidesHeadlinesAndPartnerApps() {
		signIn(ME, "Me");
		GameList list = open(GameList.class);
		waitUntil(() -> shown(list, R.id.rlEmptyListPlaceholder) == View.VISIBLE);

		assertEquals(0, rows(list).size());
		assertEquals(View.GONE, shown(list, R.id.tvGamesHeadline));
		assertTrue(shown(list, R.id.tvCpsApps) == View.GONE && shown(list, R.id.rlCpsApps) == View.GONE);
		// ME has no Facebook id here, so the connect button shows; starting a game stays possible.
		assertEquals(View.VISIBLE, shown(list, R.id.btnConnectWithFacebook));
		assertTrue(list.findViewById(R.id.btnStart).isEnabled());
	}

	@Test
	public void inDeleteModeTapsOnlyAskAndNoKeepsTheEntry() throws Exception {
		user(ME, "Me", "100001");
		user(BOB, "Bob", null);
		user(CARL, "Carl", null);
		createGame(BOB, ME);
		createGame(ME, CARL);
		signIn(ME, "Me");
		GameList list = open(GameList.class);
		// Four rows: Bob's game, Anna Facebook, Ben Facebook and Carl's waiting game; Dora is not
		// created in this test.
		waitUntil(() -> rows(list).size() == 4);
		click(list, R.id.tglDelete);

		// Each tap in delete mode only asks, and no keeps the entry; row 1 is a friend, so its
		// question is the hide one.
		rows(list).get(0).performClick();
		answer(list.getString(R.string.areYouSureDeleteX, "Bob"), AlertDialog.BUTTON_NEGATIVE);
		rows(list).get(1).performClick();
		answer(list.getString(R.string.areYouSureHideFriendX, "Anna Facebook"), AlertDialog.BUTTON_NEGATIVE);
		rows(list).get(3).performClick();
		answer(list.getString(R.string.areYouSureDeleteX, "Carl"), AlertDialog.BUTTON_NEGATIVE);
		// Carl's row stays in delete mode after no, until the toggle ends it.
		assertEquals(1, child(rows(list).get(3), R.id.switchDelete));
		click(list, R.id.tglDelete);
		assertEquals(0, child(rows(list).get(3), R.id.switchDelete));

		refresh(list);
		// The refreshed list still holds all four; no screen started, and the tap on Carl's
		// waiting game sent no nudge.
		assertEquals("[Bob, Anna Facebook, Ben Facebook, Carl]", names(list).toString());
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(0, server.getNudgesReceived(CARL));
	}

	@Test
	public void aGameNudgedWithinTheHourToastsTheTimeLeftAndSendsNothing() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The default time zone is JVM-wide, so it is set for this test and restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			user(ME, "Me", null);
			user(CARL, "Carl", null);
			int gameId = createGame(ME, CARL);
			// ME nudges through the server directly, so the app loads a game nudged moments ago.
			post("/game/nudge", "sid", server.login(ME), "gameId", String.valueOf(gameId));
			signIn(ME, "Me");
			GameList list = open(GameList.class);
			waitUntil(() -> rows(list).size() == 1);
			assertEquals(1, child(rows(list).get(0), R.id.switchNudge));

			rows(list).get(0).performClick();
			// The tap must only toast the time left before the next nudge.
			waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			String toast = ShadowToast.getTextOfLatestToast().toString();
			// The expected text is the formatted message with a regex in place of the time:
			// "01:00:00", or "00:59:" with any seconds as time passes, e.g. "00:59:58". Escaping
			// the dots keeps the rest of the message literal.
			assertTrue(toast, toast.matches(list.getString(R.string.nudgePossibleIn, "(01:00:00|00:59:\\d\\d)").replace(".", "\\.")));
			// Still one nudge: the tap sent nothing.
			assertEquals(1, server.getNudgesReceived(CARL));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	// ------------------------------------------------------------------ helpers

	private void user(String email, String name, String fbUid) {
		// Each user gets the same password and, as in AppDriver.signIn, male and age index 2;
		// fbUid may be null.
		server.addUser(email, "secret123", name, 1, 2, fbUid);
	}

	/**
	 * Copies the children of llGames at call time, so a later rebuild does not change the returned
	 * list.
	 */
	private static List<View> rows(GameList list) {
		LinearLayout games = list.findViewById(R.id.llGames);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < games.getChildCount(); i++) {
			rows.add(games.getChildAt(i));
		}
		return rows;
	}

	private static List<String> names(GameList list) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(list)) {
			names.add(text(row, R.id.tvName));
		}
		return names;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int shown(GameList list, int id) {
		return list.findViewById(id).getVisibility();
	}

	/**
	 * Index of the child a row's ViewAnimator shows; 0 or 1 in these tests.
	 */
	private static int child(View row, int switcherId) {
		return ((ViewAnimator) row.findViewById(switcherId)).getDisplayedChild();
	}

	/** Taps refresh and waits until the rows are built anew. */
	private static void refresh(GameList list) {
		// Needs at least one row already, since before.get(0) throws on an empty list. The wait
		// ends when row 0 is a new View object, which shows the rows were rebuilt.
		List<View> before = rows(list);
		click(list, R.id.btnRefresh);
		waitUntil(() -> !rows(list).isEmpty() && rows(list).get(0) != before.get(0));
	}

	private static void answer(String message, int button) {
		// Waits as AppDriver.dialog does, matching the message text given, then presses the given
		// button.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	/** A game made by one user with another as the app sends /game/createemailgame; it is the other's turn. */
	private int createGame(String from, String to) throws Exception {
		// The form fields of a game creation; "possibleAnswerIds[1][]" repeats once for each
		// answer. The reply's gameId is returned.
		return post("/game/createemailgame", "responses[1][id]", "11", "possibleAnswerIds[1][]", "11",
				"possibleAnswerIds[1][]", "12", "sid", server.login(from), "email", to).getInt("gameId");
	}

	/** Uploads the stand-in's logo as the user's picture; returns the picture's URL. */
	private String uploadImage(String email) throws Exception {
		byte[] png;
		// The server's logo image serves as the picture. Its bytes go Base64-encoded in the image
		// field, and the reply's user.image holds the new URL.
		try (InputStream in = new URL(server.getBaseUrl() + "/images/logo.png").openStream()) {
			png = IOUtils.toByteArray(in);
		}
		return post("/account/uploadimage", "sid", server.login(email), "image", Base64.getEncoder().encodeToString(png))
				.getJSONObject("user").getString("image");
	}
}
