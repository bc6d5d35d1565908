package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.SessionRequestParams;
import de.dortevik.truthforfriends.api.entities.User;

import org.apache.http.message.BasicNameValuePair;

/**
 * Asks for joinable games matching a gender and an age range. The gender goes as its numeric
 * value (NONE, -1, when not filtered) and an age index of -1 means "don't care".
 */
public class SuggestionsRequestParams extends SessionRequestParams {

	private User.Gender gender;
	private int minAge;
	private int maxAge;

	public SuggestionsRequestParams(String sessionId, User.Gender gender, int minAge, int maxAge) {
		super(sessionId);
		this.gender = gender;
		this.minAge = minAge;
		this.maxAge = maxAge;
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		// gender must not be null, since its numeric value is sent. An unfiltered request passes
		// NONE. The ages go out as given, -1 included, and are not checked against each other.
		return new BasicNameValuePair[] {
				new BasicNameValuePair("sid", getSid()),
				new BasicNameValuePair("gender", String.valueOf(gender.getValue())),
				new BasicNameValuePair("minAge", String.valueOf(minAge)),
				new BasicNameValuePair("maxAge", String.valueOf(maxAge))
		};
	}
}
