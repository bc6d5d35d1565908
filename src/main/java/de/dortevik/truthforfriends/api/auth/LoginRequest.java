/*
 * Pairs LoginParams with the "/auth/login" path and LoginResultParser, which takes only the
 * session id from the reply; the listener is handed unchanged to the base request.
 */
package de.dortevik.truthforfriends.api.auth;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestListener;

import org.json.JSONObject;

public class LoginRequest extends AbstractApiRequest<LoginParams, LoginResult> {
	public LoginRequest(final Context context, final RequestListener<LoginResult> listener) {
		super(context, listener);
	}
	
	@Override
	protected String getEndPoint() {
		return "/auth/login";
	}
	
	@Override
	protected AbstractParser<LoginResult> createParser(final JSONObject result) {
		return new LoginResultParser(result);
	}
}
