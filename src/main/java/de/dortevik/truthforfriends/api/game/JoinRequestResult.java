package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.RequestResult;

/**
 * Result of joining a game; it adds no fields of its own.
 */
public class JoinRequestResult extends RequestResult {
}
