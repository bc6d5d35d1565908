/*
 * Builds the only form pair the fetch-questions call sends: the session id under "sid".
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.SessionRequestParams;

import org.apache.http.message.BasicNameValuePair;

public class FetchQuestionsParams extends SessionRequestParams {

	public FetchQuestionsParams(String sessionId) {
		super(sessionId);
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		return new BasicNameValuePair[] { new BasicNameValuePair("sid", getSid()) };
	}
}
