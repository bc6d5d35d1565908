/*
 * Carries the email and password of an email login and hands them to the request as the two form
 * pairs "email" and "password".
 */
package de.dortevik.truthforfriends.api.auth;

import de.dortevik.truthforfriends.api.RequestParams;

import org.apache.http.message.BasicNameValuePair;

/**
 * Logs in with email and password, so it needs no session.
 */
public class LoginParams implements RequestParams {
	private String email;
	private String password;

	public LoginParams(String email, String password) {
		this.email = email;
		this.password = password;
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		// Both values are passed on as given, null included.
		BasicNameValuePair[] result = {
			new BasicNameValuePair("email", this.email),
			new BasicNameValuePair("password", this.password)
		};

		return result;
	}
}
