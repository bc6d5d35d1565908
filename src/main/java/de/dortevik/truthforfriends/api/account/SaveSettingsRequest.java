/*
 * Pairs SaveSettingsParams with the "/account/savesettings" path and a parser that reads the
 * updated user into a SaveSettingsResult. Unlike the other requests in this set, it takes an error
 * handler and a success listener as separate arguments and passes both to the base request.
 */
package de.dortevik.truthforfriends.api.account;

import android.content.Context;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestErrorHandler;
import de.dortevik.truthforfriends.api.RequestSuccessListener;

import org.json.JSONObject;

public class SaveSettingsRequest extends AbstractApiRequest<SaveSettingsParams, SaveSettingsResult> {
    public SaveSettingsRequest(final Context context, final RequestErrorHandler errorHandler, final RequestSuccessListener<SaveSettingsResult> listener) {
        super(context, errorHandler, listener);
    }

    @Override
    protected String getEndPoint() {
        return "/account/savesettings";
    }

    @Override
    protected AbstractParser<SaveSettingsResult> createParser(final JSONObject result) {
        return new SaveSettingsResultParser(result);
    }
}
