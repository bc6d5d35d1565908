/*
 * Reads the email and sid of a successful Facebook login reply into an FbLoginResult.
 */
package de.dortevik.truthforfriends.api.auth;

import de.dortevik.truthforfriends.api.AbstractParser;

import org.json.JSONObject;

public class FbLoginResultParser extends AbstractParser<FbLoginResult> {
    public FbLoginResultParser(JSONObject json) {
        super(json);
    }

    @Override
    protected FbLoginResult createNewResult() {
        return new FbLoginResult();
    }

    @Override
    protected FbLoginResult parseSuccessResult(FbLoginResult result, JSONObject json) {
        // optString never throws for a missing key; it returns a default instead, so an absent
        // field does not fail the parse.
        result.setFbEmail(json.optString("email"));
        result.setSessionId(json.optString("sid"));
        return result;
    }
}
