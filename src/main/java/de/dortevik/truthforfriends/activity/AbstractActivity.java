package de.dortevik.truthforfriends.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.application.TruthForFriends;
import de.dortevik.truthforfriends.controller.AuthManager;
import de.dortevik.truthforfriends.controller.ErrorHandler;
import de.dortevik.truthforfriends.controller.LoadingIndicator;
import de.dortevik.truthforfriends.controller.SoundEffects;
import de.dortevik.truthforfriends.model.CurrentGameState;

/**
 * Base of the app's screens: gives each one its AuthManager, ErrorHandler and loading indicator,
 * resumes the music, and handles the back button as the subclass allows.
 */
public abstract class AbstractActivity extends Activity {

	/**
	 * Verbose error dialogs show raw exception texts instead of the user-facing messages.
	 */
	private static final boolean VERBOSE_ERRORS = false;

	/**
	 * Null until onCreate has run, so subclasses must call super.onCreate before they touch auth.
	 */
	protected AuthManager auth;
	/**
	 * Built with the object, before onCreate, so the handler and the indicator exist even before
	 * auth does.
	 */
	protected ErrorHandler errorHandler = ErrorHandler.createDefault(this, VERBOSE_ERRORS);
	private LoadingIndicator loadingIndicator = new LoadingIndicator(this);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here and not with the field, because Storage needs the attached context.
		auth = new AuthManager(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, also when coming back from another screen, so the tune goes on
		// after each return.
		resumeTune();
	}


	/**
	 * Continues the tune last played; subclasses choose their tune first, then call this.
	 */
	protected void resumeTune() {
		SoundEffects.lastTune();
	}


	@Override
	public TruthForFriends getApplicationContext() {
		// Throws ClassCastException if the application object is not a TruthForFriends.
		return (TruthForFriends) super.getApplicationContext();
	}


	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}


	public AuthManager getAuthManager() {
		return auth;
	}


	public void showIndicator() {
		loadingIndicator.show();
	}


	public void showIndicator(int stringResId) {
		loadingIndicator.show(stringResId);
	}


	public void hideIndicator() {
		loadingIndicator.hide();
	}


	protected void setViewIsVisible(int viewId, boolean visible) {
		// The view must be in the current layout; findViewById gives null otherwise and this line
		// throws.
		findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
	}


	/**
	 * The user held by the application, null before the game list has loaded it. (Not getUser(),
	 * which Context declares with another return type.)
	 */
	protected User getCachedUser() {
		return getApplicationContext().getCachedUser();
	}


	/**
	 * The running game. Without one the lost-game-state path of the error handler leaves this
	 * screen, and null is returned.
	 */
	protected CurrentGameState getGameState() {
		CurrentGameState gameState = CurrentGameState.get();
		if (gameState == null) {
			// The caller still gets null and must stop on it, as the error handler only starts
			// leaving the screen.
			errorHandler.handleLostGameState();
		}
		return gameState;
	}


	/**
	 * Whether the back button does anything on this screen; see handleBackButton.
	 */
	protected abstract boolean isBackButtonEnabled();


	/**
	 * What back does when it is enabled: leave this screen.
	 */
	protected void handleBackButton() {
		finish();
	}


	@Override
	public void onBackPressed() {
		// When back is off, the press is swallowed: super.onBackPressed is never called, so the
		// screen stays.
		if (isBackButtonEnabled()) {
			handleBackButton();
		}
	}


	/**
	 * Back to the game list, dropping the screens above it.
	 */
	protected void gotoMainActivity() {
		Intent intent = new Intent(this, GameList.class);
		// With CLEAR_TOP, a GameList already in the stack gets back on top and the screens above
		// it finish.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
