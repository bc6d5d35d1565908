/*
 * Holds everything the game-list response yields: games split into playable and waiting, the
 * rules, the current user, premium level, Facebook posts, optional CPS apps, Facebook friends and
 * purchase prices. It is filled by ListResultParser.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.RequestResult;
import de.dortevik.truthforfriends.api.entities.FbPost;
import de.dortevik.truthforfriends.api.entities.Game;
import de.dortevik.truthforfriends.api.entities.Rules;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.cps.AppDto;

import java.util.List;
import java.util.Map;

public class ListResult extends RequestResult {
	/**
	 * Filled with games whose isPlayable() is true; all others go to waitingGames.
	 */
	private List<Game> playableGames;
	private List<Game> waitingGames;

	private Rules rules;
	private User user;
	/**
	 * 0 when the response has no "premiumLevel".
	 */
	private int premiumLevel = 0;

	/**
	 * One post per FbPost.Type.
	 */
	private Map<FbPost.Type, FbPost> fbPosts;

	/**
	 * Null when "apps" is absent or fails to parse.
	 */
	private List<AppDto> cpsApps;

	/**
	 * Null when the response has no "friends".
	 */
	private List<User> fbFriends;

	/**
	 * Replaced by an empty map, never null, when the parser finds no "purchasePrices".
	 */
	private Map<String, String> purchasePrices;

	public List<Game> getPlayableGames() {
		return playableGames;
	}
	public void setPlayableGames(List<Game> playableGames) {
		this.playableGames = playableGames;
	}

	public List<Game> getWaitingGames() {
		return waitingGames;
	}
	public void setWaitingGames(List<Game> waitingGames) {
		this.waitingGames = waitingGames;
	}
	public Rules getRules() {
		return rules;
	}
	public void setRules(Rules gameRules) {
		this.rules = gameRules;
	}
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public int getPremiumLevel() {
		return premiumLevel;
	}

	public void setPremiumLevel(int premiumLevel) {
		this.premiumLevel = premiumLevel;
	}

	public Map<FbPost.Type, FbPost> getFbPosts() {
		return fbPosts;
	}

	public void setFbPosts(Map<FbPost.Type, FbPost> fbPosts) {
		this.fbPosts = fbPosts;
	}

	public List<AppDto> getCpsApps() {
		return cpsApps;
	}

	public void setCpsApps(List<AppDto> cpsApps) {
		this.cpsApps = cpsApps;
	}

	/**
	 * False both for null and for an empty list, so callers need only this check.
	 */
	public boolean hasCpsApps() {
		return cpsApps != null && !cpsApps.isEmpty();
	}

	public List<User> getFbFriends() {
		return fbFriends;
	}

	public void setFbFriends(List<User> fbFriends) {
		this.fbFriends = fbFriends;
	}

	public Map<String, String> getPurchasePrices() {
		return purchasePrices;
	}

	public void setPurchasePrices(Map<String, String> purchasePrices) {
		this.purchasePrices = purchasePrices;
	}

}
