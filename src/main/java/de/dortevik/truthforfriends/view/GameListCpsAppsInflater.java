/*
 * Renders app entries into a linear layout as an icon, a name and a read-only registered checkbox.
 * Clicking an entry tracks the click with its package id and registration state, then starts the
 * app's intent through CpsController.
 */
package de.dortevik.truthforfriends.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.android.R;

import de.dortevik.truthforfriends.cps.AppDto;
import de.dortevik.truthforfriends.cps.CpsController;
import de.dortevik.truthforfriends.flurry.Flurry;
import de.dortevik.truthforfriends.widgets.NullableRemoteImageView;

public class GameListCpsAppsInflater extends AbstractLinearLayoutInflater<AppDto> {

	public GameListCpsAppsInflater(final Context context, int itemViewId) {
		super(
			context,
			itemViewId,
			new EntityClickListener<AppDto>() {
				@Override
				public void onEntityClicked(AppDto entity, View sender) {
					Flurry.trackCpsBarClick(entity.getPackageId(), entity.isRegistered());
					CpsController.startCpsIntent(context, entity.getPackageId());
				}
			}
		);
	}

	@Override
	protected View fillView(View v, AppDto cpsApp) {
		NullableRemoteImageView rivImage = (NullableRemoteImageView)v.findViewById(R.id.rivImage);
		// The icon URL is picked for the image size that CpsController derives from the context.
		rivImage.loadImageUrl(cpsApp.getIcon(CpsController.getImageSize(getContext())));
		TextView tvName = (TextView)v.findViewById(R.id.tvName);
		tvName.setText(cpsApp.getName());
		CheckBox chkRegistered = (CheckBox)v.findViewById(R.id.chkRegistered);
		chkRegistered.setChecked(cpsApp.isRegistered());
		// With clicks disabled, the user cannot toggle the box, so its state comes only from
		// isRegistered.
		chkRegistered.setClickable(false);
		return v;
	}

}
