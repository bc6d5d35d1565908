/*
 * Parser for the delete reply. On success it reads no fields from the JSON.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteResultParser extends AbstractParser<DeleteResult> {

	public DeleteResultParser(JSONObject json) {
		super(json);
	}

	@Override
	protected DeleteResult createNewResult() {
		return new DeleteResult();
	}

	@Override
	protected DeleteResult parseSuccessResult(DeleteResult result, JSONObject json) throws JSONException {
		return result;
	}
}
