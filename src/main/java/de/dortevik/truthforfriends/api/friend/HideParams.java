/*
 * Builds the form pairs for hiding a friend: the friend's user id as a decimal string under
 * "friendId", then the session id under "sid".
 */
package de.dortevik.truthforfriends.api.friend;

import de.dortevik.truthforfriends.api.SessionRequestParams;

import org.apache.http.message.BasicNameValuePair;

public class HideParams extends SessionRequestParams {

	private int friendUserId;

	public HideParams(String sid, int friendUserId) {
		super(sid);
		this.friendUserId = friendUserId;
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		return new BasicNameValuePair[] { new BasicNameValuePair("friendId", String.valueOf(friendUserId)),
				new BasicNameValuePair("sid", getSid()) };
	}
}
