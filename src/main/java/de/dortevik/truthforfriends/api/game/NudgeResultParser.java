/*
 * Parses a nudge response, reading nothing beyond the base parser.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

public class NudgeResultParser extends AbstractParser<NudgeResult> {

	public NudgeResultParser(JSONObject json) {
		super(json);
	}

	@Override
	protected NudgeResult createNewResult() {
		return new NudgeResult();
	}

	@Override
	protected NudgeResult parseSuccessResult(NudgeResult result, JSONObject json)
			throws JSONException {
		// The success JSON is not inspected.
		return result;
	}

}
