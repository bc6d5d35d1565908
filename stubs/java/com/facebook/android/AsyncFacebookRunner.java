// Stand-in for com.facebook.android.AsyncFacebookRunner (Facebook Android SDK before 3.0): plain
// stand-in without network.
package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/** Runs Facebook calls; here only logout, which completes at once (synchronously). */
public class AsyncFacebookRunner {

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    /** Logs out of the Facebook object, then calls listener.onComplete("true", null). */
    public void logout(Context context, RequestListener listener) {
        // This stub calls the listener on the calling thread before logout returns; the SDK runs
        // the logout on a new thread.
        String response = facebook.logout(context);
        listener.onComplete(response, null);
    }

    /** Result of a request. */
    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }
}
