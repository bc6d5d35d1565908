/*
 * Result type of the delete call; it adds nothing to RequestResult.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.RequestResult;

public class DeleteResult extends RequestResult {
}
