/*
 * Produces a single sid field from the session id and nothing else.
 */
package de.dortevik.truthforfriends.api.auth;

import de.dortevik.truthforfriends.api.SessionRequestParams;

import org.apache.http.message.BasicNameValuePair;

public class LogoutParams extends SessionRequestParams {
    public LogoutParams(String sid) {
        super(sid);
    }

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		// No other field is sent, so the session id alone must identify what the call acts on.
		BasicNameValuePair[] result = {
			new BasicNameValuePair("sid", this.getSid())
		};

		return result;
	}
}
