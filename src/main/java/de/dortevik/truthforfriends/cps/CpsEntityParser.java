/*
 * Turns JSON into AppDto and AppInterstitialDto objects field by field, with parseApps mapping
 * each array element through parseApp.
 */
package de.dortevik.truthforfriends.cps;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CpsEntityParser {

	
	/**
	 * Keeps the array's order and gives an empty list for an empty array; the first element that
	 * fails aborts the call with no partial list.
	 */
	public static List<AppDto> parseApps(JSONArray json) throws JSONException {
		List<AppDto> result = new ArrayList<AppDto>();
		for(int i=0; i<json.length(); i++) {
			JSONObject jsonApp = json.getJSONObject(i);
			result.add(parseApp(jsonApp));
		}
		return result;
	}

	/**
	 * Every key is required: a missing key makes the JSONObject getter throw JSONException, which
	 * propagates to the caller.
	 */
	public static AppDto parseApp(JSONObject json) throws JSONException {
		AppDto app = new AppDto();
		app.setIcon(json.getString("icon"));
		app.setName(json.getString("name"));
		app.setDescription(json.getString("description"));
		app.setPackageId(json.getString("packageId"));
		app.setRegistered(json.getBoolean("registered"));
		return app;
	}

	/**
	 * All nine keys are required; seconds is read with getInt, so a value that is not a number
	 * also throws JSONException.
	 */
	public static AppInterstitialDto parseAppInterstitial(JSONObject json) throws JSONException {
		AppInterstitialDto interstitial = new AppInterstitialDto();
		interstitial.setCancelButtonText(json.getString("cancelButtonText"));
		interstitial.setCtaButtonText(json.getString("ctaButtonText"));
		interstitial.setDescription(json.getString("description"));
		interstitial.setImage(json.getString("image"));
		interstitial.setHeader(json.getString("header"));
		interstitial.setIcon(json.getString("icon"));
		interstitial.setName(json.getString("name"));
		interstitial.setPackageId(json.getString("packageId"));
		interstitial.setSeconds(json.getInt("seconds"));
		return interstitial;
	}

}
