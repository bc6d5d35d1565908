/*
 * Pairs RegisterParams with the "/auth/register" path and RegisterResultParser, which reads a
 * session id, a password and a user from the reply; the listener goes unchanged to the base
 * request.
 */
package de.dortevik.truthforfriends.api.auth;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestListener;

import org.json.JSONObject;

public class RegisterRequest extends AbstractApiRequest<RegisterParams, RegisterResult> {
	public RegisterRequest(final Context context, final RequestListener<RegisterResult> listener) {
		super(context, listener);
	}
	
	@Override
	protected String getEndPoint() {
		return "/auth/register";
	}
	
	@Override
	protected AbstractParser<RegisterResult> createParser(final JSONObject result) {
		return new RegisterResultParser(result);
	}
}
