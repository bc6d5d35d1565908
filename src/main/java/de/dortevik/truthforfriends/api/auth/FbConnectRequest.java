/*
 * Pairs FbConnectParams with the "/auth/fbconnect" path and a parser that reads a Facebook email
 * and a user from the reply; the listener goes straight to the base request.
 */
package de.dortevik.truthforfriends.api.auth;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestListener;

import org.json.JSONObject;

public class FbConnectRequest extends AbstractApiRequest<FbConnectParams, FbConnectResult> {
	public FbConnectRequest(final Context context, final RequestListener<FbConnectResult> listener) {
		super(context, listener);
	}
	
	@Override
	protected String getEndPoint() {
		return "/auth/fbconnect";
	}
	
	@Override
	protected AbstractParser<FbConnectResult> createParser(final JSONObject result) {
		return new FbConnectResultParser(result);
	}
}
