/*
 * Builds the form pairs for deleting one game: the session id under "sid", then the game id as a
 * decimal string under "gameId".
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.SessionRequestParams;

import org.apache.http.message.BasicNameValuePair;

public class DeleteParams extends SessionRequestParams {

	private int gameId;

	public DeleteParams(String sid, int gameId) {
		super(sid);
		this.gameId = gameId;
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		return new BasicNameValuePair[] { new BasicNameValuePair("sid", getSid()),
				new BasicNameValuePair("gameId", String.valueOf(gameId)) };
	}

}
