package de.dortevik.truthforfriends.api.auth;

import de.dortevik.truthforfriends.api.RequestResult;

/**
 * Holds the session id given for an email login.
 */
public class LoginResult extends RequestResult {
	/**
	 * Stored with AuthManager.setSessionId only when the result is ok.
	 */
	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(final String sessionId) {
		this.sessionId = sessionId;
	}
}
