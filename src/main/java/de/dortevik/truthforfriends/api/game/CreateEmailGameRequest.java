/*
 * Ties the email create-game call to the "/game/createemailgame" endpoint path.
 * CreateEmailGameParam supplies the pairs to send, and CreateEmailResultParser turns the JSON
 * reply into a CreateEmailGameResult for the success listener.
 */
package de.dortevik.truthforfriends.api.game;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestErrorHandler;
import de.dortevik.truthforfriends.api.RequestSuccessListener;

import org.json.JSONObject;

public class CreateEmailGameRequest extends AbstractApiRequest<CreateEmailGameParam, CreateEmailGameResult> {

	public CreateEmailGameRequest(Context context, RequestErrorHandler errorHandler,
			RequestSuccessListener<CreateEmailGameResult> listener) {
		super(context, errorHandler, listener);
	}

	@Override
	protected String getEndPoint() {
		return "/game/createemailgame";
	}

	@Override
	protected AbstractParser<CreateEmailGameResult> createParser(JSONObject result) {
		return new CreateEmailResultParser(result);
	}
}
