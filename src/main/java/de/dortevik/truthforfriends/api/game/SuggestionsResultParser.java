/*
 * Builds a SuggestionsResult from a successful response: createNewResult supplies the empty
 * result, and parseSuccessResult fills it with one Game for each entry of the games array.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.entities.EntityParser;
import de.dortevik.truthforfriends.api.entities.Game;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionsResultParser extends AbstractParser<SuggestionsResult> {

	public SuggestionsResultParser(JSONObject json) {
		super(json);
	}

	@Override
	protected SuggestionsResult createNewResult() {
		return new SuggestionsResult();
	}

	@Override
	protected SuggestionsResult parseSuccessResult(SuggestionsResult result, JSONObject json)
			throws JSONException {
		// A missing "games" array throws JSONException; each entry is a full game as in the list.
		List<Game> suggestions = new ArrayList<>();

		JSONArray jsonGames = json.getJSONArray("games");
		// Walking the indexes in order keeps the list in server order; an empty array gives an
		// empty list, never null.
		for(int i = 0; i < jsonGames.length(); i++) {
			suggestions.add(EntityParser.parseGame(jsonGames.getJSONObject(i)));
		}

		result.setSuggestions(suggestions);
		return result;
	}

}
