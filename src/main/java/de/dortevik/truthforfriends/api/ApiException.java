package de.dortevik.truthforfriends.api;

import java.io.Serializable;

/**
 * Raised by RequestTask for any HTTP status other than 200; carries the status and the body of the
 * error response (null when there is none).
 */
public class ApiException extends Exception implements Serializable {
    private static final long serialVersionUID = 3518412387401573122L;

    private final int responseCode;

    /**
     * May be null. The array is kept and returned as is, so changes through either reference show
     * in both.
     */
    private final byte[] responseBytes;

    public ApiException(int responseCode, byte[] responseBytes) {
        // The status goes into the message, which the error handler shows in verbose mode.
        super("HTTP response code " + responseCode);
        this.responseCode = responseCode;
        this.responseBytes = responseBytes;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public byte[] getResponseBytes() {
        return responseBytes;
    }
}
