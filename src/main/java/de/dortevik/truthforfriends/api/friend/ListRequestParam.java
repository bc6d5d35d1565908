/*
 * Builds the only form pair the friend-list call sends: the session id under "sid".
 */
package de.dortevik.truthforfriends.api.friend;

import de.dortevik.truthforfriends.api.SessionRequestParams;

import org.apache.http.message.BasicNameValuePair;

public class ListRequestParam extends SessionRequestParams {

	public ListRequestParam(String sessionId) {
		super(sessionId);
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		return new BasicNameValuePair[] { new BasicNameValuePair("sid", getSid()) };
	}
}
