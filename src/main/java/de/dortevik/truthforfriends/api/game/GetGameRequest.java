/*
 * Fetches one game from "/game/getgame" and hands the response JSON to GetGameResultParser. A
 * single RequestListener receives the outcome.
 */
package de.dortevik.truthforfriends.api.game;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestListener;

import org.json.JSONObject;

public class GetGameRequest extends AbstractApiRequest<GetGameRequestParams, GetGameResult> {

	public GetGameRequest(Context context, RequestListener<GetGameResult> listener) {
		super(context, listener);
	}
	
	@Override
	protected String getEndPoint() {
		return "/game/getgame";
	}
	

	@Override
	protected AbstractParser<GetGameResult> createParser(JSONObject json) {
		// A new parser is built for each response JSON.
		return new GetGameResultParser(json);
	}

}
