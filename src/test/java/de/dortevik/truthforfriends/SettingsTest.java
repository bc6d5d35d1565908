/*
 * Exercises the settings screen and the screens around it by driving real activities. Most tests
 * enter through settings(), which signs the user in, reloads the user through GameList and opens
 * Settings; they then act through dialogs and check what the screens, the server and the cached
 * user show. Each dialog step reads ShadowAlertDialog's latest dialog, so one dialog must be
 * answered before the next one opens. The sound checks reach into SoundEffects by reflection,
 * through its static instance and its SoundPool, whose shadow records played resources. The media
 * player create listener collects every tune player into tunes.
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.R;

import de.dortevik.truthforfriends.activity.*;
import de.dortevik.truthforfriends.application.TruthForFriends;
import de.dortevik.truthforfriends.controller.AuthManager;
import de.dortevik.truthforfriends.controller.SoundEffects;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** The settings screens, the profile picture, the imprint, server messages and the sounds. */
public class SettingsTest extends AppDriver {

	/**
	 * The user of most tests. The password test relies on signIn storing it on the server with the
	 * password secret123.
	 */
	private static final String EMAIL = "sam@example.com";
	/**
	 * A field of the test instance, so JUnit gives each test an empty list. The create listener
	 * fills it in creation order, so index 0 is the first player made in the test.
	 */
	private final List<ShadowMediaPlayer> tunes = new ArrayList<>();

	@Before
	public void listenToSounds() throws Exception {
		// SoundEffects lives as long as the test run: each test starts in silence.
		SoundEffects.stopTune();
		// Clears the pool's record so that wasResourcePlayed only sees clicks from this test.
		soundPool().clearPlayed();
		// Gives every data source an empty media info, which ShadowMediaPlayer needs before a
		// player can take a source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> tunes.add(shadow));
	}

	@Test
	public void nameAgeAndGenderAreChangedThroughTheirDialogs() {
		Settings settings = settings();
		enterName(settings, "  Anna Lena ");
		// The name is trimmed before it is shown: "  Anna Lena " appears as "Anna Lena".
		waitUntil(() -> "Anna Lena".equals(text(settings, R.id.tvName)));
		click(settings, R.id.rowAge);
		// In the age dialog the choice with view id 4 leads to the age 45-54, as the next check
		// shows. In the gender dialog, id 0 leads to female.
		shadowOf(latest()).getView().findViewById(4).performClick();
		save();
		waitUntil(() -> "45-54".equals(text(settings, R.id.tvAge)));
		click(settings, R.id.rowGender);
		shadowOf(latest()).getView().findViewById(0).performClick();
		save();
		waitUntil(() -> settings.getString(R.string.genderFemale).equals(text(settings, R.id.tvGender)));

		// Going back opens GameList, which must show the new name as well.
		settings.onBackPressed();
		GameList gameList = next(settings, GameList.class);
		waitUntil(() -> "Anna Lena".equals(text(gameList, R.id.tvName)));
	}

	@Test
	public void passwordChangeChecksThePasswordsAndLetsTheUserLogInWithTheNewOne() {
		Settings settings = settings();
		// A confirmation that differs from the new password is rejected with passwordInvalid.
		changePassword(settings, "secret123", "newpass99", "newpass98");
		dialog(settings, R.string.passwordInvalid).dismiss();
		// A wrong current password gets the same message under the anErrorOccured title. After
		// both failures the server still holds the old password.
		changePassword(settings, "wrong-one", "newpass99", "newpass99");
		AlertDialog error = dialog(settings, R.string.passwordInvalid);
		assertEquals(settings.getString(R.string.anErrorOccured), shadowOf(error).getTitle().toString());
		error.dismiss();
		assertEquals("secret123", server.getPassword(EMAIL));

		changePassword(settings, "secret123", "newpass99", "newpass99");
		// The change counts once AuthManager stores the new password. A fresh EmailLogin then
		// proves that the server accepts it too.
		waitUntil(() -> "newpass99".equals(new AuthManager(settings).getLoginPassword()));
		EmailLogin login = open(EmailLogin.class);
		type(login, R.id.edtEmail, EMAIL);
		type(login, R.id.edtPassword, "newpass99");
		click(login, R.id.btnLogin);
		next(login, GameList.class);
	}

	@Test
	public void soundsPlayWhileSwitchedOnAndSwitchesHoldAtOnceAndAfterARestart() throws Exception {
		signIn(EMAIL, "Sam");
		GameList gameList = open(GameList.class);
		// The first player created on opening GameList is the chilled tune, already started. A
		// refresh click plays the click sound through the pool.
		ShadowMediaPlayer tune = tunes.get(0);
		assertEquals(R.raw.chilled, tune.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, tune.getState());
		click(gameList, R.id.btnRefresh);
		assertTrue(soundPool().wasResourcePlayed(R.raw.click));

		click(gameList, R.id.btnSettings);
		Settings settings = next(gameList, Settings.class);
		// Switches off sound, music and push sound in turn. Turning music off takes the tune
		// player to END.
		click(settings, R.id.chkSound);
		click(settings, R.id.chkMusic);
		click(settings, R.id.chkPushSound);
		assertEquals(ShadowMediaPlayer.State.END, tune.getState());
		soundPool().clearPlayed();
		// Settings sits on top, but GameList's button can still be clicked here. No click sound is
		// recorded now that sound is off.
		click(gameList, R.id.btnRefresh);
		assertFalse(soundPool().wasResourcePlayed(R.raw.click));

		// A restart: a new process with SoundEffects as new, then the application starts again.
		field("instance").set(null, null);
		// onCreate runs again on the existing application, so the switches are read back from what
		// was stored.
		app().onCreate();
		// Clearing tunes means an empty list below shows that no tune player was created after the
		// restart.
		tunes.clear();
		gameList = open(GameList.class);
		click(gameList, R.id.btnRefresh);
		assertTrue(tunes.isEmpty());
		// soundPool() reads the instance field again, so this checks the pool in use after the
		// restart.
		assertFalse(soundPool().wasResourcePlayed(R.raw.click));
		click(gameList, R.id.btnSettings);
		settings = next(gameList, Settings.class);
		assertFalse(checked(settings, R.id.chkSound) || checked(settings, R.id.chkMusic) || checked(settings, R.id.chkPushSound));
		click(settings, R.id.chkMusic);
		// Switching music back on creates a fresh player, the first one since the clear, and
		// starts it.
		assertEquals(ShadowMediaPlayer.State.STARTED, tunes.get(0).getState());
	}

	@Test
	public void facebookRequestsSwitchIsSavedOnTheServer() {
		// With this user, Settings hides the password row and starts with Facebook requests
		// checked.
		server.addUser(EMAIL, "secret123", "Sam", 1, 2, "100001");
		Settings settings = settings();
		assertEquals(View.GONE, settings.findViewById(R.id.rowPassword).getVisibility());
		assertTrue(checked(settings, R.id.chkFacebookRequests));
		click(settings, R.id.chkFacebookRequests);
		// Waits until the cached user has taken the switch off. The second settings() clears the
		// cached user, so the unchecked box there comes from the server.
		waitUntil(() -> !app().getCachedUser().isFacebookRequests());

		Settings again = settings();
		assertFalse(checked(again, R.id.chkFacebookRequests));
	}

	@Test
	public void cameraPictureIsUploadedAndShownInSettingsAndGameList() {
		Settings settings = settings();
		// The picture is 40 wide and 30 high. The width of 40 is what loaded() later looks for to
		// recognise it.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		// The positive button picks the camera, which answer() below checks through the request's
		// action.
		CaptureImage image = capture(settings, AlertDialog.BUTTON_POSITIVE);
		answer(image, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, photo);
		// CaptureImage finishes only after handling the picture, and then reports RESULT_OK.
		waitUntil(image::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(image).getResultCode());
		// Activities built separately are not linked, so the result is handed to Settings by hand.
		shadowOf(settings).receiveResult(image.getIntent(), Activity.RESULT_OK, null);
		waitUntil(() -> loaded(settings, 40));

		settings.onBackPressed();
		GameList gameList = next(settings, GameList.class);
		waitUntil(() -> loaded(gameList, 40));
	}

	@Test
	public void premiumBoxOpensPremiumForOthersAndIsFixedForPremiumUsers() {
		Settings settings = settings();
		// For a user without premium, the box opens Premium with interstitial false and stays
		// unchecked.
		click(settings, R.id.chkPremium);
		Intent premium = shadowOf(settings).getNextStartedActivity();
		assertEquals(Premium.class.getName(), premium.getComponent().getClassName());
		assertFalse(premium.getBooleanExtra("interstitial", true));
		assertFalse(checked(settings, R.id.chkPremium));

		// A purchase whose submission was cut off is sent again by the game list.
		BillingController.addTestTransaction(new Transaction("de.dortevik.questionsforfriends.premiumone",
				Transaction.PurchaseState.PURCHASED, "signature", "signed data"));
		// GameList is expected to submit the test transaction again and then clear this flag.
		app().setShouldReSubmitTransactions(true);
		open(GameList.class);
		waitUntil(() -> !app().shouldReSubmitTransactions());
		// settings() reloads the user from the server. The box is now checked and disabled, so it
		// can no longer be changed.
		Settings again = settings();
		assertTrue(checked(again, R.id.chkPremium));
		assertFalse(again.findViewById(R.id.chkPremium).isEnabled());
	}

	@Test
	public void imprintShowsTheVersionAndOpensItsPages() {
		Settings settings = settings();
		assertEquals("v1.0", text(settings, R.id.tvVersion));
		click(settings, R.id.btnImprint);
		Imprint imprint = next(settings, Imprint.class);
		// Each link is read as the URL of the ACTION_VIEW intent that a click on its view starts.
		assertEquals("http://www.gamesforfriends.com", opened(imprint, R.id.tvWww));
		assertEquals("http://www.gamesforfriends.com/imprint", opened(imprint, R.id.tvImprint));
		assertEquals("http://www.facebook.com/gamesforfriends", opened(imprint, R.id.tvFollowUs));
		assertEquals("market://details?id=de.dortevik.questionsforfriends", opened(imprint, R.id.tvAppirater));
	}

	@Test
	public void serverMessageIsShownAndOkReturnsToGameList() throws Exception {
		signIn(EMAIL, "Sam");
		server.addUser("kim@example.com", "secret123", "Kim", 0, 2, null);
		String sid = server.login(EMAIL);
		// The game is created by posting straight to the server. The reply's gameId is then used
		// to nudge that game.
		int gameId = post("/game/createemailgame", "sid", sid, "email", "kim@example.com", "responses[1][id]", "11")
				.getInt("gameId");
		GameList gameList = open(GameList.class);
		LinearLayout games = gameList.findViewById(R.id.llGames);
		// The list loads in the background, so the test waits for the one game row before tapping
		// it.
		waitUntil(() -> games.getChildCount() == 1);
		// Nudged from another device in the meantime: the server answers with a message (150).
		post("/game/nudge", "sid", sid, "gameId", String.valueOf(gameId));
		// Tapping the game after the nudge makes the server answer with a message, which opens
		// ServerMessage.
		games.getChildAt(0).performClick();
		ServerMessage message = next(gameList, ServerMessage.class);
		assertTrue(text(message, R.id.tvMessage).startsWith("You can nudge again in "));
		click(message, R.id.btnOk);
		next(message, GameList.class);
		assertTrue(message.isFinishing());
	}

	@Test
	public void profileDialogsRejectShortNamesAndMissingChoices() {
		Login login = open(Login.class);
		click(login, R.id.btnRegister);
		Register register = next(login, Register.class);
		type(register, R.id.edtEmail, "new@example.com");
		click(register, R.id.btnRegister);
		IncompleteProfile profile = next(register, IncompleteProfile.class);
		// After trimming, "   ab " has two characters and is rejected with nameInvalid.
		enterName(profile, "   ab ");
		dialog(profile, R.string.nameInvalid).dismiss();
		click(profile, R.id.rowAge);
		// Saving the age or gender dialog without a choice is rejected with selectOne.
		save();
		dialog(profile, R.string.selectOne).dismiss();
		click(profile, R.id.rowGender);
		save();
		dialog(profile, R.string.selectOne).dismiss();
		// The rejected name is not taken, and the row keeps its placeholder "optional".
		assertEquals("optional", text(profile, R.id.tvName));

		enterName(profile, "Bea");
		waitUntil(() -> "Bea".equals(text(profile, R.id.tvName)));
	}

	@Test
	public void pictureThatIsNotTakenChangesNothing() {
		Settings settings = settings();
		// The negative button picks the gallery. Cancelling there finishes CaptureImage at once
		// with RESULT_CANCELED, so no wait is needed.
		CaptureImage image = capture(settings, AlertDialog.BUTTON_NEGATIVE);
		answer(image, Intent.ACTION_GET_CONTENT, Activity.RESULT_CANCELED, null);
		assertTrue(image.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(image).getResultCode());

		// The camera answers without a picture.
		image = capture(settings, AlertDialog.BUTTON_POSITIVE);
		answer(image, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, new Intent());
		// Confirming the imageCaptureFailed dialog leads on to GameList, and the user keeps no
		// image URL.
		dialog(image, R.string.imageCaptureFailed).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(image, GameList.class);
		assertNull(app().getCachedUser().getImageUrl());
	}

	// ------------------------------------------------------------------ steps

	/** The signed-in user opens the game list and, once it has loaded, the settings. */
	private Settings settings() {
		signIn(EMAIL, "Sam");
		// Clearing the cached user makes GameList load it again. The wait below ends only once
		// that load is done, so Settings shows the server's state.
		app().setUser(null);
		GameList gameList = open(GameList.class);
		waitUntil(() -> app().getCachedUser() != null);
		click(gameList, R.id.btnSettings);
		return next(gameList, Settings.class);
	}

	private static void enterName(Activity activity, String name) {
		click(activity, R.id.rowName);
		((EditText) shadowOf(latest()).getView()).setText(name);
		save();
	}

	private void changePassword(Settings settings, String current, String password, String confirmation) {
		click(settings, R.id.rowPassword);
		// The dialog's message states the rule that a password needs at least 8 characters.
		assertEquals("A password needs at least 8 characters.", String.valueOf(shadowOf(latest()).getMessage()));
		// The dialog's view holds three text fields in order: current password, new password and
		// confirmation.
		ViewGroup fields = (ViewGroup) shadowOf(latest()).getView();
		String[] texts = {current, password, confirmation};
		for (int i = 0; i < 3; i++) {
			((EditText) fields.getChildAt(i)).setText(texts[i]);
		}
		save();
	}

	/** Taps the picture, picks camera (positive) or gallery and opens CaptureImage as asked. */
	private static CaptureImage capture(Settings settings, int button) {
		click(settings, R.id.rlChangeImage);
		press(button);
		// Robolectric only records the start, so CaptureImage is built from the intent that
		// Settings started for a result.
		return Robolectric.buildActivity(CaptureImage.class, startedForResult(settings)).setup().get();
	}

	/** Answers CaptureImage's camera or gallery request. */
	private static void answer(CaptureImage image, String action, int resultCode, Intent data) {
		// The action shows which source CaptureImage asked for: ACTION_IMAGE_CAPTURE for the
		// camera, ACTION_GET_CONTENT for the gallery.
		Intent request = startedForResult(image);
		assertEquals(action, request.getAction());
		shadowOf(image).receiveResult(request, resultCode, data);
	}

	/** Plain starts are listed there too, with request code -1. */
	private static Intent startedForResult(Activity activity) {
		ShadowActivity.IntentForResult started;
		// Takes recorded starts one by one until it reaches the first one that was started for a
		// result.
		do {
			started = shadowOf(activity).getNextStartedActivityForResult();
		} while (started.requestCode < 0);
		return started.intent;
	}

	private static boolean loaded(Activity activity, int width) {
		ImageView view = activity.findViewById(R.id.rivImage);
		// True only once the image view holds a bitmap of the given width, such as the 40-wide
		// captured picture.
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
	}

	private static String opened(Activity activity, int viewId) {
		click(activity, viewId);
		// The click must start an ACTION_VIEW intent, and its data string is the page or store URL
		// returned.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void save() {
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** A dialog button hands its click to the main looper. */
	private static void press(int button) {
		// The idle that follows runs the click that the button posts to the main looper.
		latest().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean checked(Activity activity, int viewId) {
		return ((CheckBox) activity.findViewById(viewId)).isChecked();
	}

	private static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	private static TruthForFriends app() {
		return (TruthForFriends) RuntimeEnvironment.getApplication();
	}

	private static ShadowSoundPool soundPool() throws Exception {
		// Reads the private soundPool of the current static SoundEffects instance.
		return shadowOf((SoundPool) field("soundPool").get(field("instance").get(null)));
	}

	private static Field field(String name) throws Exception {
		Field field = SoundEffects.class.getDeclaredField(name);
		// The fields are private, so access is opened before reading or setting them.
		field.setAccessible(true);
		return field;
	}
}
