/*
 * Ties the random create-game call to the "/game/createrandomgame" endpoint path.
 * CreateRandomGameParams supplies the pairs to send, and CreateRandomGameResultParser turns the
 * JSON reply into a CreateRandomGameResult for the success listener.
 */
package de.dortevik.truthforfriends.api.game;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestErrorHandler;
import de.dortevik.truthforfriends.api.RequestSuccessListener;

import org.json.JSONObject;

public class CreateRandomGameRequest extends AbstractApiRequest<CreateRandomGameParams, CreateRandomGameResult> {

	public CreateRandomGameRequest(Context context, RequestErrorHandler errorHandler,
			RequestSuccessListener<CreateRandomGameResult> listener) {
		super(context, errorHandler, listener);
	}

	@Override
	protected String getEndPoint() {
		return "/game/createrandomgame";
	}

	@Override
	protected AbstractParser<CreateRandomGameResult> createParser(JSONObject result) {
		return new CreateRandomGameResultParser(result);
	}
}
