/*
 * FbUid create-game result; all its state comes from AbstractCreateResult.
 */
package de.dortevik.truthforfriends.api.game;

public class CreateFbUidGameResult extends AbstractCreateResult {

}
