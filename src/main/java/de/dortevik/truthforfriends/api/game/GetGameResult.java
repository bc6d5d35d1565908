/*
 * Holds a fetched game plus display flags, an optional app interstitial and an optional list of
 * users to invite. It is filled by GetGameResultParser.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.RequestResult;
import de.dortevik.truthforfriends.api.entities.Game;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.cps.AppInterstitialDto;

import java.util.List;

public class GetGameResult extends RequestResult {

	private Game game;

	/**
	 * Set from the required "showPremium" key.
	 */
	private boolean showPremium;

	/**
	 * Stays null when the response has no "appInterstitial" or it fails to parse.
	 */
	private AppInterstitialDto cpsAppInterstitial;

	private boolean showInvite;

	/**
	 * Set only when showInvite is true and the response has "inviteFriendList", so otherwise it
	 * stays null.
	 */
	private List<User> inviteFriendList;

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	public boolean isShowPremium() {
		return showPremium;
	}

	public void setShowPremium(boolean showPremium) {
		this.showPremium = showPremium;
	}

	public AppInterstitialDto getCpsAppInterstitial() {
		return cpsAppInterstitial;
	}

	public void setCpsAppInterstitial(AppInterstitialDto cpsAppInterstitial) {
		this.cpsAppInterstitial = cpsAppInterstitial;
	}

	public boolean isShowInvite() {
		return showInvite;
	}

	public void setShowInvite(boolean showInvite) {
		this.showInvite = showInvite;
	}

	public List<User> getInviteFriendList() {
		return inviteFriendList;
	}

	public void setInviteFriendList(List<User> inviteFriendList) {
		this.inviteFriendList = inviteFriendList;
	}
}
