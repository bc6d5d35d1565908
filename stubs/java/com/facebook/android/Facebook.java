// Stand-in for com.facebook.android.Facebook (Facebook Android SDK before 3.0, a sign-in service):
// a plain stand-in without network.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A Facebook session held in memory. Sign-in, token extension and dialogs complete at once,
 * synchronously. Tokens read "fb-" + user id + "-" + time; the user is {@link #userId}.
 */
public class Facebook {

    /** The Facebook account of this device; a test may change it. */
    public static String userId = "100001";

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final long LIFETIME_MS = 60 * DAY_MS;

    private static int lastDialogId;

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        this.appId = appId;
    }

    /** Signs {@link #userId} in at once and reports the new token to the listener. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        // Unlike the SDK, this stub opens no login screen or Facebook app, and it ignores the
        // permissions.
        newToken(userId);
        listener.onComplete(tokenBundle());
    }

    /** Nothing to do: authorize never starts another activity. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        this.accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        this.accessExpires = time;
    }

    /** A token is set and it does not expire (0) or has not expired yet. */
    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || accessExpires > System.currentTimeMillis());
    }

    /** The session is valid and expires within 24 hours (a token without expiry never needs it). */
    public boolean shouldExtendAccessToken() {
        return isSessionValid() && accessExpires != 0 && accessExpires - System.currentTimeMillis() < DAY_MS;
    }

    /** If the token should be extended: a new token for the same user, reported to the listener. */
    public boolean extendAccessTokenIfNeeded(Context context, ServiceListener listener) {
        if (!shouldExtendAccessToken()) {
            return false;
        }
        newToken(tokenUser());
        if (listener != null) {
            listener.onComplete(tokenBundle());
        }
        return true;
    }

    /** Clears the session; returns the SDK's reply "true". */
    public String logout(Context context) {
        // The SDK also asks the server to end the session; this stub only clears local state.
        accessToken = null;
        accessExpires = 0;
        return "true";
    }

    /** Completes at once with the params, plus "post_id" for "feed" or "request" for "apprequests". */
    public void dialog(Context context, String action, Bundle params, DialogListener listener) {
        // This stub shows no web dialog, unlike the SDK, so the user can never cancel or fail it.
        Bundle values = params == null ? new Bundle() : new Bundle(params);
        int id = ++lastDialogId;
        if ("feed".equals(action)) {
            values.putString("post_id", tokenUser() + "_" + id);
        } else if ("apprequests".equals(action)) {
            values.putString("request", String.valueOf(id));
        }
        listener.onComplete(values);
    }

    private void newToken(String user) {
        long now = System.currentTimeMillis();
        accessToken = "fb-" + user + "-" + now;
        accessExpires = now + LIFETIME_MS;
    }

    /** The user id inside the current token (between "fb-" and the last "-"), else {@link #userId}. */
    private String tokenUser() {
        if (accessToken != null && accessToken.startsWith("fb-")) {
            int end = accessToken.lastIndexOf('-');
            if (end > 3) {
                return accessToken.substring(3, end);
            }
        }
        return userId;
    }

    private Bundle tokenBundle() {
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", String.valueOf((accessExpires - System.currentTimeMillis()) / 1000));
        return values;
    }

    /** Result of authorize and dialog. */
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    /** Result of extendAccessTokenIfNeeded. */
    public interface ServiceListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(Error e);
    }
}
