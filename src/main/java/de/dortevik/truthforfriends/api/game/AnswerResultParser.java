/*
 * Parser for the answer reply. On success it reads nothing from the JSON and hands back the fresh
 * AnswerResult as is.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerResultParser extends AbstractParser<AnswerResult> {

	public AnswerResultParser(JSONObject json) {
		super(json);
	}

	@Override
	protected AnswerResult createNewResult() {
		return new AnswerResult();
	}

	@Override
	protected AnswerResult parseSuccessResult(AnswerResult result, JSONObject json) throws JSONException {
		return result;
	}
}
