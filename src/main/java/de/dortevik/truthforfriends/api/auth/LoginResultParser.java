/*
 * Extracts the session id of a successful login reply into a LoginResult.
 */
package de.dortevik.truthforfriends.api.auth;

import de.dortevik.truthforfriends.api.AbstractParser;

import org.json.JSONObject;

public class LoginResultParser extends AbstractParser<LoginResult> {
    public LoginResultParser(JSONObject json) {
        super(json);
    }

    @Override
    protected LoginResult createNewResult() {
        return new LoginResult();
    }

    @Override
    protected LoginResult parseSuccessResult(LoginResult result, JSONObject json) {
        // With optString, a missing sid yields a default value instead of an exception.
        result.setSessionId(json.optString("sid"));
        return result;
    }
}
