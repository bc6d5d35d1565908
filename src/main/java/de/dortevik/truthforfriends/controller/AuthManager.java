package de.dortevik.truthforfriends.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import de.dortevik.truthforfriends.api.RequestListener;
import de.dortevik.truthforfriends.api.auth.FbConnectParams;
import de.dortevik.truthforfriends.api.auth.FbConnectRequest;
import de.dortevik.truthforfriends.api.auth.FbConnectResult;
import de.dortevik.truthforfriends.application.TruthForFriends;
import de.dortevik.truthforfriends.flurry.Flurry;
import de.dortevik.truthforfriends.utils.Storage;

/**
 * Keeps what identifies the user on this device: the server session id, the email login
 * credentials and the Facebook token with its expiry, all in Storage. The public facebook field
 * starts from the stored token, so every activity's AuthManager sees the same Facebook session.
 */
public class AuthManager {

	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String[] FACEBOOK_PERMISSIONS = {"email", "publish_stream"};

	private static final String KEY_SESSION_ID = "sessionId";
	private static final String KEY_LOGIN_EMAIL = "loginEmail";
	private static final String KEY_LOGIN_PASSWORD = "loginPassword";
	private static final String KEY_FACEBOOK_TOKEN = "facebookAccessToken";
	private static final String KEY_FACEBOOK_EXPIRES = "facebookAccessExpires";

	/**
	 * Each AuthManager builds its own session from the stored token, so instances only agree
	 * through Storage.
	 */
	public Facebook facebook;

	private Storage storage;


	public AuthManager(Activity activity) {
		this.storage = new Storage(activity);

		facebook = new Facebook(FACEBOOK_APP_ID);
		// With no stored token the session starts without one, and the expiry is left as Facebook
		// sets it.
		String accessToken = storage.receive(KEY_FACEBOOK_TOKEN);
		if (accessToken != null) {
			facebook.setAccessToken(accessToken);
			facebook.setAccessExpires(storage.receiveLong(KEY_FACEBOOK_EXPIRES));
		}
	}


	public String getSessionId() {
		return storage.receive(KEY_SESSION_ID);
	}


	public void setSessionId(String sessionId) {
		storage.store(KEY_SESSION_ID, sessionId);
	}


	public void removeSessionId() {
		storage.remove(KEY_SESSION_ID);
	}


	/**
	 * The parsers give "" for a missing session id, so an empty one counts as none.
	 */
	public boolean hasSession() {
		String sessionId = getSessionId();
		return sessionId != null && sessionId.length() > 0;
	}


	public void setLoginCredentials(String email, String password) {
		setLoginEmail(email);
		setLoginPassword(password);
	}


	public void removeLoginCredentials() {
		storage.remove(new String[] {KEY_LOGIN_EMAIL, KEY_LOGIN_PASSWORD});
	}


	public String getLoginEmail() {
		return storage.receive(KEY_LOGIN_EMAIL);
	}


	public void setLoginEmail(String email) {
		storage.store(KEY_LOGIN_EMAIL, email);
	}


	public String getLoginPassword() {
		return storage.receive(KEY_LOGIN_PASSWORD);
	}


	public void setLoginPassword(String password) {
		storage.store(KEY_LOGIN_PASSWORD, password);
	}


	public String getFacebookAccessToken() {
		return storage.receive(KEY_FACEBOOK_TOKEN);
	}


	/**
	 * Stores the token and its expiry (milliseconds since the epoch, 0 for none) and hands both to
	 * the Facebook session.
	 */
	public void setFacebookAccessToken(String accessToken, long expires) {
		// Stored first, so an AuthManager made later in another activity starts with this token.
		storage.store(KEY_FACEBOOK_TOKEN, accessToken);
		storage.store(KEY_FACEBOOK_EXPIRES, expires);
		facebook.setAccessToken(accessToken);
		facebook.setAccessExpires(expires);
	}


	private void removeFacebookAccessToken() {
		storage.remove(new String[] {KEY_FACEBOOK_TOKEN, KEY_FACEBOOK_EXPIRES});
		// Cleared in the live session too, since this object may go on being used after logout.
		facebook.setAccessToken(null);
		facebook.setAccessExpires(0);
	}


	/**
	 * Must get every activity result, since the Facebook sign-in reports back through it.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		facebook.authorizeCallback(requestCode, resultCode, data);
	}


	/**
	 * Signs in with Facebook and stores the new token before handing it to the listener. Facebook
	 * failures show the facebook error dialog and reach no listener method.
	 */
	public void facebookLogin(Activity context, final ErrorHandler errorHandler, final FacebookLoginListener listener) {
		facebook.authorize(context, FACEBOOK_PERMISSIONS, new Facebook.DialogListener() {

			@Override
			public void onComplete(Bundle values) {
				// The session already holds the token here. Storing it makes it available to other
				// activities and later launches.
				setFacebookAccessToken(facebook.getAccessToken(), facebook.getAccessExpires());
				// Called only after the token is stored, so the listener can rely on Storage.
				listener.onFacebookLogin(facebook.getAccessToken());
			}

			@Override
			public void onFacebookError(FacebookError e) {
				errorHandler.showFacebookError(e.getLocalizedMessage());
			}

			@Override
			public void onError(DialogError e) {
				errorHandler.showFacebookError(e.getLocalizedMessage());
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}
		});
	}


	/**
	 * Links a Facebook account to the account of the current session: Facebook sign-in, then the
	 * connect request. On success the application's user is replaced by the connected one before
	 * listener.onSuccess(); a failed result or request shows its error and calls no listener.
	 */
	public void connectToFacebook(final Activity context, final Flurry.FbConnectLocation location,
			final ErrorHandler errorHandler, final FacebookConnectListener listener) {

		// Facebook errors end in the error dialog inside facebookLogin, and only a cancel reaches
		// this onCancel.
		facebookLogin(context, errorHandler, new FacebookLoginListener() {

			@Override
			public void onFacebookLogin(String accessToken) {
				// Hidden again on every outcome: result, error and server message.
				final LoadingIndicator indicator = new LoadingIndicator(context);
				indicator.show();

				FbConnectRequest request = new FbConnectRequest(context, new RequestListener<FbConnectResult>() {

					@Override
					public void onResult(FbConnectResult result) {
						indicator.hide();
						if (result.isOk()) {
							Flurry.trackDidFacebookConnect(location);
							((TruthForFriends) context.getApplicationContext()).setUser(result.getUser());
							listener.onSuccess();
						} else {
							errorHandler.handleFailedResult(result);
						}
					}

					@Override
					public void onError(Exception exception) {
						indicator.hide();
						errorHandler.showExceptionDialog(exception);
					}

					@Override
					public void onServerMessage(String serverMessage) {
						indicator.hide();
						errorHandler.handleServerMessage(serverMessage);
					}
				});

				// The session id is read when the sign-in returns, not when connectToFacebook was
				// called.
				request.execute(new FbConnectParams(getSessionId(), accessToken));
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}
		});
	}


	/**
	 * Forgets the session, the login credentials and the Facebook token.
	 */
	public void logout() {
		// Afterwards hasSession() is false, and a new AuthManager starts without a Facebook token.
		removeSessionId();
		removeLoginCredentials();
		removeFacebookAccessToken();
	}


	public interface FacebookConnectListener {
		void onSuccess();

		void onCancel();
	}


	/**
	 * Gets the token of a completed Facebook sign-in, or the cancellation.
	 */
	public interface FacebookLoginListener {
		void onFacebookLogin(String accessToken);

		void onCancel();
	}
}
