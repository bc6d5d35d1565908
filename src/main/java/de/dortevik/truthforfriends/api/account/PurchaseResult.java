/*
 * Adds no fields: the purchase parser reads nothing beyond the base result.
 */
package de.dortevik.truthforfriends.api.account;

import de.dortevik.truthforfriends.api.RequestResult;

public class PurchaseResult extends RequestResult {
}
