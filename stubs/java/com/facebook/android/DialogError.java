// Stand-in for com.facebook.android.DialogError (Facebook Android SDK before 3.0): plain stand-in.
package com.facebook.android;

/** An error of a Facebook dialog. */
public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
