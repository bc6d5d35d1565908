/*
 * Fills a RegisterResult from a successful registration reply with the session id, a password and
 * the user.
 */
package de.dortevik.truthforfriends.api.auth;

import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.entities.EntityParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterResultParser extends AbstractParser<RegisterResult> {
    public RegisterResultParser(JSONObject json) {
        super(json);
    }

    @Override
    protected RegisterResult createNewResult() {
        return new RegisterResult();
    }

    @Override
    protected RegisterResult parseSuccessResult(RegisterResult result, JSONObject json) throws JSONException {
        result.setSessionId(json.optString("sid"));
        result.setPassword(json.optString("password"));

        // sid and password use the lenient optString, but user uses getJSONObject, so only a
        // missing or non-object "user" makes parsing throw.
        result.setUser(EntityParser.parseUser(json.getJSONObject("user")));

        return result;
    }
}
