/*
 * Result type of the answer call; it adds nothing to RequestResult.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.RequestResult;

public class AnswerResult extends RequestResult {
}
