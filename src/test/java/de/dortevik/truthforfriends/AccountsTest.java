/*
 * Drives the account screens end to end against the GameServer that AppDriver starts for each
 * test, then checks what the server and the AuthManager hold afterwards. Each test walks the path
 * a user takes: it clicks buttons and follows each started Intent with next(), while waitUntil
 * idles the main looper until requests on background threads finish. The paths that work come
 * first. The later tests feed wrong input, a session the server does not know, a wrong stored
 * password and an unreachable host. Facebook.userId is a static that one test changes, so that
 * test restores it in a finally block.
 */
package de.dortevik.truthforfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.android.R;

import de.dortevik.truthforfriends.activity.EmailLogin;
import de.dortevik.truthforfriends.activity.FbConnectInterim;
import de.dortevik.truthforfriends.activity.Friends;
import de.dortevik.truthforfriends.activity.GameList;
import de.dortevik.truthforfriends.activity.IncompleteProfile;
import de.dortevik.truthforfriends.activity.Login;
import de.dortevik.truthforfriends.activity.PasswordReset;
import de.dortevik.truthforfriends.activity.Register;
import de.dortevik.truthforfriends.activity.Settings;
import de.dortevik.truthforfriends.activity.Splash;
import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.controller.AuthManager;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The accounts: register, log in, reset the password, Facebook, log out; each from its screen, then the error paths. */
public class AccountsTest extends AppDriver {

	/**
	 * Makes a new AuthManager over the activity on each call. The tests rely on a new manager
	 * seeing what earlier screens stored, and use it to plant a session or password before a
	 * screen opens, as signIn does.
	 */
	private static AuthManager auth(Activity activity) {
		return new AuthManager(activity);
	}

	private static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	/**
	 * Polls the view's text, so it also waits out the request that fills it; it fails once
	 * waitUntil's ten-second limit passes.
	 */
	private static void waitForText(Activity activity, int viewId, String text) {
		waitUntil(() -> text.equals(text(activity, viewId)));
	}

	/** Waits for a dialog with a custom view (the profile dialogs) and returns it. */
	private static AlertDialog viewDialog() {
		// Requiring a custom view tells the profile's edit dialogs apart from plain message
		// dialogs, which dialog() waits for instead.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Presses the positive button; in the profile dialogs this stores the value entered, as the
	 * text checks after each save show.
	 */
	private static void save(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static void enterName(Activity activity, String name) {
		click(activity, R.id.rowName);
		AlertDialog dialog = viewDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		save(dialog);
	}

	/**
	 * Idling the main looper first lets a queued start run before the check;
	 * getNextStartedActivity also removes the Intent it returns.
	 */
	private static void assertNoNextScreen(Activity activity) {
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Opens Login, clicks the button and follows to the screen it opens. */
	private static <T extends Activity> T fromLogin(int buttonId, Class<T> type) {
		// Login is opened anew on each call, so every path starts from a fresh Login screen.
		Login login = open(Login.class);
		click(login, buttonId);
		return next(login, type);
	}

	@Test
	public void registerMakesTheAccountAndOpensTheProfile() {
		Register register = fromLogin(R.id.btnRegister, Register.class);
		type(register, R.id.edtEmail, "new@example.com");
		click(register, R.id.btnRegister);

		// A one-slot array lets the lambda keep the Intent it finds, since a lambda may not assign
		// a local variable.
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(register).getNextStartedActivity()) != null);
		assertEquals(IncompleteProfile.class.getName(), started[0].getComponent().getClassName());
		assertEquals(IncompleteProfile.WHAT_REGISTRATION, started[0].getIntExtra(IncompleteProfile.EXTRA_WHAT, 0));
		AuthManager auth = auth(register);
		assertEquals("new@example.com", auth.getLoginEmail());
		// Register only takes an email, so the password the server made for the account must be
		// the one the app stored for later logins.
		assertNotNull(server.getPassword("new@example.com"));
		assertEquals(server.getPassword("new@example.com"), auth.getLoginPassword());
		assertTrue(auth.hasSession());
	}

	@Test
	public void completeProfileAfterRegisteringSavesNameAgeGenderAndOpensGameList() {
		Register register = fromLogin(R.id.btnRegister, Register.class);
		type(register, R.id.edtEmail, "eve@example.com");
		click(register, R.id.btnRegister);
		IncompleteProfile profile = next(register, IncompleteProfile.class);
		// Before a name is entered, the name row shows the "optional" string.
		assertEquals(profile.getString(R.string.optional), text(profile, R.id.tvName));

		// The padding tests trimming: "  Eve  " must show as "Eve".
		enterName(profile, "  Eve  ");
		waitForText(profile, R.id.tvName, "Eve");

		click(profile, R.id.rowAge);
		AlertDialog ageDialog = viewDialog();
		((RadioGroup) ((ViewGroup) shadowOf(ageDialog).getView()).getChildAt(0)).check(2);
		save(ageDialog);
		waitForText(profile, R.id.tvAge, "25-34");

		click(profile, R.id.rowGender);
		AlertDialog genderDialog = viewDialog();
		((RadioGroup) shadowOf(genderDialog).getView()).check(0);
		save(genderDialog);
		waitForText(profile, R.id.tvGender, profile.getString(R.string.genderFemale));
		// Checks that saving age and gender left the name entered earlier untouched.
		waitForText(profile, R.id.tvName, "Eve");

		click(profile, R.id.btnOk);
		GameList gameList = next(profile, GameList.class);
		waitForText(gameList, R.id.tvName, "Eve");
	}

	@Test
	public void emailLoginOpensGameListOfThatUser() {
		// The 1 and 2 match AppDriver.signIn (male, age index 2); the null last argument leaves
		// the account without a Facebook id.
		server.addUser("bob@example.com", "bobsecret", "Bob", 1, 2, null);
		EmailLogin emailLogin = fromLogin(R.id.btnLogin, EmailLogin.class);
		type(emailLogin, R.id.edtEmail, "bob@example.com");
		type(emailLogin, R.id.edtPassword, "bobsecret");
		click(emailLogin, R.id.btnLogin);

		GameList gameList = next(emailLogin, GameList.class);
		waitForText(gameList, R.id.tvName, "Bob");
		assertTrue(auth(gameList).hasSession());
		// An account without Facebook keeps the connect button visible.
		assertEquals(View.VISIBLE, gameList.findViewById(R.id.btnConnectWithFacebook).getVisibility());
	}

	@Test
	public void resetPasswordMailsANewOneAndGoesBackToEmailLogin() {
		server.addUser("carl@example.com", "oldsecret", "Carl", 1, 2, null);
		EmailLogin emailLogin = fromLogin(R.id.btnLogin, EmailLogin.class);
		click(emailLogin, R.id.btnResetPassword);
		PasswordReset reset = next(emailLogin, PasswordReset.class);
		type(reset, R.id.edtEmail, "carl@example.com");
		click(reset, R.id.btnResetPassword);

		// Confirming the done dialog must lead back to EmailLogin, and the server must hold a
		// changed password.
		save(dialog(reset, R.string.resetPasswordDone));
		assertNotEquals("oldsecret", server.getPassword("carl@example.com"));
		next(reset, EmailLogin.class);
	}

	@Test
	public void facebookLoginFromEachLoginScreenOpensGameListOfTheFacebookUser() {
		// A password is stored first so the loop can show that a Facebook login drops it; a
		// throwaway Activity is enough to reach the stored state.
		auth(Robolectric.buildActivity(Activity.class).get()).setLoginPassword("another-accounts");
		for (int screen = 0; screen < 3; screen++) {
			// screen 0 is Login itself, 1 is EmailLogin and 2 is Register, both reached from
			// Login.
			Activity from = screen == 0 ? open(Login.class)
					: screen == 1 ? fromLogin(R.id.btnLogin, EmailLogin.class) : fromLogin(R.id.btnRegister, Register.class);
			click(from, R.id.btnConnectWithFacebook);
			GameList gameList = next(from, GameList.class);
			// The expected name contains 100001, the Facebook user id the tests use unless they
			// change Facebook.userId.
			waitForText(gameList, R.id.tvName, "Facebook 100001");
			assertNull(auth(gameList).getLoginPassword());
			assertEquals(View.GONE, gameList.findViewById(R.id.btnConnectWithFacebook).getVisibility());
			// The token's prefix carries the same id.
			assertTrue(auth(gameList).getFacebookAccessToken().startsWith("fb-100001-"));
		}
	}

	@Test
	public void gameListExtendsAnExpiringFacebookTokenForANewSession() {
		signIn("dora@example.com", "Dora");
		// A second account, linked to Facebook id 100001, is the one the new session is expected
		// to belong to.
		server.addUser("fb@example.com", "secret123", "Dora FB", 0, 2, "100001");
		AuthManager auth = auth(Robolectric.buildActivity(Activity.class).get());
		String oldSession = auth.getSessionId();
		// With only an hour left the token counts as expiring, so opening GameList must swap it
		// and log in again; "Dora FB" on the screen shows the new session belongs to the linked
		// account.
		auth.setFacebookAccessToken("fb-100001-1", System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS);

		GameList gameList = open(GameList.class);
		waitForText(gameList, R.id.tvName, "Dora FB");
		AuthManager after = auth(gameList);
		assertNotEquals(oldSession, after.getSessionId());
		assertNotEquals("fb-100001-1", after.getFacebookAccessToken());
		// After the swap, the new token no longer needs extending.
		assertFalse(after.facebook.shouldExtendAccessToken());
	}

	@Test
	public void facebookConnectOnGameListLinksTheAccount() {
		signIn("ann@example.com", "Ann");
		GameList gameList = open(GameList.class);
		waitForText(gameList, R.id.tvName, "Ann");
		click(gameList, R.id.btnConnectWithFacebook);
		// The button hides once the account is linked, and a token is then stored.
		waitUntil(() -> gameList.findViewById(R.id.btnConnectWithFacebook).getVisibility() == View.GONE);
		assertNotNull(auth(gameList).getFacebookAccessToken());
	}

	@Test
	public void logoutClearsTheSessionAndTheNextStartLandsOnLogin() {
		signIn("lou@example.com", "Lou");
		GameList gameList = open(GameList.class);
		waitForText(gameList, R.id.tvName, "Lou");
		click(gameList, R.id.btnSettings);
		// Read before leaving so the test can later put this session back.
		String oldSession = auth(gameList).getSessionId();
		Settings settings = next(gameList, Settings.class);
		click(settings, R.id.btnLogout);

		next(settings, Login.class);
		AuthManager auth = auth(settings);
		assertFalse(auth.hasSession());
		assertNull(auth.getLoginEmail());
		assertNull(auth.getLoginPassword());
		assertNull(auth.getFacebookAccessToken());
		// Putting the old session back shows the server no longer accepts it: GameList sends the
		// user to Login.
		auth.setSessionId(oldSession);
		next(open(GameList.class), Login.class);
		// With no session at all, Splash must still end on Login by way of GameList.
		auth.removeSessionId();

		Splash splash = open(Splash.class);
		// Advances the main looper's clock by 2100 ms so tasks Splash posted with a delay up to
		// that run; Splash then starts GameList.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		next(next(splash, GameList.class), Login.class);
	}

	@Test
	public void lostSessionLogsInAgainWithTheStoredPasswordAndNetworkFailureShowsNoInternet() throws Exception {
		signIn("sam@example.com", "Sam");
		// GameList must fall back to Login on a session id the server never issued. Login then
		// logs in again with the stored password and returns to GameList.
		auth(Robolectric.buildActivity(Activity.class).get()).setSessionId("forgotten");
		GameList gameList = open(GameList.class);
		Login login = next(gameList, Login.class);
		waitForText(next(login, GameList.class), R.id.tvName, "Sam");

		// A wrong stored password makes the automatic login fail with badLogin and no screen
		// change.
		auth(login).setLoginPassword("not-sams");
		login = open(Login.class);
		dialog(login, R.string.badLogin);
		assertNoNextScreen(login);

		// signIn restores the right credentials and a valid session before the network is taken
		// away.
		signIn("sam@example.com", "Sam");
		// The port is taken while the socket is open and freed when the block closes it. HTTP_HOST
		// then points at a port where no server listens, and requests fail to connect. AppDriver
		// sets HTTP_HOST again before the next test.
		try (ServerSocket socket = new ServerSocket(0)) {
			AbstractApiRequest.HTTP_HOST = "http://127.0.0.1:" + socket.getLocalPort();
		}
		gameList = open(GameList.class);
		dialog(gameList, R.string.noInternet);
		// A failed connection must keep the session rather than log the user out.
		assertTrue(auth(gameList).hasSession());
	}

	/** No request went out: every request first shows the loading indicator. */
	private static void assertNothingSent() {
		// Idling first lets a request just queued show its dialog; getShownDialogs lists every
		// dialog shown in this test so far, so the check covers both screens above.
		ShadowLooper.idleMainLooper();
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog);
		}
	}

	@Test
	public void registerLoginAndResetRejectBadInput() {
		server.addUser("taken@example.com", "rightsecret", "Tia", 0, 1, null);
		Register register = fromLogin(R.id.btnRegister, Register.class);
		// "abc" is no email address, so Register must refuse it before sending anything.
		type(register, R.id.edtEmail, "abc");
		click(register, R.id.btnRegister);
		save(dialog(register, R.string.invalidEmail));
		EmailLogin emailLogin = fromLogin(R.id.btnLogin, EmailLogin.class);
		// No password is typed, so EmailLogin must also refuse before sending.
		type(emailLogin, R.id.edtEmail, "taken@example.com");
		click(emailLogin, R.id.btnLogin);
		save(dialog(emailLogin, R.string.invalidPassword));
		assertNothingSent();

		// The same Register screen, now with a valid but taken email, passes the local checks, and
		// the server refuses it.
		type(register, R.id.edtEmail, "taken@example.com");
		click(register, R.id.btnRegister);
		dialog(register, R.string.accountExists);
		assertNoNextScreen(register);

		// The email typed earlier stays in the field; only the password is added.
		type(emailLogin, R.id.edtPassword, "wrongsecret");
		click(emailLogin, R.id.btnLogin);
		dialog(emailLogin, R.string.badLogin);
		assertNoNextScreen(emailLogin);
		assertFalse(auth(emailLogin).hasSession());

		click(emailLogin, R.id.btnResetPassword);
		PasswordReset reset = next(emailLogin, PasswordReset.class);
		type(reset, R.id.edtEmail, "nobody@example.com");
		click(reset, R.id.btnResetPassword);
		dialog(reset, R.string.emailNotFound);
		// Resetting an unknown email must leave other accounts' passwords as they were.
		assertEquals("rightsecret", server.getPassword("taken@example.com"));
	}

	@Test
	public void profileRejectsShortNamesAndReturnsOkOnlyWithTheNeededData() {
		signIn("pia@example.com", "Pia");
		GameList gameList = open(GameList.class);
		waitForText(gameList, R.id.tvName, "Pia");
		// WHAT_EMAIL opens the profile for another reason than registration; in this mode the name
		// row is hidden.
		Intent asked = new Intent(gameList, IncompleteProfile.class).putExtra(IncompleteProfile.EXTRA_WHAT, IncompleteProfile.WHAT_EMAIL);
		IncompleteProfile profile = Robolectric.buildActivity(IncompleteProfile.class, asked).setup().get();
		assertEquals(View.GONE, profile.findViewById(R.id.rowName).getVisibility());

		// Trimmed, "  ab " has two characters and is refused; performClick still runs on the
		// hidden row, so enterName can reach the dialog.
		enterName(profile, "  ab ");
		save(dialog(profile, R.string.nameInvalid));
		assertEquals("Pia", text(profile, R.id.tvName));

		// Without enough data the screen must stay open and say so.
		click(profile, R.id.btnOk);
		save(dialog(profile, R.string.insufficientUserData));
		assertFalse(profile.isFinishing());

		// Choosing the Facebook image completes the data asked for; the screen then finishes with
		// RESULT_OK.
		click(profile, R.id.llUseFbImage);
		waitUntil(profile::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
	}

	@Test
	public void facebookConnectFromSettingsFriendsAndInterim() {
		// Ida connects through the interim screen with the default Facebook id 100001 and is sent
		// on to GameList.
		signIn("ida@example.com", "Ida");
		GameList gameList = open(GameList.class);
		waitForText(gameList, R.id.tvName, "Ida");
		FbConnectInterim interim = open(FbConnectInterim.class);
		click(interim, R.id.btnConnectWithFacebook);
		next(interim, GameList.class);

		signIn("uwe@example.com", "Uwe");
		// Facebook.userId is static and seen by every test, so each change here is undone in the
		// finally block.
		Facebook.userId = "100002";
		try {
			gameList = open(GameList.class);
			waitForText(gameList, R.id.tvName, "Uwe");
			click(gameList, R.id.btnSettings);
			Settings settings = next(gameList, Settings.class);
			click(settings, R.id.btnConnectWithFacebook);
			// Once Uwe's account is linked, Settings hides the password row and shows the Facebook
			// requests.
			waitUntil(() -> settings.findViewById(R.id.btnConnectWithFacebook).getVisibility() == View.GONE);
			assertEquals(View.GONE, settings.findViewById(R.id.rowPassword).getVisibility());
			assertEquals(View.VISIBLE, settings.findViewById(R.id.rlFacebookRequests).getVisibility());

			signIn("vic@example.com", "Vic");
			waitForText(open(GameList.class), R.id.tvName, "Vic");
			Friends friends = open(Friends.class);
			// Vic's Friends screen connects with id 100002, which Uwe's account now holds, so the
			// app must report that it belongs to another account.
			dialog(friends, R.string.facebookBelongsToOtherAccount);

			Facebook.userId = "100003";
			friends = open(Friends.class);
			// A copy the lambda can use, since friends is assigned again above.
			Friends shown = friends;
			// With the unused id 100003, Friends must fill llAlreadyInGame with two entries.
			waitUntil(() -> ((ViewGroup) shown.findViewById(R.id.llAlreadyInGame)).getChildCount() == 2);
		} finally {
			Facebook.userId = "100001";
		}
	}
}
