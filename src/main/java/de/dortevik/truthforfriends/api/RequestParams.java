/*
 * Typed request parameters that flatten themselves into form name-value pairs.
 */
package de.dortevik.truthforfriends.api;

import org.apache.http.message.BasicNameValuePair;

public interface RequestParams {

    /**
     * Must not return null, because doExecute rejects a null array.
     */
    BasicNameValuePair[] toBasicNameValuePairs();

}
