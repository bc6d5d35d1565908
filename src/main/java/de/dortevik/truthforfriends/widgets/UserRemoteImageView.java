package de.dortevik.truthforfriends.widgets;

import android.content.Context;
import android.util.AttributeSet;

import de.dortevik.truthforfriends.api.entities.User;

/**
 * Shows a user's picture: {@link #setUserAndLoadImage(User)} loads the user's image URL, or shows
 * the placeholder when the user has none (or is null).
 */
public class UserRemoteImageView extends NullableRemoteImageView {

	public UserRemoteImageView(Context context) {
		super(context);
	}

	public UserRemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUserAndLoadImage(User user) {
		// Uses the one-argument load, so binding the same user again always fetches the image
		// again.
		loadImageUrl(user != null ? user.getImageUrl() : null);
	}
}
