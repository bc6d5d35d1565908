/*
 * Requests the game list from "/game/list" and parses it with ListResultParser. A single listener
 * receives the outcome.
 */
package de.dortevik.truthforfriends.api.game;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestListener;

import org.json.JSONObject;

public class ListRequest extends AbstractApiRequest<ListParams, ListResult> {

	public ListRequest(Context context, RequestListener<ListResult> listener) {
		super(context, listener);
	}

	@Override
	protected String getEndPoint() {
		return "/game/list";
	}

	@Override
	protected AbstractParser<ListResult> createParser(JSONObject json) {
		// The parser splits games into playable and waiting lists.
		return new ListResultParser(json);
	}

}
