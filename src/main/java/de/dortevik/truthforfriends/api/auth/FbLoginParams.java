/*
 * Sends a Facebook access token and a language as login fields. It carries no session id, so it
 * implements RequestParams directly instead of extending the session base.
 */
package de.dortevik.truthforfriends.api.auth;

import de.dortevik.truthforfriends.api.RequestParams;

import org.apache.http.message.BasicNameValuePair;

public class FbLoginParams implements RequestParams {
    private String accessToken;
    private String language;

	public FbLoginParams(String accessToken, String language) {
		this.accessToken = accessToken;
        this.language = language;
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		// Fields come in fixed order, and null values still become entries.
		BasicNameValuePair[] result = {
			new BasicNameValuePair("accessToken", this.accessToken),
            new BasicNameValuePair("language", this.language)
		};

		return result;
	}
}
