/*
 * Adds no fields; the logout parser reads nothing into it.
 */
package de.dortevik.truthforfriends.api.auth;

import de.dortevik.truthforfriends.api.RequestResult;

public class LogoutResult extends RequestResult {
}
