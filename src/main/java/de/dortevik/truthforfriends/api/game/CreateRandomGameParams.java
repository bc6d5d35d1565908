/*
 * Builds the pairs for starting a game with no chosen opponent: the question pairs, then "sid".
 */
package de.dortevik.truthforfriends.api.game;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CreateRandomGameParams extends AbstractCreateParams {

	public CreateRandomGameParams(String sessionId) {
		super(sessionId);
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// addQuestionsToParams returns the same list, so this assignment changes nothing.
		params = addQuestionsToParams(params);
		params.add(new BasicNameValuePair("sid", getSid()));
		return params.toArray(new BasicNameValuePair[params.size()]);
	}
}
