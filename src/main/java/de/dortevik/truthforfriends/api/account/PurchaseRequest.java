/*
 * Pairs PurchaseParams with the "/account/purchase" path and a parser that reads nothing from the
 * reply; the listener goes unchanged to the base request.
 */
package de.dortevik.truthforfriends.api.account;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestListener;

import org.json.JSONObject;

public class PurchaseRequest extends AbstractApiRequest<PurchaseParams, PurchaseResult> {
    public PurchaseRequest(final Context context, final RequestListener<PurchaseResult> listener) {
        super(context, listener);
    }

    @Override
    protected String getEndPoint() {
        return "/account/purchase";
    }

    @Override
    protected AbstractParser<PurchaseResult> createParser(final JSONObject result) {
        return new PurchaseResultParser(result);
    }
}
