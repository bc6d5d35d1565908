/*
 * Parses a join response, which adds nothing beyond what the base parser handles.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinRequestResultParser extends AbstractParser<JoinRequestResult> {

	public JoinRequestResultParser(JSONObject json) {
		super(json);
	}

	@Override
	protected JoinRequestResult createNewResult() {
		return new JoinRequestResult();
	}

	@Override
	protected JoinRequestResult parseSuccessResult(JoinRequestResult result, JSONObject json)
			throws JSONException {
		// Nothing is read from the success JSON; the fresh result is returned as is.
		return result;
	}

}
