/*
 * Holds the one game being set up or played, reachable app-wide through the static get(). Each
 * create method replaces the held instance with a fresh one of the given type, so fields from an
 * earlier game do not carry over. end() clears it, after which get() returns null. The review,
 * guess and respond question states are built lazily from the game's lists and the rules, then
 * cached. Premium, invite and CPS interstitial data travel on the same instance.
 */
package de.dortevik.truthforfriends.model;

import de.dortevik.truthforfriends.api.entities.Game;
import de.dortevik.truthforfriends.api.entities.Rules;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.cps.AppInterstitialDto;

import java.util.List;

public class CurrentGameState {
	
	/**
	 * Type codes 1 to 5 record which create method built the state and are read back through
	 * getType.
	 */
	public static final int TYPE_RANDOM = 1;

	public static final int TYPE_JOIN = 2;

	public static final int TYPE_MY_TURN = 3;
	
	public static final int TYPE_FACEBOOK = 4;
	
	public static final int TYPE_EMAIL = 5;

	private static CurrentGameState state;
	
	private Game game;
	private Rules rules;
	private List<Game> joinableGames;
	private ReviewState reviewState;
	private GuessState guessState;
	private RespondState respondState;
	
	private int type;
	
	private boolean showPremium;
	private boolean showInvite;

	private String email;

	private GameFilter gameFilter;

	private AppInterstitialDto cpsAppInterstitial;

	private List<User> inviteFriendList;
	
	public int getType() {
		return type;
	}

	private CurrentGameState() {}
	
	/**
	 * Only random games get a GameFilter; the other create methods leave it null until
	 * setGameFilter.
	 */
	public static CurrentGameState createRandomGame(Rules rules) {
		state = new CurrentGameState();
		state.rules = rules;
		state.type = TYPE_RANDOM;
		state.setGameFilter(new GameFilter());
		state.setGame(new Game());
		return state;
	}
	
	public static CurrentGameState createFacebookGame(Rules rules, User partner) {
		state = new CurrentGameState();
		state.rules = rules;
		state.type = TYPE_FACEBOOK;
		Game game = new Game();
		state.setGame(game);
		state.game.setPartner(partner);
		return state;
	}
	
	/**
	 * The partner is a new User whose name is the email text, and the email is also kept for
	 * getEmail.
	 */
	public static CurrentGameState createEmailGame(Rules rules, String email) {
		state = new CurrentGameState();
		state.rules = rules;
		state.type = TYPE_EMAIL;
		User partner = new User();
		partner.setName(email);
		Game game = new Game();
		game.setPartner(partner);
		state.setGame(game);
		state.email = email;
		return state;
	}

	/**
	 * Joined and my-turn games take an existing Game, not a new empty one.
	 */
	public static CurrentGameState createJoinedGame(Rules rules, Game game) {
		state = new CurrentGameState();
		state.rules = rules;
		state.type = TYPE_JOIN;
		state.setGame(game);
		return state;

	}

	public static CurrentGameState createMyTurnGame(Rules rules, Game game) {
		state = new CurrentGameState();
		state.rules = rules;
		state.type = TYPE_MY_TURN;
		state.setGame(game);
		return state;
	}
	
	public static void end() {
		state = null;
	}

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	public List<Game> getJoinableGames() {
		return joinableGames;
	}

	public void setJoinableGames(List<Game> joinableGames) {
		this.joinableGames = joinableGames;
	}

	/**
	 * Returns null before any create call and after end().
	 */
	public static CurrentGameState get() {
		return state;
	}
	
	/**
	 * Built on the first call from the game's review list, so a game must be set by then; the
	 * cached state keeps that list even if setGame is called later.
	 */
	public ReviewState getReviewState() {
		if(reviewState == null) {
			reviewState = new ReviewState(rules, game.getReviewQuestions());
		}
		return reviewState;
	}
	
	public GuessState getGuessState() {
		if(guessState == null) {
			guessState = new GuessState(rules, game.getGuessQuestions());
		}
		return guessState;
	}
	
	public RespondState getRespondState() {
		if(respondState == null) {
			respondState = new RespondState(rules, game.getRespondQuestions());
		}
		return respondState;
	}

	public String getEmail() {
		return email;
	}

	public boolean isShowPremiumInterstitial() {
		return showPremium;
	}

	public void setShowPremiumInterstitial(boolean showPremium) {
		this.showPremium = showPremium;
	}

	public void setCpsInterstitial(AppInterstitialDto appInterstitial) {
		this.cpsAppInterstitial = appInterstitial;
	}

	public AppInterstitialDto getCpsInterstitial() {
		return cpsAppInterstitial ;	
	}

	public boolean hasCpsInterstitial() {
		return cpsAppInterstitial != null;
	}
	
	public GameFilter getGameFilter() {
		return gameFilter;
	}

	public void setGameFilter(GameFilter gameFilter) {
		this.gameFilter = gameFilter;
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
