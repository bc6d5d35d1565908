/*
 * Builds the pairs for starting a game with a person chosen by email address. Question pairs come
 * first, then "sid" and "email".
 */
package de.dortevik.truthforfriends.api.game;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CreateEmailGameParam extends AbstractCreateParams {

	private String email;

	public CreateEmailGameParam(String sessionId, String email) {
		super(sessionId);
		this.email = email;
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The return value is ignored because the list is filled in place.
		addQuestionsToParams(params);
		params.add(new BasicNameValuePair("sid", getSid()));
		// A null email is passed to the pair unchecked.
		params.add(new BasicNameValuePair("email", email));
		return params.toArray(new BasicNameValuePair[params.size()]);
	}
}
