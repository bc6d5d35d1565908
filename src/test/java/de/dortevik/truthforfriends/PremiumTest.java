/*
 * Tests premium purchase, ad display, and the screen that follows a finished turn, against the
 * local server under Robolectric. Before each test, static billing and ChartBoost state is reset
 * and the partner account is added. Every controller created through `gameList` or `follow` is
 * kept in `screens` and destroyed afterward in reverse order. `turns` and `postAs` build a game on
 * the server as both players' other devices would, so that it is the signed-in user's turn;
 * `playTurn` then plays that turn through to FinishInterim. Each test pairs a turn count and an
 * account state with the screen it expects next: three turns lead to the premium offer, two to the
 * partner-app offer, four to the Facebook prompt.
 */
package de.dortevik.truthforfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chartboost.sdk.ChartBoost;
import com.facebook.android.R;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import de.dortevik.truthforfriends.activity.AnswerComment;
import de.dortevik.truthforfriends.activity.AnswerInterim;
import de.dortevik.truthforfriends.activity.AnswerQuestion;
import de.dortevik.truthforfriends.activity.AwesomeGuess;
import de.dortevik.truthforfriends.activity.CpsInterstitial;
import de.dortevik.truthforfriends.activity.FbConnectInterim;
import de.dortevik.truthforfriends.activity.FinishInterim;
import de.dortevik.truthforfriends.activity.GameList;
import de.dortevik.truthforfriends.activity.GuessComment;
import de.dortevik.truthforfriends.activity.GuessInterim;
import de.dortevik.truthforfriends.activity.GuessQuestion;
import de.dortevik.truthforfriends.activity.InviteInterim;
import de.dortevik.truthforfriends.activity.Premium;
import de.dortevik.truthforfriends.activity.Settings;
import de.dortevik.truthforfriends.activity.Splash;
import de.dortevik.truthforfriends.ads.ChartBoostInterstitial;
import de.dortevik.truthforfriends.application.TruthForFriends;
import de.dortevik.truthforfriends.widgets.NullableRemoteImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Buying premium, ads, and the screens after a turn: partner app, premium offer, invites. */
public class PremiumTest extends AppDriver {

	/**
	 * The signed-in user and the partner.
	 */
	private static final String ME = "me@example.com", BOB = "bob@example.com";
	/**
	 * Product id of the premium purchase used in every billing call.
	 */
	private static final String PREMIUM = "de.dortevik.questionsforfriends.premiumone";
	/**
	 * Controllers of screens that still hold billing observers; `destroyScreens` tears them down.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void clearStandIns() {
		// the billing and ChartBoost stand-ins are static and outlive earlier tests
		BillingController.confirmNotifications(null, PREMIUM);
		ChartBoost.getSharedChartBoost(null).clearCache();
		// Every test plays against this partner account.
		server.addUser(BOB, "secret123", "Bob", 1, 2, null);
	}

	@After
	public void destroyScreens() {
		// Premium and GameList (un)register billing observers on destroy
		for (int i = screens.size() - 1; i >= 0; i--) {
			// Walks the list in reverse, so the newest screen goes first, running pause, stop and
			// destroy in lifecycle order.
			screens.get(i).pause().stop().destroy();
		}
	}

	@Test
	public void premiumBoughtFromSettingsIsSubmittedAndEndsTheBanner() {
		signIn(ME, "Me");
		ActivityController<GameList> list = gameList();
		// A free user sees the banner on the list.
		waitUntil(() -> visible(list.get(), R.id.amvAd));
		Premium premium = premiumFromSettings(list.get());
		Button buy = premium.findViewById(R.id.btnBuy);
		// The label includes the price that billing reports for the product.
		assertEquals("Buy premium (0.99 EUR)", buy.getText().toString());
		assertTrue(buy.isEnabled());
		assertFalse(visible(premium, R.id.amvAd));

		// Queues a purchased transaction; the Premium screen submits it and confirms with the
		// registerPremiumConfirmed dialog.
		BillingController.addTestTransaction(purchase());
		click(dialog(premium, R.string.registerPremiumConfirmed).getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(premium.isFinishing());
		assertTrue(app().isPremium());
		// After a successful submission, nothing is left to resubmit and the transaction has been
		// consumed.
		assertFalse(app().shouldReSubmitTransactions());
		assertTrue(BillingController.getTransactions(premium).isEmpty());

		list.pause().resume(); // back on the list, which loads premium from the server
		waitUntil(() -> list.get().findViewById(R.id.amvAd).getVisibility() == View.GONE);
	}

	@Test
	public void unpaidOrUnsentPurchaseLeavesTheUserFreeUntilTheListResendsIt() throws Exception {
		signIn(ME, "Me");
		ActivityController<GameList> list = gameList();
		// Waits for the price to arrive from billing before opening the Premium screen.
		waitUntil(() -> !app().getPurchasePrice(PREMIUM).isEmpty());
		Premium premium = premiumFromSettings(list.get());

		// With no transaction queued, Buy ends as a canceled purchase, shown in a toast, and the
		// user stays free.
		click(premium, R.id.btnBuy);
		assertEquals(premium.getString(R.string.purchaseCanceled), ShadowToast.getTextOfLatestToast());
		assertFalse(app().shouldReSubmitTransactions());
		assertFalse(app().isPremium());

		// The port is kept so the server can restart at the same address; while it is stopped, the
		// submission fails.
		int port = server.getPort();
		server.stop();
		BillingController.addTestTransaction(purchase());
		click(dialog(premium, R.string.registerPremiumFailed).getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(premium.isFinishing());
		assertFalse(app().isPremium());
		assertTrue(app().shouldReSubmitTransactions());
		// The failed transaction stays with billing for a later retry.
		assertEquals(1, BillingController.getTransactions(premium).size());

		server.start(port);
		// Resuming the list resubmits the stored transaction, which clears both the flag and the
		// billing list.
		list.pause().resume();
		waitUntil(() -> !app().shouldReSubmitTransactions());
		assertTrue(BillingController.getTransactions(premium).isEmpty());
		// A second resume reloads the account, which now reports premium.
		list.pause().resume();
		waitUntil(() -> app().isPremium());
	}

	@Test
	public void nonPremiumUserSeesBannersAndThePremiumOfferWhoseNoThanksCountsDown() throws Exception {
		signIn(ME, "Me");
		// Three turns lead to the premium offer after this turn.
		turns(3);
		ActivityController<GameList> list = gameList();
		waitUntil(() -> visible(list.get(), R.id.amvAd));
		FinishInterim finish = playTurn(list.get());
		assertTrue(visible(finish, R.id.amvAd));
		// A free user's turn has already cached a ChartBoost interstitial by FinishInterim.
		assertTrue(ChartBoost.getSharedChartBoost(finish).hasCachedInterstitial());

		click(finish, R.id.btnNext);
		Premium premium = follow(finish, Premium.class);
		assertTrue(visible(premium, R.id.amvAd));
		Button noThanks = premium.findViewById(R.id.btnNoThanks);
		assertFalse(noThanks.isEnabled());
		// "No thanks" starts disabled, showing a countdown from 5, and back does nothing until the
		// countdown ends.
		assertEquals("5", noThanks.getText().toString());
		premium.onBackPressed();
		assertFalse(premium.isFinishing());
		// Advancing the main looper by five seconds runs the countdown to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(noThanks.isEnabled());
		assertEquals("No thanks", noThanks.getText().toString());
		click(premium, R.id.btnNoThanks);
		assertNext(premium, GameList.class);
	}

	@Test
	public void nonPremiumTurnWithoutOffersEndsWithTheChartBoostInterstitialThroughMediation() throws Exception {
		signIn(ME, "Me");
		// With one turn and no Facebook account, no offer screen follows, and the cached
		// interstitial is shown on the way back to the list.
		turns(1);
		FinishInterim finish = playTurn(gameList().get());
		assertTrue(ChartBoost.getSharedChartBoost(finish).hasCachedInterstitial());
		click(finish, R.id.btnNext);
		assertNext(finish, GameList.class);
		assertEquals(1, chartBoostInterstitialsShown());
		assertFalse(ChartBoost.getSharedChartBoost(finish).hasCachedInterstitial());
	}

	@Test
	public void premiumUserGetsNoAdsAndNoOffersAfterATurn() throws Exception {
		server.addUser(ME, "secret123", "Me", 1, 2, null);
		// The purchase posted for this account makes it premium on the server before the app signs
		// in.
		postAs(ME, "/account/purchase", "data[0]", "{\"orders\":[]}", "signature[0]", "c2lnbmF0dXJl");
		signIn(ME, "Me");
		turns(2);
		ActivityController<GameList> list = gameList();
		waitUntil(() -> app().isPremium());
		FinishInterim finish = playTurn(list.get());
		// For a premium user the ad view is absent from the layout, not just hidden.
		assertNull(finish.findViewById(R.id.amvAd));
		assertNull(list.get().findViewById(R.id.amvAd));
		assertFalse(ChartBoost.getSharedChartBoost(finish).hasCachedInterstitial());
		click(finish, R.id.btnNext);
		assertNext(finish, GameList.class);
		assertEquals(0, chartBoostInterstitialsShown());
	}

	@Test
	public void partnerAppAfterATurnShowsItsOfferOpensTheStoreAndCountsDownCancel() throws Exception {
		signIn(ME, "Me");
		turns(2);
		FinishInterim finish = playTurn(gameList().get());
		click(finish, R.id.btnNext);
		CpsInterstitial cps = next(finish, CpsInterstitial.class);
		assertEquals("Play Word Friends!", text(cps, R.id.tvHeader));
		assertEquals("A word game for two friends.", text(cps, R.id.tvText));
		// The image comes from the server's image path for the partner app.
		assertTrue(((NullableRemoteImageView) cps.findViewById(R.id.rivImage)).getImageUrl().endsWith("/images/app1.png"));
		assertEquals("Get it free", text(cps, R.id.btnCta));
		Button cancel = cps.findViewById(R.id.btnCancel);
		assertFalse(cancel.isEnabled());

		click(cps, R.id.btnCta);
		// The call-to-action starts a VIEW intent that opens the partner app's store page.
		Intent store = shadowOf(cps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.wordfriends", store.getDataString());

		// Cancel is enabled only after five seconds, and it is then labelled "Not now".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(cancel.isEnabled());
		assertEquals("Not now", cancel.getText().toString());
		click(cps, R.id.btnCancel);
		assertNext(cps, GameList.class);
	}

	@Test
	public void userWithoutFacebookIsAskedToConnectAfterATurn() throws Exception {
		signIn(ME, "Me");
		turns(4);
		FinishInterim finish = playTurn(gameList().get());
		click(finish, R.id.btnNext);
		FbConnectInterim connect = next(finish, FbConnectInterim.class);
		// The Facebook prompt keeps its cancel button disabled at first, so connecting is the way
		// forward.
		assertFalse(connect.findViewById(R.id.btnCancel).isEnabled());
		click(connect, R.id.btnConnectWithFacebook);
		assertNext(connect, GameList.class);
		// Connecting is stored in the cached user.
		assertTrue(app().getCachedUser().isFacebookConnected());
	}

	@Test
	public void connectedUserIsAskedToInviteFriendsWithoutAccountAfterATurn() throws Exception {
		server.addUser(ME, "secret123", "Me", 1, 2, "100001");
		signIn(ME, "Me");
		turns(1);
		FinishInterim finish = playTurn(gameList().get());
		click(finish, R.id.btnNext);
		InviteInterim invite = next(finish, InviteInterim.class);
		// A user connected to Facebook is shown both friends without an account, all checked.
		assertEquals("2 of 2 selected", text(invite, R.id.tvCheckedCount));
		click(invite, R.id.btnInvite);
		assertNext(invite, GameList.class);
	}

	/** AdMob's request to ChartBoost's custom event loads an ad when none is cached yet; its close is passed on. */
	@Test
	public void chartBoostCustomEventLoadsAMissingAdAndReportsItsClose() {
		Activity splash = open(Splash.class); // sets ChartBoost's app id and signature
		List<String> events = new ArrayList<String>();
		ChartBoostInterstitial custom = new ChartBoostInterstitial();
		// The listener records its callbacks in order, so that the assertions can check both which
		// ones came and when.
		custom.requestInterstitialAd(new CustomEventInterstitialListener() {
			public void onReceivedAd() { events.add("received"); }
			public void onFailedToReceiveAd() { events.add("failed"); }
			public void onDismissScreen() { events.add("dismissed"); }
		}, splash, "ChartBoostInterstitial", null, new MediationAdRequest());
		// With no ad cached, the request loads one, and the listener hears "received" before
		// `requestInterstitialAd` returns.
		assertEquals(Arrays.asList("received"), events);
		custom.showInterstitial();
		assertEquals(1, chartBoostInterstitialsShown());
		// Showing the interstitial closes it as well, and that close reaches the listener as
		// "dismissed".
		assertEquals(Arrays.asList("received", "dismissed"), events);
	}

	private static TruthForFriends app() {
		return (TruthForFriends) RuntimeEnvironment.getApplication();
	}

	private static Transaction purchase() {
		// A purchased transaction whose signature and order data match what `postAs` sends to the
		// purchase endpoint.
		return new Transaction(PREMIUM, Transaction.PurchaseState.PURCHASED, "c2lnbmF0dXJl", "{\"orders\":[]}");
	}

	/** The ChartBoost stand-in logs each interstitial it shows. */
	private static long chartBoostInterstitialsShown() {
		// Counts the ChartBoost log entries that contain "shown".
		return ShadowLog.getLogsForTag("ChartBoost").stream().filter(log -> log.msg.contains("shown")).count();
	}

	private static boolean visible(Activity activity, int id) {
		View view = activity.findViewById(id);
		// A view absent from the layout counts as not visible.
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Unlike `next`, this checks only the class of the started activity and does not build it.
	 */
	private static void assertNext(Activity from, Class<?> type) {
		Intent[] intent = new Intent[1];
		waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
	}

	private ActivityController<GameList> gameList() {
		// `setup` takes the list through create, start and resume, and keeping the controller lets
		// `destroyScreens` end it.
		ActivityController<GameList> list = Robolectric.buildActivity(GameList.class).setup();
		screens.add(list);
		return list;
	}

	/** Like next(...), keeping the screen to destroy it at the end. */
	private <T extends Activity> T follow(Activity from, Class<T> type) {
		// Reads the started intent without waiting, so the activity must already have been started
		// when this is called.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	private Premium premiumFromSettings(GameList list) {
		click(list, R.id.btnSettings);
		Settings settings = next(list, Settings.class);
		click(settings, R.id.chkPremium);
		return follow(settings, Premium.class);
	}

	private static void click(View view) {
		assertTrue(view.performClick());
		// Idles the main looper so that work posted by the click runs before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the game on top of the list: guesses, answers the three questions, up to FinishInterim. */
	private static FinishInterim playTurn(GameList list) {
		LinearLayout games = list.findViewById(R.id.llGames);
		// The list loads asynchronously; its first row is the game that `turns` created.
		waitUntil(() -> games.getChildCount() > 0);
		assertTrue(games.getChildAt(0).performClick());
		GuessInterim guessInterim = next(list, GuessInterim.class);
		click(guessInterim, R.id.btnNext);
		GuessQuestion guess = next(guessInterim, GuessQuestion.class);
		answer(guess, GuessComment.class);
		AwesomeGuess awesome = next(guess, AwesomeGuess.class);
		click(awesome, R.id.btnNext);
		AnswerInterim answerInterim = next(awesome, AnswerInterim.class);
		click(answerInterim, R.id.btnNext);
		Activity question = next(answerInterim, AnswerQuestion.class);
		// The first two answers each lead to another AnswerQuestion; the third leads to
		// FinishInterim.
		for (int i = 0; i < 2; i++) {
			answer(question, AnswerComment.class);
			question = next(question, AnswerQuestion.class);
		}
		answer(question, AnswerComment.class);
		return next(question, FinishInterim.class);
	}

	/** Taps the first answer, leaves the comment screen with Next and hands its result back. */
	private static void answer(Activity question, Class<? extends Activity> comment) {
		LinearLayout answers = question.findViewById(R.id.llAnswers);
		waitUntil(() -> answers.getChildCount() > 0);
		assertTrue(answers.getChildAt(0).performClick());
		Intent intent = shadowOf(question).getNextStartedActivityForResult().intent;
		// Removing the intent from both queues keeps a later `next` from picking up this stale
		// intent.
		assertEquals(intent, shadowOf(question).getNextStartedActivity()); // off the started list too
		assertEquals(comment.getName(), intent.getComponent().getClassName());
		click(Robolectric.buildActivity(comment, intent).setup().get(), R.id.btnNext);
		// The question gets RESULT_OK whatever code the comment screen set.
		shadowOf(question).receiveResult(intent, Activity.RESULT_OK, null);
	}

	/**
	 * The first turns of a game between Bob and me, sent as both apps would (each answers
	 * question 1, guessing nothing), so that it is my turn after the given number of turns.
	 */
	private void turns(int count) throws Exception {
		// The parity of `count` decides who creates the game, so the user has the turn after it.
		// For 3: the partner creates, the user plays turn 2, the partner plays turn 3. For 2: the
		// user creates and the partner plays turn 2.
		String first = count % 2 == 1 ? BOB : ME, second = count % 2 == 1 ? ME : BOB;
		String game = postAs(first, "/game/createemailgame", "email", second).getString("gameId");
		for (int turn = 2; turn <= count; turn++) {
			// Even turns go to the player who did not create the game.
			postAs(turn % 2 == 0 ? second : first, "/game/answer", "gameId", game);
		}
	}

	/** The player's POST with one answered question, as their other device sends it. */
	private JSONObject postAs(String email, String endPoint, String... fields) throws Exception {
		// The session id and one answered question come first, and the caller's fields are
		// appended after them.
		String[] all = {"sid", server.login(email), "responses[1][id]", "11", "possibleAnswerIds[1][]", "11", "possibleAnswerIds[1][]", "12"};
		return post(endPoint, Stream.concat(Arrays.stream(all), Arrays.stream(fields)).toArray(String[]::new));
	}
}
