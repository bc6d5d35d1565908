/*
 * Supplies LogoutResult as the result type and returns the given result for a successful reply
 * without reading the JSON.
 */
package de.dortevik.truthforfriends.api.auth;

import de.dortevik.truthforfriends.api.AbstractParser;

import org.json.JSONObject;

public class LogoutResultParser extends AbstractParser<LogoutResult> {
    public LogoutResultParser(final JSONObject json) {
        super(json);
    }

	@Override
	protected LogoutResult createNewResult() {
		return new LogoutResult();
	}

	@Override
	protected LogoutResult parseSuccessResult(
			final LogoutResult result, final JSONObject json) {
		return result;
	}
}
