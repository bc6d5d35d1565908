/*
 * Carries a session id and a Facebook access token and emits them as the sid and accessToken
 * fields, in that order.
 */
package de.dortevik.truthforfriends.api.auth;

import de.dortevik.truthforfriends.api.SessionRequestParams;

import org.apache.http.message.BasicNameValuePair;

public class FbConnectParams extends SessionRequestParams {
    private String accessToken;

	public FbConnectParams(String sid, String accessToken) {
		super(sid);
		this.accessToken = accessToken;
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		// The order is fixed, and a null token still produces an accessToken entry.
		BasicNameValuePair[] result = {
			new BasicNameValuePair("sid", this.getSid()),
            new BasicNameValuePair("accessToken", this.accessToken)
		};

		return result;
	}
	
}
