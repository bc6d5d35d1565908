/*
 * Carries one email and emits it as the only form field; no session id is sent.
 */
package de.dortevik.truthforfriends.api.auth;

import de.dortevik.truthforfriends.api.RequestParams;

import org.apache.http.message.BasicNameValuePair;

public class ResetPasswordParams implements RequestParams {
	private String email;

	public ResetPasswordParams(String email) {
		this.email = email;
	}
	
	public String getEmail() {
		return email;
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		// A null email still yields an entry.
		BasicNameValuePair[] result = {
			new BasicNameValuePair("email", this.email)
		};

		return result;
	}
}
