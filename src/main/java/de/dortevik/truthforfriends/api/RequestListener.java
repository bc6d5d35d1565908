/*
 * Single callback target for a request's parsed result, server message or error.
 */
package de.dortevik.truthforfriends.api;

public interface RequestListener<RequestResultT> {

    void onResult(RequestResultT requestResult);

    void onServerMessage(String message);

    void onError(Exception exception);

}
