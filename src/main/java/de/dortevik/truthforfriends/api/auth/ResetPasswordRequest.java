/*
 * Pairs ResetPasswordParams with the "/auth/resetpassword" path and ResetPasswordResultParser,
 * which reads nothing from the reply, so a parsed result has only base fields; the listener goes
 * unchanged to the base request.
 */
package de.dortevik.truthforfriends.api.auth;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestListener;

import org.json.JSONObject;

public class ResetPasswordRequest extends AbstractApiRequest<ResetPasswordParams, ResetPasswordResult> {
    public ResetPasswordRequest(final Context context, final RequestListener<ResetPasswordResult> listener) {
        super(context, listener);
    }

    @Override
    protected String getEndPoint() {
        return "/auth/resetpassword";
    }

    @Override
    protected AbstractParser<ResetPasswordResult> createParser(final JSONObject result) {
        return new ResetPasswordResultParser(result);
    }
}
