/*
 * Fills an FbConnectResult from a successful reply. Both keys are read with strict getters, so if
 * either is missing, parsing throws JSONException.
 */
package de.dortevik.truthforfriends.api.auth;

import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.entities.EntityParser;

import org.json.JSONException;
import org.json.JSONObject;

public class FbConnectResultParser extends AbstractParser<FbConnectResult> {
	public FbConnectResultParser(final JSONObject json) {
		super(json);
	}

	@Override
	protected FbConnectResult createNewResult() {
		return new FbConnectResult();
	}

	@Override
	protected FbConnectResult parseSuccessResult(
			final FbConnectResult result, final JSONObject json) throws JSONException {
		// The email is read before the user, so a missing fbEmail throws before the user is
		// parsed.
		result.setFbEmail(json.getString("fbEmail"));
		result.setUser(EntityParser.parseUser(json.getJSONObject("user")));
		
		return result;
	}

}
