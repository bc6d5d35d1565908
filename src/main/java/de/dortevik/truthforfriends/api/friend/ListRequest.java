/*
 * Ties the friend-list call to the "/friend/list" endpoint path. ListRequestParam supplies the
 * pairs to send, and ListResultParser turns the JSON reply into a ListResult, the type the success
 * listener receives.
 */
package de.dortevik.truthforfriends.api.friend;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestErrorHandler;
import de.dortevik.truthforfriends.api.RequestSuccessListener;

import org.json.JSONObject;

public class ListRequest extends AbstractApiRequest<ListRequestParam, ListResult> {

	public ListRequest(Context context, RequestErrorHandler errorHandler, RequestSuccessListener<ListResult> listener) {
		super(context, errorHandler, listener);
	}

	@Override
	protected String getEndPoint() {
		return "/friend/list";
	}

	@Override
	protected AbstractParser<ListResult> createParser(JSONObject result) {
		return new ListResultParser(result);
	}
}
