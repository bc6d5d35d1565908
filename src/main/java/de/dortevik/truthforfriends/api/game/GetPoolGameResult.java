/*
 * Carries the single Game of a pool-game reply beside the result code inherited from
 * RequestResult.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.RequestResult;
import de.dortevik.truthforfriends.api.entities.Game;

/**
 * Holds the pool game to join.
 */
public class GetPoolGameResult extends RequestResult {

	private Game game;

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}
}
