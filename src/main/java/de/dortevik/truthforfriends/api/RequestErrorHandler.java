/*
 * Receives failures: thrown exceptions, or parsed results whose code is not ok.
 */
package de.dortevik.truthforfriends.api;

public interface RequestErrorHandler {

    void handleException(Exception exception);

    void handleResult(RequestResult result);
}
