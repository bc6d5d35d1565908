/*
 * Plays turns of a two-player game through the activities. startGameOfAWithB posts A's answers
 * straight to the server; each player's GameList is then opened and its one row tapped to enter
 * the turn. guess and answerAll walk the question screens. Robolectric only records started
 * activities, so each comment screen is built from the recorded intent and its result handed back
 * to the question screen. meter reads the friend-o-meter back from its LED drawables, and the
 * score in the list row is compared after each player's turn.
 */
package de.dortevik.truthforfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.facebook.android.R;

import de.dortevik.truthforfriends.activity.AnswerComment;
import de.dortevik.truthforfriends.activity.AnswerInterim;
import de.dortevik.truthforfriends.activity.AnswerQuestion;
import de.dortevik.truthforfriends.activity.AwesomeGuess;
import de.dortevik.truthforfriends.activity.AwesomeReview;
import de.dortevik.truthforfriends.activity.CpsInterstitial;
import de.dortevik.truthforfriends.activity.FinishInterim;
import de.dortevik.truthforfriends.activity.GameList;
import de.dortevik.truthforfriends.activity.GuessComment;
import de.dortevik.truthforfriends.activity.GuessInterim;
import de.dortevik.truthforfriends.activity.GuessQuestion;
import de.dortevik.truthforfriends.activity.ReviewInterim;
import de.dortevik.truthforfriends.activity.ReviewQuestion;
import de.dortevik.truthforfriends.api.entities.EntityParser;
import de.dortevik.truthforfriends.api.entities.Question;
import de.dortevik.truthforfriends.model.CurrentGameState;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A turn between two users: guessing, the friend-o-meter, answering back, the review. */
public class TurnTest extends AppDriver {

	/**
	 * signIn gives A the name Anna and B the name Ben.
	 */
	private static final String A = "anna@example.com", B = "ben@example.com";

	/**
	 * A has answered questions 1-3 (answers at positions 1, 1, 0); B guesses them all right, A
	 * then guesses B's answers (position 0) all wrong: the meter, the review and both lists agree.
	 */
	@Test
	public void wholeTurnMovesTheScoreAlikeOnMeterReviewAndList() throws Exception {
		startGameOfAWithB();

		GameList list = gameList(B, "Ben");
		// No guesses yet, so the row shows 0.0%.
		assertEquals("0.0%", score(list));
		Activity interim = open(list, GuessInterim.class);
		assertEquals("Anna answered three questions about themself.", text(interim, R.id.tvXAnsweredThreeQuestions));
		// Positions 1, 1, 0 match A's answers, so every guess is right, and the meter reads +20,0,
		// +35,0 and +50,0 in turn.
		Activity awesome = guess(interim, new int[] {1, 1, 0}, true, "\"Always outdoors\"", "+20,0", "+35,0", "+50,0");
		click(awesome, R.id.btnNext);
		// B's first answering turn ends without the partner app offer.
		list = answerAll(next(awesome, AnswerInterim.class), false);
		assertTrue(isWaiting(list));
		assertEquals("50.0%", score(list));

		list = gameList(A, "Anna");
		assertEquals("50.0%", score(list));
		Activity review = open(list, ReviewInterim.class);
		// The review replays the same meter values that B saw while guessing.
		String[] replay = {"+20,0", "+35,0", "+50,0"};
		for (int i = 0; i < 3; i++) {
			click(review, R.id.btnNext);
			review = next(review, ReviewQuestion.class);
			waitForReveal(review);
			// The comments B typed while guessing ("guess 0" and so on) appear as his comments in
			// the review.
			assertEquals("\"guess " + i + "\"", text(review, R.id.tvRightHisComment));
			click(review, R.id.btnNext);
			review = next(review, AwesomeReview.class);
			assertEquals(replay[i], meter(review));
		}
		click(review, R.id.btnNext);
		// answerAll made B answer position 0 each time, so A's picks at position 1 are all wrong.
		// The meter falls to -44,0, -41,0 and -38,0, and the list shows 38.0%.
		awesome = guess(next(review, GuessInterim.class), new int[] {1, 1, 1}, false, "\"answer 0\"", "-44,0", "-41,0", "-38,0");
		click(awesome, R.id.btnNext);
		list = answerAll(next(awesome, AnswerInterim.class), true);
		assertTrue(isWaiting(list));
		assertEquals("38.0%", score(list));

		list = gameList(B, "Ben");
		// After A's turn, B's row no longer shows the nudge switch, so the move is now B's.
		assertTrue(!isWaiting(list));
		assertEquals("38.0%", score(list));
	}

	/** B guessed question 1 right and 2 wrong, with comments; A reviews both, after cancelling once. */
	@Test
	public void reviewShowsARightAndAWrongGuessWithBothComments() throws Exception {
		int gameId = startGameOfAWithB();
		// B's guesses are posted to the server directly. 12 matches A's answer to question 1,
		// while 21 differs from A's 22, so only the first guess is right.
		post("/game/answer", "sid", server.login(B), "gameId", String.valueOf(gameId),
				"guesses[1][id]", "12", "guesses[1][comment]", "Knew it",
				"guesses[2][id]", "21", "guesses[2][comment]", "Cat person?");

		GameList list = gameList(A, "Anna");
		Activity interim = open(list, ReviewInterim.class);
		// Cancelling the review returns to GameList, and the row opens the review again from its
		// start.
		click(interim, R.id.btnCancel);
		next(interim, GameList.class);
		interim = open(list, ReviewInterim.class);

		click(interim, R.id.btnNext);
		Activity right = next(interim, ReviewQuestion.class);
		waitForReveal(right);
		// For a right guess the switches show child 1 and child 0. For a wrong guess, at 723, they
		// show 0 and 1.
		assertEquals(1, ((ViewSwitcher) right.findViewById(R.id.switchAnswers)).getDisplayedChild());
		assertEquals(0, ((ViewSwitcher) right.findViewById(R.id.switchCorrectWrong)).getDisplayedChild());
		assertEquals("Go hiking", text(right, R.id.tvRightGivenAnswer));
		assertEquals("\"Always outdoors\"", text(right, R.id.tvRightMyComment));
		assertEquals("\"Knew it\"", text(right, R.id.tvRightHisComment));
		click(right, R.id.btnNext);
		Activity awesome = next(right, AwesomeReview.class);
		assertEquals("+20,0", meter(awesome));

		click(awesome, R.id.btnNext);
		Activity wrong = next(awesome, ReviewQuestion.class);
		waitForReveal(wrong);
		assertEquals(0, ((ViewSwitcher) wrong.findViewById(R.id.switchAnswers)).getDisplayedChild());
		assertEquals(1, ((ViewSwitcher) wrong.findViewById(R.id.switchCorrectWrong)).getDisplayedChild());
		assertEquals("A dog", text(wrong, R.id.tvGivenAnswer));
		assertEquals("A cat", text(wrong, R.id.tvGuessedAnswer));
		assertEquals("\"Cat person?\"", text(wrong, R.id.tvHisComment));
		click(wrong, R.id.btnNext);
		awesome = next(wrong, AwesomeReview.class);
		// After the wrong guess the meter reads -17,0.
		assertEquals("-17,0", meter(awesome));
		click(awesome, R.id.btnNext);
		// Only questions 1 and 2 were guessed, so the review ends after two and leads to
		// GuessInterim.
		next(awesome, GuessInterim.class);
	}

	/** A screen in the middle of a turn that finds no game state says so and backs off to GameList. */
	@Test
	public void lostGameStateShowsAnErrorAndBacksOffToGameList() {
		for (Class<? extends Activity> screen : new Class[] {ReviewQuestion.class, AwesomeGuess.class, CpsInterstitial.class}) {
			// Clears the game state before each screen is built.
			CurrentGameState.end();
			// as Android does, a screen that finishes in onCreate is not resumed
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).create();
			Activity activity = controller.get().isFinishing() ? controller.get() : controller.start().resume().get();
			// Each screen shows the error toast, starts GameList and finishes.
			assertEquals(activity.getString(R.string.anErrorOccured), ShadowToast.getTextOfLatestToast());
			assertEquals(GameList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertTrue(activity.isFinishing());
		}
	}

	/** On a scale question from the server a guess within the rules' distance of the answer is right. */
	@Test
	public void scaleQuestionCountsANearGuessAsRight() throws Exception {
		// org.json reads the lenient syntax with unquoted keys and single quotes.
		Question question = EntityParser.parseQuestion(new JSONObject("{id: 9, text: 'How tidy are you?', isScalaType: true,"
				+ " answers: [{id: 91, text: '1'}, {id: 92, text: '2'}, {id: 93, text: '3'}, {id: 94, text: '4'}],"
				+ " respondedAnswer: {id: 92}, guessedAnswer: {id: 93}}"));
		// The guess 93 is next to the answer 92. With 1 it counts as right and getWrongAnswers(1)
		// holds one answer; with 0 it counts as wrong.
		assertTrue(question.isCorrect(1));
		assertFalse(question.isCorrect(0));
		assertEquals(1, question.getWrongAnswers(1).size());
	}

	// ------------------------------------------------------------------ steps

	/** Accounts for A and B; A starts a game with B by email, answering questions 1-3 (one comment). */
	private int startGameOfAWithB() throws Exception {
		signIn(B, "Ben");
		signIn(A, "Anna");
		// A answers 12, 22 and 31, with a comment only on question 1. The game id from the reply
		// is returned.
		return post("/game/createemailgame", "sid", server.login(A), "email", B,
				"responses[1][id]", "12", "responses[1][comment]", "Always outdoors",
				"responses[2][id]", "22", "responses[3][id]", "31").getInt("gameId");
	}

	/** The user's GameList, once it shows the one game. */
	private GameList gameList(String email, String name) {
		signIn(email, name);
		GameList list = open(GameList.class);
		// The list loads in the background, so this waits until its row appears.
		waitUntil(() -> ((LinearLayout) list.findViewById(R.id.llGames)).getChildCount() > 0);
		return list;
	}

	private static View row(GameList list) {
		// Each user here has exactly one game, so its row is the first child.
		return ((LinearLayout) list.findViewById(R.id.llGames)).getChildAt(0);
	}

	private static String score(GameList list) {
		return ((TextView) row(list).findViewById(R.id.tvMatchingScore)).getText().toString();
	}

	private static boolean isWaiting(GameList list) {
		// A row shows the nudge switch only while its user waits for the partner's move.
		return row(list).findViewById(R.id.switchNudge) != null;
	}

	private static <T extends Activity> T open(GameList list, Class<T> first) {
		// The row must handle the click. The screen it starts is expected to be of the given
		// class.
		assertTrue(row(list).performClick());
		return next(list, first);
	}

	/**
	 * From GuessInterim: one guess (answer position) a question, each right or each wrong as
	 * the comment screen shows, with the partner's comment on the first; the meter after each.
	 * Returns the last AwesomeGuess.
	 */
	private Activity guess(Activity interim, int[] positions, boolean right, String firstComment, String... meter) {
		click(interim, R.id.btnNext);
		Activity question = next(interim, GuessQuestion.class);
		Activity awesome = null;
		for (int i = 0; i < positions.length; i++) {
			// From the second question on, the next question is reached through the previous
			// AwesomeGuess.
			if (awesome != null) {
				click(awesome, R.id.btnNext);
				question = next(awesome, GuessQuestion.class);
			}
			pick(question, positions[i]);
			Intent intent = started(question, GuessComment.class);
			Activity comment = Robolectric.buildActivity(GuessComment.class, intent).setup().get();
			// The screen reveals right or wrong after a while, so the checks wait for it.
			waitUntil(() -> comment.findViewById(R.id.switchCorrectWrong).getVisibility() == View.VISIBLE);
			assertEquals(right ? 0 : 1, ((ViewSwitcher) comment.findViewById(R.id.viewSwitcher1)).getDisplayedChild());
			// A right guess hides edtComment and takes its comment in edtCommentRight instead.
			assertEquals(right ? View.INVISIBLE : View.VISIBLE, comment.findViewById(R.id.edtComment).getVisibility());
			if (i == 0) {
				assertEquals(firstComment, text(comment, right ? R.id.tvRightGivenComment : R.id.tvGivenComment));
			}
			type(comment, right ? R.id.edtCommentRight : R.id.edtComment, "guess " + i);
			click(comment, R.id.btnNext);
			// The comment screen's result code goes back to the question screen, which then starts
			// AwesomeGuess.
			shadowOf(question).receiveResult(intent, shadowOf(comment).getResultCode(), null);
			awesome = next(question, AwesomeGuess.class);
			assertEquals(meter[i], meter(awesome));
		}
		return awesome;
	}

	/** From AnswerInterim: answers three questions and sends the turn; the second turn of a game ends with a partner app offer. */
	private static GameList answerAll(Activity interim, boolean partnerAppOffer) {
		click(interim, R.id.btnNext);
		Activity question = next(interim, AnswerQuestion.class);
		for (int i = 0; i < 3; i++) {
			// Always answers at position 0, which A's guesses in the first test then miss.
			pick(question, 0);
			Intent intent = started(question, AnswerComment.class);
			Activity comment = Robolectric.buildActivity(AnswerComment.class, intent).setup().get();
			type(comment, R.id.edtComment, "answer " + i);
			click(comment, R.id.btnNext);
			shadowOf(question).receiveResult(intent, Activity.RESULT_OK, null);
			// After the third answer no further AnswerQuestion follows. FinishInterim is started
			// by that same question screen.
			question = i < 2 ? next(question, AnswerQuestion.class) : question;
		}
		Activity screen = next(question, FinishInterim.class);
		// Waits until the latest dialog has closed before pressing next.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(screen, R.id.btnNext);
		if (partnerAppOffer) {
			screen = next(screen, CpsInterstitial.class);
			// Five seconds pass on the looper before the offer is cancelled.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			click(screen, R.id.btnCancel);
		}
		GameList list = next(screen, GameList.class);
		waitUntil(() -> ((LinearLayout) list.findViewById(R.id.llGames)).getChildCount() > 0);
		return list;
	}

	private static void pick(Activity question, int position) {
		LinearLayout answers = question.findViewById(R.id.llAnswers);
		// Answers arrive in the background, so this waits until the given position exists.
		waitUntil(() -> answers.getChildCount() > position);
		assertTrue(answers.getChildAt(position).performClick());
	}

	private static void waitForReveal(Activity reviewQuestion) {
		waitUntil(() -> reviewQuestion.findViewById(R.id.switchCorrectWrong).getVisibility() == View.VISIBLE);
	}

	private static Intent started(Activity from, Class<?> type) {
		Intent[] intent = new Intent[1];
		// A one-element array lets the lambda store the intent. Each poll takes a recorded start,
		// and the first one found must be of the given type.
		waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		return intent[0];
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The index of each drawable is the digit it shows.
	 */
	private static final int[] LEDS = {R.drawable.led_0, R.drawable.led_1, R.drawable.led_2, R.drawable.led_3,
			R.drawable.led_4, R.drawable.led_5, R.drawable.led_6, R.drawable.led_7, R.drawable.led_8, R.drawable.led_9};

	/** The friend-o-meter's LEDs: "+", "-" or " " for the arrow, then the digits, e.g. "+35,0". */
	private static String meter(Activity awesome) {
		StringBuilder s = new StringBuilder();
		int[] ids = {R.id.ivLedUp, R.id.ivLed1, R.id.ivLed2, R.id.ivLed3};
		for (int i = 0; i < ids.length; i++) {
			int res = shadowOf(((ImageView) awesome.findViewById(ids[i])).getDrawable()).getCreatedFromResId();
			// The fourth LED gets a comma before its digit. An off LED gives a space in the arrow
			// place and nothing elsewhere. For example, led_up, led_3, led_5, led_0 gives "+35,0",
			// and an off second LED drops a missing tens digit.
			s.append(i == 3 ? "," : "").append(res == R.drawable.led_up ? "+" : res == R.drawable.led_down ? "-"
					: res == R.drawable.led_off ? (i == 0 ? " " : "") : String.valueOf(indexOf(res)));
		}
		return s.toString();
	}

	private static int indexOf(int led) {
		for (int i = 0; i < LEDS.length; i++) {
			if (LEDS[i] == led) {
				return i;
			}
		}
		// Fails when a digit LED shows a drawable that is neither a digit nor any of the other LED
		// states.
		throw new AssertionError("no LED digit: " + led);
	}
}
