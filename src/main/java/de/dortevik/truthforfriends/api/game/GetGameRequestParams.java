/*
 * Carries the session id and game id for the get-game call and flattens them into two request
 * pairs.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.SessionRequestParams;

import org.apache.http.message.BasicNameValuePair;

public class GetGameRequestParams extends SessionRequestParams {

	private int gameId;


	public GetGameRequestParams(String sessionId, int gameId) {
		super(sessionId);
		this.gameId = gameId;
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		// The game id is sent as a decimal string, so 42 becomes "42".
		return new BasicNameValuePair[]{
				new BasicNameValuePair("sid", getSid()),
				new BasicNameValuePair("gameId", String.valueOf(gameId))
		};
	}

}
