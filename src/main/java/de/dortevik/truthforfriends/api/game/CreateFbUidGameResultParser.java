/*
 * Parser for the fbUid create-game reply. On success it copies the reply's "userFound" flag into
 * the result.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateFbUidGameResultParser extends AbstractParser<CreateFbUidGameResult> {

	public CreateFbUidGameResultParser(JSONObject json) {
		super(json);
	}

	@Override
	protected CreateFbUidGameResult createNewResult() {
		return new CreateFbUidGameResult();
	}

	@Override
	protected CreateFbUidGameResult parseSuccessResult(CreateFbUidGameResult result, JSONObject json)
			throws JSONException {
		// getBoolean throws JSONException if "userFound" is missing or not a boolean.
		result.setUserFound(json.getBoolean("userFound"));
		return result;
	}
}
