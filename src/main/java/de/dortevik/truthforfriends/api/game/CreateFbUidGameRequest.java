/*
 * Ties the fbUid create-game call to the "/game/createfbuidgame" endpoint path.
 * CreateFbUidGameParams supplies the pairs to send, and CreateFbUidGameResultParser turns the JSON
 * reply into a CreateFbUidGameResult for the success listener.
 */
package de.dortevik.truthforfriends.api.game;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestErrorHandler;
import de.dortevik.truthforfriends.api.RequestSuccessListener;

import org.json.JSONObject;

public class CreateFbUidGameRequest extends AbstractApiRequest<CreateFbUidGameParams, CreateFbUidGameResult> {

	public CreateFbUidGameRequest(Context context, RequestErrorHandler errorHandler,
			RequestSuccessListener<CreateFbUidGameResult> listener) {
		super(context, errorHandler, listener);
	}

	@Override
	protected String getEndPoint() {
		return "/game/createfbuidgame";
	}

	@Override
	protected AbstractParser<CreateFbUidGameResult> createParser(JSONObject result) {
		return new CreateFbUidGameResultParser(result);
	}
}
