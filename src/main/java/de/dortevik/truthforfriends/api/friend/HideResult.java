/*
 * Result type of the hide call; it adds nothing to RequestResult.
 */
package de.dortevik.truthforfriends.api.friend;

import de.dortevik.truthforfriends.api.RequestResult;

public class HideResult extends RequestResult {
}
