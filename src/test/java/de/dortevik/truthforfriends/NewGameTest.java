/*
 * Drives the new-game flows under Robolectric against the local test server inherited from
 * AppDriver, moving from screen to screen by building each activity from the intent the previous
 * one started. `start` signs a user in, optionally uploads a picture, opens GameList and waits for
 * the cached user before opening ChooseGameType. Each test then walks its path: an email dialog,
 * the Facebook friend picker, or the random-player choice, then guessing (`guessOne`) and
 * answering (`answerAll`, `comment`). Results that launched activities return are handed back with
 * `receiveResult`. The outcome is checked on the server through JSON endpoints (`rowsOf`,
 * `firstAnswerToGuess`) rather than only on screen.
 */
package de.dortevik.truthforfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.facebook.android.Facebook;
import com.facebook.android.R;

import de.dortevik.truthforfriends.activity.*;
import de.dortevik.truthforfriends.application.TruthForFriends;
import de.dortevik.truthforfriends.model.CurrentGameState;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** Starting a new game (email, Facebook friend, random player), answering its questions, and what follows. */
public class NewGameTest extends AppDriver {

	/**
	 * Base64 image payload that `start` posts to the upload endpoint when a picture is asked for.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	@Test
	public void emailGameWithKnownAddressIsWaitingForMeAndPlayableForThem() {
		// The partner exists before the game starts, so the email game goes to a known account;
		// the arguments after the name are gender 1, age index 2 and no Facebook id.
		server.addUser("bob@example.com", "secret123", "Bob", 1, 2, null);
		ChooseGameType type = start("ann@example.com", "Ann", true);
		enterEmail(type, "bob@example.com");
		// Entering an email leads to AnswerInterim; all three questions are answered without
		// revoking, and the third question's screen leads to NewGameInterim.
		NewGameInterim done = next(answerAll(next(type, AnswerInterim.class), false), NewGameInterim.class);
		click(done, R.id.btnNext);
		next(done, GameList.class);
		// The creator sees the game as waiting on the partner, while the partner sees it as
		// playable against the creator.
		assertEquals("waiting Bob", rowsOf("ann@example.com"));
		assertEquals("playable Ann", rowsOf("bob@example.com"));
		// The partner's first guess question carries the creator's chosen answer together with the
		// text that `comment` typed.
		assertEquals("{\"id\":11,\"comment\":\"my comment\"}", firstAnswerToGuess("bob@example.com"));
	}

	@Test
	public void premiumUserGetsAPremiumQuestionWithThePremiumLook() {
		server.addUser("ann@example.com", "secret123", "Ann", 0, 2, null);
		// Posting a purchase for this account before the flow starts is what makes the user
		// premium on the server.
		json("/account/purchase", "sid", server.login("ann@example.com"), "data[0]", "order", "signature[0]", "signed");
		ChooseGameType type = start("ann@example.com", "Ann", true);
		enterEmail(type, "bob@example.com");
		AnswerInterim interim = next(type, AnswerInterim.class);
		click(interim, R.id.btnNext);
		AnswerQuestion question = next(interim, AnswerQuestion.class);
		// A premium question shows the badge and paints its container in the lightYellow color
		// resource.
		assertEquals(View.VISIBLE, question.findViewById(R.id.ivPremiumBadge).getVisibility());
		assertEquals(question.getResources().getColor(R.color.lightYellow),
				((ColorDrawable) question.findViewById(R.id.rlContainer).getBackground()).getColor());
	}

	@Test
	public void emailGameWithUnknownAddressInvitesAndReturnsToGameList() {
		ChooseGameType type = start("ann@example.com", "Ann", true);
		enterEmail(type, "nobody@example.com");
		AnswerQuestion last = answerAll(next(type, AnswerInterim.class), false);
		// A one-element array lets the lambda keep the dialog it matched, because a lambda cannot
		// assign a local variable.
		AlertDialog[] invited = new AlertDialog[1];
		// Polls until the newest dialog's title equals the playerInvited string; the dialog that
		// matched is stored for the click below.
		waitUntil(() -> last.getString(R.string.playerInvited).equals(String.valueOf(
				shadowOf(invited[0] = ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		invited[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(last, GameList.class);
		// An unknown address gets an invite rather than a game, so the creator's list is empty;
		// `rowsOf` joins zero rows to "".
		assertEquals("", rowsOf("ann@example.com"));
	}

	@Test
	public void facebookFriendWithoutAccountGetsTheInvitePost() {
		Facebook.userId = "100001";
		server.addUser("bob@example.com", "secret123", "Bob", 1, 2, "100002");
		ChooseGameType type = start("ann@example.com", "Ann", true);
		click(type, R.id.btnFacebook);
		// The friend picker is started for a result, so it is built from that same intent so that
		// its result can be handed back.
		Intent request = shadowOf(type).getNextStartedActivity();
		Friends friends = Robolectric.buildActivity(Friends.class, request).setup().get();
		ViewGroup already = friends.findViewById(R.id.llAlreadyInGame);
		ViewGroup notYet = friends.findViewById(R.id.llNotYetInGame);
		// The friend lists fill asynchronously; once the not-yet section has children, both
		// sections are complete.
		waitUntil(() -> notYet.getChildCount() > 0);
		assertEquals("Bob", text(already.getChildAt(0).findViewById(R.id.tvName)));
		// The only registered friend appears under already-in-game, and the two friends without an
		// account appear under not-yet.
		assertEquals(2, notYet.getChildCount());

		notYet.getChildAt(0).performClick();
		// Feeds the picker's result code and intent back to ChooseGameType as if the picker had
		// returned, which carries the chosen friend into the game.
		shadowOf(type).receiveResult(request, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
		AnswerQuestion last = answerAll(next(type, AnswerInterim.class), false);
		next(last, GameList.class); // after the stand-in's feed dialog for 200001
		// Picking a friend without an account sends an invite post instead of creating a game, so
		// no row appears.
		assertEquals("", rowsOf("ann@example.com"));
	}

	@Test
	public void randomGameJoinsTheSuggestedPlayerPickedByShaking() {
		// Four pool games differ in gender and age index. The test expects only the two with
		// gender 0 and age index 2 to be offered after choosing female and the spinner position
		// below.
		pool("carla@example.com", "Carla", 0, 2);
		pool("dora@example.com", "Dora", 0, 2);
		pool("ed@example.com", "Ed", 1, 2);
		pool("fay@example.com", "Fay", 0, 4);
		ChooseGameType type = start("ann@example.com", "Ann", true);
		click(type, R.id.btnRandom);
		ChooseGender gender = next(type, ChooseGender.class);
		click(gender, R.id.rdFemale);
		((Spinner) gender.findViewById(R.id.spnMinAge)).setSelection(3); // age index 2
		click(gender, R.id.btnGo);
		ChoosePlayer player = next(gender, ChoosePlayer.class);
		// The first suggestion is shown once Shake is pressed, and `shake` then moves the animator
		// to the next suggestion.
		click(player, R.id.btnShake);
		ViewAnimator games = player.findViewById(R.id.vGameAnimator);
		assertEquals(2, games.getChildCount());
		assertEquals("Carla", text(games.getCurrentView().findViewById(R.id.tvName)));
		shake(player);
		assertEquals("Dora", text(games.getCurrentView().findViewById(R.id.tvName)));
		// Joining the shown suggestion skips AnswerInterim and starts at GuessInterim, because the
		// pool game already holds that player's answer.
		games.getCurrentView().findViewById(R.id.btnOk).performClick();

		// Guesses the pool player's single question, answers three questions, and reaches
		// FinishInterim.
		FinishInterim finish = next(answerAll(guessOne(next(player, GuessInterim.class)), false), FinishInterim.class);
		// The turn reaches the server asynchronously, so the test waits until the joined player
		// sees the game as playable before leaving FinishInterim.
		waitUntil(() -> rowsOf("dora@example.com").equals("playable Ann"));
		click(finish, R.id.btnNext);
		next(finish, GameList.class);
		assertEquals("waiting Dora", rowsOf("ann@example.com"));
	}

	@Test
	public void randomGameWithoutSuggestionGoesToThePool() {
		ChooseGameType type = start("ann@example.com", "Ann", true);
		click(type, R.id.btnRandom);
		ChooseGender gender = next(type, ChooseGender.class);
		click(gender, R.id.btnGo);
		// With no pool games to suggest, Go leads straight to answering, and the last answer leads
		// to PoolInterim instead of NewGameInterim.
		PoolInterim pool = next(answerAll(next(gender, AnswerInterim.class), false), PoolInterim.class);
		click(pool, R.id.btnNext);
		next(pool, GameList.class);
		// A pool game has no partner yet; the server names the partner "Random player".
		assertEquals("waiting Random player", rowsOf("ann@example.com"));
	}

	@Test
	public void finishInterimSendsTheTurnThenInvitesFacebookFriends() {
		server.addUser("ann@example.com", "secret123", "Ann", 0, 2, null);
		server.addUser("bob@example.com", "secret123", "Bob", 1, 2, "100002");
		// The creator's turn goes straight to the server, with one response for question 1, so the
		// game is waiting in the second user's list.
		json("/game/createemailgame", "sid", server.login("ann@example.com"), "email", "bob@example.com",
				"responses[1][id]", "12");
		signIn("bob@example.com", "Bob");
		GameList list = open(GameList.class);
		// Waits for the list to load before tapping the game row.
		waitUntil(() -> ((ViewGroup) list.findViewById(R.id.llGames)).getChildCount() > 0);
		list.findViewById(R.id.gameEntry).performClick();

		// The second user guesses the creator's answer, then answers three questions.
		FinishInterim finish = next(answerAll(guessOne(next(list, GuessInterim.class)), false), FinishInterim.class);
		waitUntil(() -> rowsOf("ann@example.com").equals("playable Bob"));
		click(finish, R.id.btnNext);
		InviteInterim invite = next(finish, InviteInterim.class);
		// Expects both listed friends to be checked out of two, formatted through the app's string
		// resource.
		assertEquals(invite.getString(R.string.inviteInterstitialXFromYSelected, 2, 2), text(invite.findViewById(R.id.tvCheckedCount)));
		click(invite, R.id.btnInvite);
		next(invite, GameList.class);
	}

	@Test
	public void invalidEmailRevokedAnswerAndIncompleteProfile() {
		Facebook.userId = "100001";
		server.addUser("bob@example.com", "secret123", "Bob", 1, 2, null);
		ChooseGameType type = start("ann@example.com", "Ann", false);

		// An address without "@" form is rejected with the invalidEmail dialog, and no activity
		// starts.
		enterEmail(type, "bob at example");
		dialog(type, R.string.invalidEmail);
		assertNull(shadowOf(type).getNextStartedActivity());

		enterEmail(type, "bob@example.com");
		// Revokes the first answer once before answering it properly, to check that going back
		// from the comment keeps all three questions open.
		AnswerQuestion last = answerAll(next(type, AnswerInterim.class), true);
		// After the last answer, the app asks for the missing profile data with IncompleteProfile,
		// and the extra names the email case.
		Intent request = shadowOf(last).getNextStartedActivity();
		assertEquals(IncompleteProfile.WHAT_EMAIL, request.getIntExtra(IncompleteProfile.EXTRA_WHAT, 0));
		IncompleteProfile profile = Robolectric.buildActivity(IncompleteProfile.class, request).setup().get();
		click(profile, R.id.llUseFbImage); // connects Facebook and takes its picture
		waitUntil(() -> profile.isFinishing());
		// Only the result code is handed back; the game is then sent and NewGameInterim follows.
		shadowOf(last).receiveResult(request, shadowOf(profile).getResultCode(), null);
		next(last, NewGameInterim.class);
		assertEquals("playable Ann", rowsOf("bob@example.com"));
	}

	/** A signed-in user (with a picture if asked) from GameList to ChooseGameType. */
	private ChooseGameType start(String email, String name, boolean picture) {
		signIn(email, name);
		if (picture) {
			// Uploads the embedded image so that the account has a picture before the flow starts.
			json("/account/uploadimage", "sid", server.login(email), "image", PNG);
		}
		GameList list = open(GameList.class);
		// The start button is pressed only after the app has cached the signed-in user.
		waitUntil(() -> ((TruthForFriends) list.getApplication()).getCachedUser() != null);
		click(list, R.id.btnStart);
		return next(list, ChooseGameType.class);
	}

	/** A user (gender, age index) with a pool game answering question 1. */
	private void pool(String email, String name, int gender, int age) {
		server.addUser(email, "secret123", name, gender, age, null);
		// Puts the user's random game into the pool with answer id 11 for question 1, as another
		// device would send it.
		json("/game/createrandomgame", "sid", server.login(email), "responses[1][id]", "11");
	}

	/**
	 * Precondition: the email button opens an AlertDialog whose custom view is the text field; the
	 * address is typed there and confirmed with the positive button.
	 */
	private static void enterEmail(ChooseGameType type, String email) {
		click(type, R.id.btnEmail);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) shadowOf(dialog).getView()).setText(email);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Answers the three questions (first revoking one answer if asked); returns the last AnswerQuestion. */
	private static AnswerQuestion answerAll(AnswerInterim interim, boolean revokeFirst) {
		click(interim, R.id.btnNext);
		// The interim starts the first question; each later question is built from the intent the
		// previous question started.
		Intent intent = started(interim);
		for (int i = 1; ; i++) {
			ActivityController<AnswerQuestion> controller = Robolectric.buildActivity(AnswerQuestion.class, intent).setup();
			AnswerQuestion question = controller.get();
			// The header must read question i of 3 for each i from 1 to 3.
			assertEquals(question.getString(R.string.questionXFromY, i, 3), text(question.findViewById(R.id.questionXFromY)));
			if (revokeFirst && i == 1) {
				comment(controller, false);
				// Going back from the comment screen undoes the pick, so all three questions are
				// still open.
				assertEquals(3, CurrentGameState.get().getRespondState().getOpenQuestionCount()); // revoked
			}
			comment(controller, true);
			// The third question returns without reading a started intent, because which screen
			// follows depends on the caller's flow.
			if (i == 3) {
				return question;
			}
			intent = started(question);
		}
	}

	/** Picks the first answer, then on AnswerComment comments and goes on, or goes back. */
	private static void comment(ActivityController<AnswerQuestion> controller, boolean next) {
		AnswerQuestion question = controller.get();
		tapFirstAnswer(question);
		Intent request = started(question);
		controller.pause();
		AnswerComment comment = Robolectric.buildActivity(AnswerComment.class, request).setup().get();
		if (next) {
			type(comment, R.id.edtComment, "my comment");
			click(comment, R.id.btnNext);
		} else {
			click(comment, R.id.actionbarBack);
		}
		shadowOf(question).receiveResult(request, shadowOf(comment).getResultCode(), null);
		// A question that finished after getting the result has moved on, so only a question that
		// stayed open, as after a back, is resumed.
		if (!question.isFinishing()) {
			controller.resume();
		}
	}

	/** Guesses the one question with its first answer; returns the AnswerInterim that follows. */
	private static AnswerInterim guessOne(GuessInterim interim) {
		click(interim, R.id.btnNext);
		GuessQuestion question = next(interim, GuessQuestion.class);
		tapFirstAnswer(question);
		Intent request = started(question);
		GuessComment comment = Robolectric.buildActivity(GuessComment.class, request).setup().get();
		click(comment, R.id.btnNext);
		shadowOf(question).receiveResult(request, shadowOf(comment).getResultCode(), null);
		AwesomeGuess awesome = next(question, AwesomeGuess.class);
		click(awesome, R.id.btnNext);
		return next(awesome, AnswerInterim.class);
	}

	/** Three strong readings of the accelerometer within 400 ms. */
	private static void shake(Activity activity) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		for (float x : new float[] {20, -20, 20}) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 0}).setTimestamp(System.nanoTime()).build());
		}
	}

	/** Taps the first answer button once all have appeared, as a user can. */
	private static void tapFirstAnswer(Activity question) {
		// Answers appear one after another, so the tap waits until the last child is visible. The
		// list must already hold children when this runs.
		ViewGroup answers = question.findViewById(R.id.llAnswers);
		waitUntil(() -> answers.getChildAt(answers.getChildCount() - 1).getVisibility() == View.VISIBLE);
		answers.getChildAt(0).performClick();
	}

	private static Intent started(Activity from) {
		Intent[] intent = new Intent[1];
		// getNextStartedActivity also removes the intent it returns, so each call to `started`
		// consumes one started activity.
		waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		return intent[0];
	}

	/**
	 * Wraps the checked exceptions of `post` so that tests and lambdas can call it without
	 * declaring them.
	 */
	private JSONObject json(String path, String... fields) {
		try {
			return post(path, fields);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The user's games on the server's list: "playable NAME" or "waiting NAME", comma separated. */
	private String rowsOf(String email) {
		JSONArray games = json("/game/list", "sid", server.login(email)).optJSONArray("games");
		return IntStream.range(0, games.length()).mapToObj(i -> (games.optJSONObject(i).optBoolean("playable") ? "playable " : "waiting ")
				+ games.optJSONObject(i).optJSONObject("partner").optString("name")).collect(Collectors.joining(", "));
	}

	/** The first answer to guess in the user's first game, with its comment. */
	private String firstAnswerToGuess(String email) {
		// Takes the id of the first game in the list, fetches that game, and returns its first
		// guess question's respondedAnswer as a JSON string.
		String sid = server.login(email);
		String id = json("/game/list", "sid", sid).optJSONArray("games").optJSONObject(0).optString("id");
		return json("/game/getgame", "sid", sid, "gameId", id).optJSONObject("game").optJSONArray("guessQuestions")
				.optJSONObject(0).optString("respondedAnswer");
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
