/*
 * Turns a game-list success response into a ListResult. It sorts games into playable and waiting
 * lists, reads optional apps, friends and prices, then the required rules, user and Facebook
 * posts. Only a bad "apps" entry is tolerated; any other missing required key or malformed entry
 * throws JSONException.
 */
package de.dortevik.truthforfriends.api.game;

import android.util.Log;

import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.entities.EntityParser;
import de.dortevik.truthforfriends.api.entities.Game;
import de.dortevik.truthforfriends.api.entities.Rules;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.cps.CpsEntityParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListResultParser extends AbstractParser<ListResult> {

	public ListResultParser(JSONObject json) {
		super(json);
	}

	@Override
	protected ListResult createNewResult() {
		return new ListResult();
	}

	@Override
	protected ListResult parseSuccessResult(ListResult result, JSONObject json) throws JSONException {
		List<Game> playableGames = new ArrayList<>();
		List<Game> waitingGames = new ArrayList<>();

		// "games" is required. Each entry lands in exactly one of the two lists.
		JSONArray jsonGames = json.getJSONArray("games");
		for(int i = 0; i < jsonGames.length(); i++) {
			Game game = EntityParser.parseGame(jsonGames.getJSONObject(i));
			if(game.isPlayable()) {
				playableGames.add(game);
			}
			else {
				waitingGames.add(game);
			}
		}

		if(json.has("apps")) {
			// A broken apps array is logged and left null so the rest of the list still parses.
			try {
				result.setCpsApps(CpsEntityParser.parseApps(json.getJSONArray("apps")));
			}catch(JSONException e) {
				Log.w("cps", "could not parse CPS apps");
				result.setCpsApps(null);
			}
		}

		// Unlike apps, a malformed friend entry is not caught and aborts the parse.
		if(json.has("friends")) {
			JSONArray jsonFriends = json.getJSONArray("friends");
			List<User> friendlist = new ArrayList<>();
			for(int i = 0; i < jsonFriends.length(); i ++) {
				friendlist.add(EntityParser.parseUser(jsonFriends.getJSONObject(i)));
			}
			result.setFbFriends(friendlist);
		}

		if(json.has("purchasePrices")) {
			Map<String, String> priceMap = new HashMap<>();
			JSONObject jsonPurchasePrices = json.getJSONObject("purchasePrices");
			// Copies every key of the price object as a string, for example {"a":"1,99"} becomes a
			// map with one entry.
			for(Iterator<String> iter = jsonPurchasePrices.keys(); iter.hasNext(); ) {
				String key = iter.next();
				priceMap.put(key, jsonPurchasePrices.getString(key));
			}
			result.setPurchasePrices(priceMap);
		}
		else {
			// An immutable empty map, so callers can read it without a null check.
			result.setPurchasePrices(Collections.<String, String>emptyMap());
		}

		// optInt yields 0 when "premiumLevel" is missing or not numeric.
		result.setPremiumLevel(json.optInt("premiumLevel"));
		result.setPlayableGames(playableGames);
		result.setWaitingGames(waitingGames);

		// "rules", "user" and "fbPosts" are all required and throw when absent.
		Rules rules = EntityParser.parseRules(json.getJSONObject("rules"));
		result.setRules(rules);

		result.setUser(EntityParser.parseUser(json.getJSONObject("user")));
		result.setFbPosts(EntityParser.parseFbPosts(json.getJSONArray("fbPosts")));
		return result;
	}

}
