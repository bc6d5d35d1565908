/*
 * Random create-game result; it extends RequestResult directly, so it has no userFound flag.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.RequestResult;

public class CreateRandomGameResult extends RequestResult {
}
