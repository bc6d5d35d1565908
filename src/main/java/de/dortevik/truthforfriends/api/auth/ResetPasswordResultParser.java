/*
 * Supplies ResetPasswordResult as the result type and returns the given result untouched for a
 * successful reply, so no JSON field is read and none can be missing.
 */
package de.dortevik.truthforfriends.api.auth;

import de.dortevik.truthforfriends.api.AbstractParser;

import org.json.JSONObject;

public class ResetPasswordResultParser extends AbstractParser<ResetPasswordResult> {
    public ResetPasswordResultParser(final JSONObject json) {
        super(json);
    }

    @Override
    protected ResetPasswordResult createNewResult() {
        return new ResetPasswordResult();
    }

    @Override
    protected ResetPasswordResult parseSuccessResult(
            final ResetPasswordResult result, final JSONObject json) {
        return result;
    }
}
