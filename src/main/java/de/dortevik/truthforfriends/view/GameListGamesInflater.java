/*
 * Fills a game row with the partner's name and image and the game's matching score in the LED
 * font. Clicks and the game tag go to the gameEntry subview, and a nudge switcher is flipped for
 * games that can be neither played nor nudged.
 */
package de.dortevik.truthforfriends.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.entities.Game;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.utils.TypefaceUtil;
import de.dortevik.truthforfriends.widgets.UserRemoteImageView;

public class GameListGamesInflater extends AbstractLinearLayoutInflater<Game> {

	private Typeface ledFace;

	public GameListGamesInflater(Context context, int itemViewId,
			EntityClickListener<Game> listener) {
		super(context, itemViewId, listener);

		ledFace = TypefaceUtil.getLedTypeface(context);
	}

	@Override
	protected View findClickableElement(View v) {
		// The item layout must contain this id, since inflateEntities attaches the listener and
		// tag to the returned view.
		return v.findViewById(R.id.gameEntry);
	}

	@Override
	protected View fillView(View v, Game game) {
		User partner = game.getPartner();
		TextView tvName = (TextView)v.findViewById(R.id.tvName);
		tvName.setText(partner.getName());
		TextView tvMatchingScore = (TextView)v.findViewById(R.id.tvMatchingScore);
		tvMatchingScore.setText(game.getMatchingScoreString());
		tvMatchingScore.setTypeface(ledFace);
		UserRemoteImageView rivImage = (UserRemoteImageView)v.findViewById(R.id.rivImage);
		rivImage.setUserAndLoadImage(partner);
		// A newly inflated switcher shows its first child, and showNext flips it to the second.
		// Every row is inflated fresh, so this flip happens at most once per view.
		if (!game.isPlayable() && !game.isNudgeable()) {
			ViewSwitcher vs = (ViewSwitcher)v.findViewById(R.id.switchNudge);
			vs.showNext();
		}
		return v;
	}

}
