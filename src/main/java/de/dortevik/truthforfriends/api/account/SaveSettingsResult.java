package de.dortevik.truthforfriends.api.account;

import de.dortevik.truthforfriends.api.RequestResult;
import de.dortevik.truthforfriends.api.entities.User;

/**
 * Holds the user as the server has stored it after the settings were saved.
 */
public class SaveSettingsResult extends RequestResult {
    /**
     * Null until set; CaptureImage reads it only after isOk.
     */
    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
