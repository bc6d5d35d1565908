/*
 * Supplies PurchaseResult as the result type to the base parser and reads no fields from a
 * successful reply.
 */
package de.dortevik.truthforfriends.api.account;

import de.dortevik.truthforfriends.api.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseResultParser extends AbstractParser<PurchaseResult> {

    public PurchaseResultParser(final JSONObject json) {
        super(json);
    }

	@Override
	protected PurchaseResult createNewResult() {
		return new PurchaseResult();
	}

	/**
	 * Returns the given result untouched; nothing in the JSON is read, so no key can be missing
	 * here.
	 */
	@Override
	protected PurchaseResult parseSuccessResult(
			final PurchaseResult result, final JSONObject json) throws JSONException {

		return result;
	}
}
