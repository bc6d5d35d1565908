/*
 * Sends analytics events to Flurry for Facebook connect, invite interstitial, CPS interstitial and
 * bar, and premium interstitial actions. Each track method picks a fixed event name and builds one
 * name-value pair, often a package id joined with an action suffix. It hands the pair to the
 * private track helper, which turns the pairs into a map for FlurryAgent.logEvent. trackEvent logs
 * a bare event name with no parameters, for the public event-name constants or any other name.
 */
package de.dortevik.truthforfriends.flurry;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class Flurry {
	
	private static final String FLURRY_CPS_INTERSTITIAL = "cps_interstitial";
	private static final String FLURRY_CPS_BAR = "cps_bar";
	private static final String FLURRY_FB_CONNECT = "didFacebookConnect";
	private static final String FLURRY_ACTION = "action";
	private static final String FLURRY_DID_INVITE_INTERSTITIAL = "did_invite-interstitial";
	private static final String FLURRY_INVITE_INTERSTITIAL = "invite-interstitial_view";
	public static final String FLURRY_FB_INVITE_CLICKED = "tryFacebookInvite1";
	public static final String FLURRY_FB_INVITE_QUESTIONS_DONE = "tryFacebookInvite2";
	public static final String FLURRY_FB_INVITE_REACHED_WALLPOST = "tryFacebookInvite3";
	public static final String FLURRY_FB_INVITE_POSTED_WALLPOST = "didFacebookInvite";
	
	public static final String FLURRY_FB_SHARE_TRIED = "tryFacebookShare";
	public static final String FLURRY_FB_SHARE_COMPLETED = "didFacebookShare";

	private static final String FLURRY_ACTION_VIEW = "-view";
	private static final String FLURRY_ACTION_NEW = "-new";
	private static final String FLURRY_ACTION_OLD = "-old";
	
	private static final String FLURRY_ACTION_NO = "-no";
	
	private static final String FLURRY_PREMIUM_INTERSTITIAL = "Interstitial_Premium";

	private static final String FLURRY_ACTION_PREMIUM_VIEW = "premium_view";

	private static final String FLURRY_ACTION_PREMIUM_CANCEL = "premium_no";

	private static final String FLURRY_ACTION_PREMIUM_TRY_UPGRADE = "premium_try_purchase";

	/**
	 * Screen where a Facebook connect happened; getValue gives the text sent as the Ort parameter.
	 */
	public enum FbConnectLocation {
		LOGIN("Login-Screen"),
		REGISTER("Register-Screen"),
		USER_DATA_OPTIONAL("Userdata_optional-Screen"),
		USER_DATA_REQUIRED("Userdata_required-Screen"),
		INVITE_INTERSTITIAL("Invite-Interstitial"),
		SETTINGS("Settings"),
		FRIEND_LIST("Friend-Screen"),
		GAME_LIST("Gamelist-Screen");
		
		private String value;

		FbConnectLocation(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
	}


	public static void trackDidFacebookConnect(FbConnectLocation location) {
		track(FLURRY_FB_CONNECT, new BasicNameValuePair("Ort", location.getValue()));
	}
	
	/**
	 * The invite count is sent as decimal text, e.g. 3 becomes "3".
	 */
	public static void trackDidInviteInterstitial(int inviteCount) {
		track(FLURRY_DID_INVITE_INTERSTITIAL, new BasicNameValuePair("Anzahl-Einladungen", String.valueOf(inviteCount)));
	}
	
	public static void trackInviteInterstitialView(boolean facebookConnected) {
		String facebookConnection = facebookConnected ? "connected" : "not-connected";
		track(FLURRY_INVITE_INTERSTITIAL, new BasicNameValuePair("Art", facebookConnection));
	}
	
	/**
	 * The action value is the package id plus a suffix, e.g. com.example.app gives
	 * com.example.app-view; cancel and CTA clicks use -no and -new under the same event name.
	 */
	public static void trackCpsInterstitialView(String packageId) {
		String event = packageId + FLURRY_ACTION_VIEW;
		track(FLURRY_CPS_INTERSTITIAL, new BasicNameValuePair(FLURRY_ACTION, event));
	}
	
	public static void trackCpsInterstitialCancelClick(String packageId) {
		String event = packageId + FLURRY_ACTION_NO;
		track(FLURRY_CPS_INTERSTITIAL, new BasicNameValuePair(FLURRY_ACTION, event));
	}
	
	public static void trackCpsInterstitialCtaClick(String packageId) {
		String event = packageId + FLURRY_ACTION_NEW;
		track(FLURRY_CPS_INTERSTITIAL, new BasicNameValuePair(FLURRY_ACTION, event));
	}
	
	/**
	 * Bar clicks add -old for apps already registered and -new otherwise, so unregistered apps
	 * share the CTA suffix of the interstitial.
	 */
	public static void trackCpsBarClick(String packageId, boolean registered) {
		String event = packageId + (registered ? FLURRY_ACTION_OLD : FLURRY_ACTION_NEW);
		track(FLURRY_CPS_BAR, new BasicNameValuePair(FLURRY_ACTION, event));
	}
	
	/**
	 * All three premium methods share one event name and differ only in the action value.
	 */
	public static void trackPremiumView() {
		track(FLURRY_PREMIUM_INTERSTITIAL, new BasicNameValuePair(FLURRY_ACTION, FLURRY_ACTION_PREMIUM_VIEW));
	}

	public static void trackPremiumCancel() {
		track(FLURRY_PREMIUM_INTERSTITIAL, new BasicNameValuePair(FLURRY_ACTION, FLURRY_ACTION_PREMIUM_CANCEL));
	}
	
	public static void trackPremiumTryUpgrade() {
		track(FLURRY_PREMIUM_INTERSTITIAL, new BasicNameValuePair(FLURRY_ACTION, FLURRY_ACTION_PREMIUM_TRY_UPGRADE));
	}
	
	public static void trackEvent(String event){
		FlurryAgent.logEvent(event);
	}
	
	/**
	 * A pair whose name repeats overwrites the earlier one in the map, so the last one wins; with
	 * no pairs, an empty map is still sent.
	 */
	private static void track(String event, BasicNameValuePair... pairs) {
		Map<String, String> params = new HashMap<String, String>();
		for(BasicNameValuePair param : pairs) {
			params.put(param.getName(), param.getValue());
		}
		FlurryAgent.logEvent(event, params);
		
	}

}
