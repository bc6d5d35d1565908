/*
 * Turns a successful friend-list reply into a sorted list of users. Each element of the reply's
 * "friends" array is parsed by EntityParser.parseUser and stored on the ListResult.
 */
package de.dortevik.truthforfriends.api.friend;

import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.entities.EntityParser;
import de.dortevik.truthforfriends.api.entities.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListResultParser extends AbstractParser<ListResult> {

	public ListResultParser(JSONObject json) {
		super(json);
	}

	@Override
	protected ListResult createNewResult() {
		return new ListResult();
	}

	@Override
	protected ListResult parseSuccessResult(ListResult result, JSONObject json) throws JSONException {
		// getJSONArray throws JSONException if "friends" is missing or is not an array, so the
		// result is never filled.
		final JSONArray jsonFriends = json.getJSONArray("friends");
		final int friendsCount = jsonFriends.length();
		// Sized to the array length up front. An empty array gives an empty list, not null.
		final List<User> friends = new ArrayList<User>(friendsCount);

		for (int i = 0; i < friendsCount; i++) {
			final JSONObject jsonFriend = jsonFriends.getJSONObject(i);
			final User friend = EntityParser.parseUser(jsonFriend);
			friends.add(friend);
		}
		// Sorted by User's natural ordering, so the stored order need not match the reply's order.
		Collections.sort(friends);
		result.setFriends(friends);
		return result;
	}
}
