package de.dortevik.truthforfriends.activity;

import android.content.Intent;

import de.dortevik.truthforfriends.api.RequestListener;
import de.dortevik.truthforfriends.api.auth.FbLoginParams;
import de.dortevik.truthforfriends.api.auth.FbLoginRequest;
import de.dortevik.truthforfriends.api.auth.FbLoginResult;
import de.dortevik.truthforfriends.api.auth.LoginParams;
import de.dortevik.truthforfriends.api.auth.LoginRequest;
import de.dortevik.truthforfriends.api.auth.LoginResult;
import de.dortevik.truthforfriends.controller.AuthManager;
import de.dortevik.truthforfriends.flurry.Flurry;
import de.dortevik.truthforfriends.utils.Language;

/**
 * Base of the screens that get a new session: the email login with the stored credentials and
 * the Facebook login. A new session opens the game list in place of the login screens.
 */
public abstract class AbstractLoginActivity extends AbstractActivity {

	/**
	 * Logs in with the credentials stored by AuthManager.setLoginCredentials.
	 */
	protected void sendEmailLoginRequest() {
		// Every listener path below hides the indicator before it does anything else.
		showIndicator();

		LoginRequest request = new LoginRequest(this, new RequestListener<LoginResult>() {

			@Override
			public void onResult(LoginResult result) {
				hideIndicator();
				if (result.isOk()) {
					// The session is stored before the game list starts, so the game list can use
					// it.
					auth.setSessionId(result.getSessionId());
					gotoGameList();
				} else {
					errorHandler.showServerCodeDialog(result.getCode());
				}
			}

			@Override
			public void onError(Exception exception) {
				hideIndicator();
				errorHandler.showExceptionDialog(exception);
			}

			@Override
			public void onServerMessage(String serverMessage) {
				hideIndicator();
				errorHandler.handleServerMessage(serverMessage);
			}
		});

		// The credentials are read when the request is sent; with nothing stored, both may be null
		// and are sent anyway.
		request.execute(new LoginParams(auth.getLoginEmail(), auth.getLoginPassword()));
	}


	/**
	 * Signs in with Facebook, then trades the token for a session; the Facebook email becomes the
	 * login email, with no password. A cancelled sign-in leaves the screen as it is.
	 */
	protected void loginWithFacebook() {
		auth.facebookLogin(this, errorHandler, new AuthManager.FacebookLoginListener() {

			@Override
			public void onFacebookLogin(String accessToken) {
				// Shown only once Facebook has handed back a token, not while its own sign-in is
				// open.
				showIndicator();

				FbLoginRequest request = new FbLoginRequest(AbstractLoginActivity.this, new RequestListener<FbLoginResult>() {

					@Override
					public void onResult(FbLoginResult result) {
						hideIndicator();
						if (result.isOk()) {
							auth.setSessionId(result.getSessionId());
							// No other account's password stays beside the Facebook email.
							auth.setLoginCredentials(result.getFbEmail(), null);
							Flurry.trackDidFacebookConnect(getFbConnectLocation());
							gotoGameList();
						} else {
							errorHandler.showServerCodeDialog(result.getCode());
						}
					}

					@Override
					public void onError(Exception exception) {
						hideIndicator();
						errorHandler.showExceptionDialog(exception);
					}

					@Override
					public void onServerMessage(String serverMessage) {
						hideIndicator();
						errorHandler.handleServerMessage(serverMessage);
					}
				});

				request.execute(new FbLoginParams(accessToken, Language.getDefaultLanguage()));
			}

			@Override
			public void onCancel() {
			}
		});
	}


	/**
	 * The game list becomes the only screen of the task, so back from it never returns to a login
	 * screen.
	 */
	private void gotoGameList() {
		Intent intent = new Intent(this, GameList.class);
		// CLEAR_TASK works only together with NEW_TASK; together they drop every screen below the
		// game list.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook sign-in reports back through the activity result.
		auth.authorizeCallback(requestCode, resultCode, data);
	}


	/**
	 * Back is handled by each login screen's handleBackButton.
	 */
	@Override
	protected boolean isBackButtonEnabled() {
		return true;
	}


	/**
	 * Where a Facebook login counts as happening, for the tracking.
	 */
	protected abstract Flurry.FbConnectLocation getFbConnectLocation();
}
