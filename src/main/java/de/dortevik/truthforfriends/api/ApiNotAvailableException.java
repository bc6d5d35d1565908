/*
 * Signals a server reply with status 502 or 503, as chosen by RequestTask.giveException.
 */
package de.dortevik.truthforfriends.api;

public class ApiNotAvailableException extends ApiException {
    private static final long serialVersionUID = -9060950351071187540L;

    public ApiNotAvailableException(int responseCode, byte[] responseBytes) {
        super(responseCode, responseBytes);
    }
}
