/*
 * Screen with links to the imprint, website, follow-us page and store rating, plus a back bar. One
 * onClick handles all of them. The web links open an ACTION_VIEW intent for a URL taken from
 * string resources. The rating entry opens a market URI for this app's own package.
 */
package de.dortevik.truthforfriends.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.android.R;

/**
 * displays imprint etc.
 * 
 */
public class Imprint extends AbstractActivity implements View.OnClickListener {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imprint);

		findViewById(R.id.tvImprint).setOnClickListener(this);
		findViewById(R.id.tvWww).setOnClickListener(this);
		findViewById(R.id.tvFollowUs).setOnClickListener(this);
		findViewById(R.id.actionbarBack).setOnClickListener(this);
		findViewById(R.id.tvAppirater).setOnClickListener(this);
	}

	@Override
	protected boolean isBackButtonEnabled() {
		return true;
	}

	@Override
	public void onClick(final View v) {
		// Dispatches by view id. Ids without a case are ignored.
		switch (v.getId()) {
		case R.id.actionbarBack:
			finish();
			break;
		case R.id.tvWww:
			Intent wwwIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.wwwGamesForFriendsUrl)));
			startActivity(wwwIntent);
			break;
		case R.id.tvImprint:
			Intent imprintIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.imprintUrl)));
			startActivity(imprintIntent);
			break;
		case R.id.tvFollowUs:
			Intent followUsIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.followUsUrl)));
			startActivity(followUsIntent);
			break;
		case R.id.tvAppirater:

			// Built from this app's package name, so the store shows this app's page.
			Uri marketUri = Uri.parse(String.format("market://details?id=%s",
					getPackageName()));
			Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW)
					.setData(marketUri);
			// Only the store intent is guarded. If no app can handle it, the tap silently does
			// nothing.
			try {
				startActivity(marketIntent);
			} catch (ActivityNotFoundException e) {
				// no store app on this device
			}

			break;
		}

	}

	
}
