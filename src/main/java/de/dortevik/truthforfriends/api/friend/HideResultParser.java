/*
 * Parser for the hide reply. On success it reads no fields from the JSON.
 */
package de.dortevik.truthforfriends.api.friend;

import de.dortevik.truthforfriends.api.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

public class HideResultParser extends AbstractParser<HideResult> {

	public HideResultParser(JSONObject json) {
		super(json);
	}

	@Override
	protected HideResult createNewResult() {
		return new HideResult();
	}

	@Override
	protected HideResult parseSuccessResult(HideResult result, JSONObject json) throws JSONException {
		return result;
	}
}
