package de.dortevik.truthforfriends.api.auth;

import de.dortevik.truthforfriends.api.RequestResult;
import de.dortevik.truthforfriends.api.entities.User;

/**
 * Holds the new session id, the generated password and the user of a new account.
 */
public class RegisterResult extends RequestResult {
	private String sessionId;
	/**
	 * The password comes from the server, not from the user, so this is where the client learns
	 * it.
	 */
	private String password;
	private User user;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(final String sessionId) {
		this.sessionId = sessionId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public User getUser() {
		return user;
	}

	public void setUser(final User user) {
		this.user = user;
	}
}
