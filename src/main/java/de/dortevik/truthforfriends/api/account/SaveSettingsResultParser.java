/*
 * Turns a successful settings reply into a SaveSettingsResult holding the user parsed from its
 * "user" object.
 */
package de.dortevik.truthforfriends.api.account;

import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.entities.EntityParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveSettingsResultParser extends AbstractParser<SaveSettingsResult> {

    public SaveSettingsResultParser(JSONObject json) {
        super(json);
    }

	@Override
	protected SaveSettingsResult createNewResult() {
		return new SaveSettingsResult();
	}

	@Override
	protected SaveSettingsResult parseSuccessResult(
            final SaveSettingsResult result, final JSONObject json) throws JSONException {

        // getJSONObject throws JSONException when "user" is missing or is not an object, so such a
        // reply fails parsing instead of yielding a null user.
        result.setUser(EntityParser.parseUser(json.getJSONObject("user")));

		return result;
	}
}
