/*
 * Parser for the email create-game reply. On success it copies the reply's "userFound" flag into
 * the result.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateEmailResultParser extends AbstractParser<CreateEmailGameResult> {

	public CreateEmailResultParser(JSONObject json) {
		super(json);
	}

	@Override
	protected CreateEmailGameResult createNewResult() {
		return new CreateEmailGameResult();
	}

	@Override
	protected CreateEmailGameResult parseSuccessResult(CreateEmailGameResult result, JSONObject json)
			throws JSONException {
		// getBoolean throws JSONException if "userFound" is missing or not a boolean, so that key
		// must be present.
		result.setUserFound(json.getBoolean("userFound"));
		return result;
	}
}
