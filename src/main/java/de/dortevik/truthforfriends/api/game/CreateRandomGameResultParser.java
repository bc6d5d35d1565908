/*
 * Parser for the random create-game reply. On success it reads nothing, since this result has no
 * userFound field.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRandomGameResultParser extends AbstractParser<CreateRandomGameResult> {

	public CreateRandomGameResultParser(JSONObject json) {
		super(json);
	}

	@Override
	protected CreateRandomGameResult createNewResult() {
		return new CreateRandomGameResult();
	}

	@Override
	protected CreateRandomGameResult parseSuccessResult(CreateRandomGameResult result, JSONObject json)
			throws JSONException {
		return result;
	}
}
