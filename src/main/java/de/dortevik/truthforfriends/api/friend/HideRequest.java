/*
 * Ties the hide-friend call to the "/friend/hide" endpoint path and to its reply parser.
 * HideParams supply the pairs to send, and HideResultParser turns the JSON reply into a
 * HideResult, the type the success listener receives.
 */
package de.dortevik.truthforfriends.api.friend;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestErrorHandler;
import de.dortevik.truthforfriends.api.RequestSuccessListener;

import org.json.JSONObject;

public class HideRequest extends AbstractApiRequest<HideParams, HideResult> {

	public HideRequest(Context context, RequestErrorHandler errorHandler, RequestSuccessListener<HideResult> listener) {
		super(context, errorHandler, listener);
	}

	@Override
	protected String getEndPoint() {
		return "/friend/hide";
	}

	@Override
	protected AbstractParser<HideResult> createParser(JSONObject result) {
		return new HideResultParser(result);
	}
}
