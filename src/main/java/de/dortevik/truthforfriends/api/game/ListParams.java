/*
 * Builds the game-list request pairs. The session id and language are always sent; the push token
 * and the Facebook token are sent only when set.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.SessionRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ListParams extends SessionRequestParams {

	/**
	 * Both tokens stay null until their setters are called, and a null token is left out of the
	 * request.
	 */
	private String pushToken;
	private String facebookAccessToken;

	private String language;

	public ListParams(String sessionId, String language) {
		super(sessionId);
		this.language = language;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	public void setFacebookAccessToken(String facebookAccessToken) {
		this.facebookAccessToken = facebookAccessToken;
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("sid", getSid()));
		params.add(new BasicNameValuePair("language", language));
		if(pushToken != null) {
			params.add(new BasicNameValuePair("pushToken", pushToken));
		}
		if(facebookAccessToken != null) {
			// The Facebook token goes under the key "accessToken".
			params.add(new BasicNameValuePair("accessToken", facebookAccessToken));
		}
		return params.toArray(new BasicNameValuePair[params.size()]);
	}
}
