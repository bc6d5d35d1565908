/*
 * Ties the delete-game call to the "/game/delete" endpoint path. DeleteParams supply the pairs to
 * send, and DeleteResultParser turns the JSON reply into a DeleteResult, the type the success
 * listener receives.
 */
package de.dortevik.truthforfriends.api.game;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestErrorHandler;
import de.dortevik.truthforfriends.api.RequestSuccessListener;

import org.json.JSONObject;

public class DeleteRequest extends AbstractApiRequest<DeleteParams, DeleteResult> {

	public DeleteRequest(Context context, RequestErrorHandler errorHandler,
			RequestSuccessListener<DeleteResult> listener) {
		super(context, errorHandler, listener);
	}

	@Override
	protected String getEndPoint() {
		return "/game/delete";
	}

	@Override
	protected AbstractParser<DeleteResult> createParser(JSONObject result) {
		return new DeleteResultParser(result);
	}
}
