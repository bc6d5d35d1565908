/*
 * Reads a pool-game success response, which contributes only its game, into a GetPoolGameResult.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.entities.EntityParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPoolGameResultParser extends AbstractParser<GetPoolGameResult> {

	public GetPoolGameResultParser(JSONObject json) {
		super(json);
	}

	@Override
	protected GetPoolGameResult createNewResult() {
		return new GetPoolGameResult();
	}

	@Override
	protected GetPoolGameResult parseSuccessResult(GetPoolGameResult result, JSONObject json)
			throws JSONException {
		// The "game" key is required; without it, getJSONObject throws JSONException.
		result.setGame(EntityParser.parseGame(json.getJSONObject("game")));
		return result;
	}

}
