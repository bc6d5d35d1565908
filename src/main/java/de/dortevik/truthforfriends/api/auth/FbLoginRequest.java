/*
 * Pairs FbLoginParams with the "/auth/fblogin" path; FbLoginResultParser reads a session id and an
 * email from the reply, and the listener goes unchanged to the base request.
 */
package de.dortevik.truthforfriends.api.auth;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestListener;

import org.json.JSONObject;

public class FbLoginRequest extends AbstractApiRequest<FbLoginParams, FbLoginResult> {
	public FbLoginRequest(final Context context, final RequestListener<FbLoginResult> listener) {
		super(context, listener);
	}
	
	@Override
	protected String getEndPoint() {
		return "/auth/fblogin";
	}
	
	@Override
	protected AbstractParser<FbLoginResult> createParser(final JSONObject result) {
		return new FbLoginResultParser(result);
	}
}
