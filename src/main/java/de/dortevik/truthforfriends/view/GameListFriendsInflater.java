/*
 * Fills a friend row with the user's name and image and applies the LED font to the score view,
 * without setting any score text. Clicks and the entity tag go to the friendListEntry subview
 * rather than the row root.
 */
package de.dortevik.truthforfriends.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.utils.TypefaceUtil;
import de.dortevik.truthforfriends.widgets.UserRemoteImageView;

/**
 * Renders User entities with their name and image
 */
public class GameListFriendsInflater extends AbstractLinearLayoutInflater<User> {

	private Typeface ledFace;

	public GameListFriendsInflater(Context context, int itemViewId,
			EntityClickListener<User> listener) {
		super(context, itemViewId, listener);
		// The font is fetched once from the shared cache and reused for every row this inflater
		// fills.
		ledFace = TypefaceUtil.getLedTypeface(context);
	}

	@Override
	protected View findClickableElement(View v) {
		// The item layout must contain this id, because inflateEntities sets the click listener
		// and tag on the view returned here.
		return v.findViewById(R.id.friendListEntry);
	}

	@Override
	protected View fillView(View v, User friend) {
		TextView tvName = (TextView)v.findViewById(R.id.tvName);
		tvName.setText(friend.getName());
		UserRemoteImageView rivImage = (UserRemoteImageView)v.findViewById(R.id.rivImage);
		rivImage.setUserAndLoadImage(friend);
		TextView tvMatchingScore = (TextView)v.findViewById(R.id.tvMatchingScore);
		tvMatchingScore.setTypeface(ledFace);
		return v;
	}

}
