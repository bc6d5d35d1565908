/*
 * Pairs LogoutParams with the "/auth/logout" path. Its parser reads nothing, so a parsed reply
 * carries no fields beyond the base result; the listener goes unchanged to the base request.
 */
package de.dortevik.truthforfriends.api.auth;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestListener;

import org.json.JSONObject;

public class LogoutRequest extends AbstractApiRequest<LogoutParams, LogoutResult> {
	public LogoutRequest(final Context context, final RequestListener<LogoutResult> listener) {
		super(context, listener);
	}
	
	@Override
	protected String getEndPoint() {
		return "/auth/logout";
	}
	
	@Override
	protected AbstractParser<LogoutResult> createParser(final JSONObject result) {
		return new LogoutResultParser(result);
	}
}
