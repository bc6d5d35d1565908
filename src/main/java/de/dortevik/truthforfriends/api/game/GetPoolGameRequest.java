/*
 * Fetches a pool game from "/game/getpoolgame" and parses the response with
 * GetPoolGameResultParser.
 */
package de.dortevik.truthforfriends.api.game;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestErrorHandler;
import de.dortevik.truthforfriends.api.RequestSuccessListener;

import org.json.JSONObject;

public class GetPoolGameRequest extends AbstractApiRequest<GetPoolGameParams, GetPoolGameResult> {

	/**
	 * Unlike GetGameRequest, failures and successes go to separate callbacks: a
	 * RequestErrorHandler and a RequestSuccessListener.
	 */
	public GetPoolGameRequest(Context context,
			RequestErrorHandler errorHandler, RequestSuccessListener<GetPoolGameResult> successListener) {
		super(context, errorHandler, successListener);
	}

	@Override
	protected AbstractParser<GetPoolGameResult> createParser(JSONObject json) {
		return new GetPoolGameResultParser(json);
	}

	@Override
	protected String getEndPoint() {
		return "/game/getpoolgame";
	}
}
