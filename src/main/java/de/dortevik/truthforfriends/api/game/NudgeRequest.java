/*
 * Sends a nudge for a game to "/game/nudge". Errors and successes go to separate callbacks.
 */
package de.dortevik.truthforfriends.api.game;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestErrorHandler;
import de.dortevik.truthforfriends.api.RequestSuccessListener;

import org.json.JSONObject;

public class NudgeRequest extends AbstractApiRequest<NudgeRequestParams, NudgeResult> {

	public NudgeRequest(Context context, RequestErrorHandler errorHandler, RequestSuccessListener<NudgeResult> successListener) {
		super(context, errorHandler, successListener);
	}

	@Override
	protected String getEndPoint() {
		return "/game/nudge";
	}

	@Override
	protected AbstractParser<NudgeResult> createParser(JSONObject json) {
		// The nudge response carries nothing beyond the base result.
		return new NudgeResultParser(json);
	}

}
