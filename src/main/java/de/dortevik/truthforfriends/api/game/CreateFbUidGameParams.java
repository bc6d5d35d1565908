/*
 * Builds the pairs for starting a game with a person chosen by fbUid. Question pairs come first,
 * then "fbUid", then "sid".
 */
package de.dortevik.truthforfriends.api.game;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CreateFbUidGameParams extends AbstractCreateParams {

	private String fbUid;

	public CreateFbUidGameParams(String sessionId, String fbUid) {
		super(sessionId);
		this.fbUid = fbUid;
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Reassigning is harmless, because addQuestionsToParams returns the same list it was
		// given.
		params = addQuestionsToParams(params);
		// Here "fbUid" comes before "sid", unlike the email variant, where "sid" comes first.
		params.add(new BasicNameValuePair("fbUid", fbUid));
		params.add(new BasicNameValuePair("sid", getSid()));
		return params.toArray(new BasicNameValuePair[params.size()]);
	}
}
