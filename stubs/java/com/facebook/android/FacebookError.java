// Stand-in for com.facebook.android.FacebookError (Facebook Android SDK before 3.0): plain stand-in.
package com.facebook.android;

/** An error reported by Facebook. */
public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}
