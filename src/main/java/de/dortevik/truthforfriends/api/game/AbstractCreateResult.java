/*
 * Result shared by the email and fbUid create-game calls. Their parsers fill userFound from the
 * reply's "userFound" flag.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.RequestResult;

public abstract class AbstractCreateResult extends RequestResult {
	private boolean userFound;

	public boolean isUserFound() {
		return this.userFound;
	}

	public void setUserFound(boolean userFound) {
		this.userFound = userFound;
	}
}
