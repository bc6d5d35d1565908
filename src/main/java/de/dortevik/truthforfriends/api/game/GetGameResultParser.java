/*
 * Reads a get-game success response into a GetGameResult. The keys "game", "showPremium" and
 * "showInvite" are required, and their absence throws. The interstitial and the invite list are
 * optional.
 */
package de.dortevik.truthforfriends.api.game;

import android.util.Log;

import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.entities.EntityParser;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.cps.CpsEntityParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGameResultParser extends AbstractParser<GetGameResult> {

	public GetGameResultParser(JSONObject json) {
		super(json);
	}

	@Override
	protected GetGameResult createNewResult() {
		return new GetGameResult();
	}

	@Override
	protected GetGameResult parseSuccessResult(GetGameResult result, JSONObject json)
			throws JSONException {
		// These three reads throw JSONException when the key is missing or has the wrong type.
		result.setGame(EntityParser.parseGame(json.getJSONObject("game")));
		result.setShowPremium(json.getBoolean("showPremium"));
		result.setShowInvite(json.getBoolean("showInvite"));

		if(json.has("appInterstitial")) {
			// A broken interstitial is logged and dropped instead of failing the whole game
			// response.
			try {
				JSONObject jsonAppInterstitial = json.getJSONObject("appInterstitial");
				result.setCpsAppInterstitial(CpsEntityParser.parseAppInterstitial(jsonAppInterstitial));
			}catch(JSONException e) {
				Log.w("cps", "could not parse appInterstitial");
				result.setCpsAppInterstitial(null);
			}
		}

		// The invite list is ignored when showInvite is false, even if present. A malformed list
		// is not caught here and throws.
		if(result.isShowInvite() && json.has("inviteFriendList")) {
			JSONArray jsonFriends = json.getJSONArray("inviteFriendList");
			List<User> friends = EntityParser.parseUsers(jsonFriends);
			result.setInviteFriendList(friends);
		}

		return result;
	}
}
