package de.dortevik.truthforfriends.api.auth;

import de.dortevik.truthforfriends.api.RequestResult;

/**
 * Holds the session id and the email of the Facebook account from a Facebook login.
 */
public class FbLoginResult extends RequestResult {
	private String sessionId;
	/**
	 * After a successful Facebook login it becomes the stored login email, with a null password.
	 */
	private String fbEmail;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(final String sessionId) {
		this.sessionId = sessionId;
	}

	public String getFbEmail() {
		return fbEmail;
	}

	public void setFbEmail(final String fbEmail) {
		this.fbEmail = fbEmail;
	}
}
