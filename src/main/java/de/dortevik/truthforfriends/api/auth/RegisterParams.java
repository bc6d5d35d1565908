/*
 * Sends an email and a language as registration fields. It carries no session id, so it implements
 * RequestParams directly.
 */
package de.dortevik.truthforfriends.api.auth;

import de.dortevik.truthforfriends.api.RequestParams;

import org.apache.http.message.BasicNameValuePair;

public class RegisterParams implements RequestParams {
	private String email;
    private String language;

	public RegisterParams(String email, String language) {
		this.email = email;
        this.language = language;
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		// Email comes first, then language, and null values still become entries.
		BasicNameValuePair[] result = new BasicNameValuePair[] {
			new BasicNameValuePair("email", this.email),
            new BasicNameValuePair("language", this.language)
		};

		return result;
	}
}
