/*
 * Empty result for a nudge; only the base result state applies.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.RequestResult;

public class NudgeResult extends RequestResult {

	public NudgeResult() {
	}

}
