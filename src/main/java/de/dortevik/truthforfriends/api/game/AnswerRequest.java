/*
 * Ties the answer-submission call to the "/game/answer" endpoint path. AnswerParams supply the
 * pairs to send, and AnswerResultParser turns the JSON reply into an AnswerResult, the type the
 * success listener receives.
 */
package de.dortevik.truthforfriends.api.game;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestErrorHandler;
import de.dortevik.truthforfriends.api.RequestSuccessListener;

import org.json.JSONObject;

public class AnswerRequest extends AbstractApiRequest<AnswerParams, AnswerResult> {

	public AnswerRequest(Context context, RequestErrorHandler errorHandler,
			RequestSuccessListener<AnswerResult> listener) {
		super(context, errorHandler, listener);
	}

	@Override
	protected String getEndPoint() {
		return "/game/answer";
	}

	@Override
	protected AbstractParser<AnswerResult> createParser(JSONObject result) {
		return new AnswerResultParser(result);
	}
}
