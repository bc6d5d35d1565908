/*
 * Posts a join to "/game/join" with a payload built by JoinRequestParams. Failures and successes
 * go to separate callbacks.
 */
package de.dortevik.truthforfriends.api.game;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestErrorHandler;
import de.dortevik.truthforfriends.api.RequestSuccessListener;

import org.json.JSONObject;

public class JoinRequest extends AbstractApiRequest<JoinRequestParams, JoinRequestResult> {

	public JoinRequest(Context context, RequestErrorHandler errorHandler,
			RequestSuccessListener<JoinRequestResult> listener) {
		super(context, errorHandler, listener);
	}

	@Override
	protected String getEndPoint() {
		return "/game/join";
	}

	@Override
	protected AbstractParser<JoinRequestResult> createParser(JSONObject json) {
		// The join result carries no fields beyond the base result (see JoinRequestResultParser).
		return new JoinRequestResultParser(json);
	}

}
