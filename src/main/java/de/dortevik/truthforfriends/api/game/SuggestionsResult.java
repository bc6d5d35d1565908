package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.RequestResult;
import de.dortevik.truthforfriends.api.entities.Game;

import java.util.List;

/**
 * Holds the games suggested for joining, in server order.
 */
public class SuggestionsResult extends RequestResult {

	private List<Game> suggestions;

	/**
	 * Null unless parseSuccessResult set it. An empty "games" array gives an empty list.
	 */
	public List<Game> getSuggestions() {
		return suggestions;
	}

	public void setSuggestions(List<Game> suggestions) {
		this.suggestions = suggestions;
	}
}
