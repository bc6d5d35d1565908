/*
 * Carries the session id and game id for the pool-game call as two request pairs.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.SessionRequestParams;

import org.apache.http.message.BasicNameValuePair;

public class GetPoolGameParams extends SessionRequestParams {

	private int gameId;


	public GetPoolGameParams(String sessionId, int gameId) {
		super(sessionId);
		this.gameId = gameId;
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		// Same two keys as GetGameRequestParams, with the id sent as a decimal string.
		return new BasicNameValuePair[]{
				new BasicNameValuePair("sid", getSid()),
				new BasicNameValuePair("gameId", String.valueOf(gameId))
		};
	}

}
