/*
 * Carries the session id and game id for a nudge as two request pairs.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.SessionRequestParams;

import org.apache.http.message.BasicNameValuePair;

public class NudgeRequestParams extends SessionRequestParams {

	private int gameId;

	public NudgeRequestParams(String sessionId, int gameId) {
		super(sessionId);
		this.gameId = gameId;
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		// The game id is sent as a decimal string under "gameId".
		return new BasicNameValuePair[] {
			new BasicNameValuePair("sid", getSid()),
			new BasicNameValuePair("gameId", String.valueOf(gameId))
		};
	}

}
