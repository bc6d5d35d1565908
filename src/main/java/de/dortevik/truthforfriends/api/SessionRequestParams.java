package de.dortevik.truthforfriends.api;

/**
 * Base of the parameters of every request that needs a session; subclasses send the id as "sid".
 */
public abstract class SessionRequestParams implements RequestParams {

    private String sid;

    public SessionRequestParams(String sid) {
        this.sid = sid;
    }

    /**
     * Subclasses add this as the "sid" pair themselves; the base adds nothing.
     */
    public String getSid() {
        return sid;
    }
}
