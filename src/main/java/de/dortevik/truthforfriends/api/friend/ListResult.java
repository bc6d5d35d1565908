package de.dortevik.truthforfriends.api.friend;

import de.dortevik.truthforfriends.api.RequestResult;
import de.dortevik.truthforfriends.api.entities.User;

import java.util.List;

/**
 * Result of the friend list request: the friends, sorted by name by the parser.
 */
public class ListResult extends RequestResult {

	/**
	 * The parser has already sorted the list by name, so it is not in the order the server sent.
	 */
	private List<User> friends;

	public List<User> getFriends() {
		return friends;
	}

	public void setFriends(List<User> friends) {
		this.friends = friends;
	}
}
