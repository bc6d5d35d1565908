/*
 * Ties the fetch-questions call to the "/game/fetchquestions" endpoint path and to
 * FetchQuestionsResultParser.
 */
package de.dortevik.truthforfriends.api.game;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestListener;

import org.json.JSONObject;

public class FetchQuestionsRequest extends AbstractApiRequest<FetchQuestionsParams, FetchQuestionsResult> {

	/**
	 * Unlike the other requests, it takes one RequestListener rather than a separate error handler
	 * and success listener, and passes it to the matching base constructor.
	 */
	public FetchQuestionsRequest(Context context, RequestListener<FetchQuestionsResult> listener) {
		super(context, listener);
	}

	@Override
	protected String getEndPoint() {
		return "/game/fetchquestions";
	}

	@Override
	protected AbstractParser<FetchQuestionsResult> createParser(JSONObject result) {
		return new FetchQuestionsResultParser(result);
	}

}
