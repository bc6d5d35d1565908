/*
 * Requests suggestions from "/game/suggestions". The response is parsed by
 * SuggestionsResultParser, and one RequestListener receives the outcome.
 */
package de.dortevik.truthforfriends.api.game;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestListener;

import org.json.JSONObject;

public class SuggestionsRequest extends AbstractApiRequest<SuggestionsRequestParams, SuggestionsResult> {

	public SuggestionsRequest(Context context, RequestListener<SuggestionsResult> listener) {
		super(context, listener);
	}

	@Override
	protected String getEndPoint() {
		return "/game/suggestions";
	}

	@Override
	protected AbstractParser<SuggestionsResult> createParser(JSONObject json) {
		// A fresh parser is created for each response JSON.
		return new SuggestionsResultParser(json);
	}

}
