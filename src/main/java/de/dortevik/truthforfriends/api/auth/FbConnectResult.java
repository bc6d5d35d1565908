/*
 * Holds what a Facebook connect reply yields, the user and the Facebook email, both null until the
 * parser sets them.
 */
package de.dortevik.truthforfriends.api.auth;

import de.dortevik.truthforfriends.api.RequestResult;
import de.dortevik.truthforfriends.api.entities.User;

public class FbConnectResult extends RequestResult {
	private User user;
	private String fbEmail;
	
	public String getFbEmail() {
		return fbEmail;
	}
	
	public void setFbEmail(final String email) {
		this.fbEmail = email;
	}
	
	public User getUser() {
		return user;
	}
	
	public void setUser(final User user) {
		this.user = user;
	}
}
