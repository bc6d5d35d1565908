package de.dortevik.truthforfriends.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.android.R;
import com.github.ignition.core.widgets.RemoteImageView;

/**
 * A RemoteImageView that takes URLs that may be missing: a null, empty or "null" URL (as the server
 * sends for users without a picture) shows the placeholder R.drawable.user_default, as do a load in
 * progress and a failed load.
 */
public class NullableRemoteImageView extends RemoteImageView {

	public NullableRemoteImageView(Context context) {
		super(context);
	}

	public NullableRemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadImageUrl(String url) {
		loadImageUrl(url, false);
	}

	/**
	 * @param keepIfSameUrl true for list rows that may be bound again (InviteInterim's adapter
	 *            reuses its rows): a view that already has this URL, loaded or loading, is left
	 *            as it is instead of fetching the image again.
	 */
	public void loadImageUrl(String url, boolean keepIfSameUrl) {
		// Trimming first lets " null " and blank strings fall into the placeholder case below.
		if (url != null) {
			url = url.trim();
		}
		if (url == null || url.length() == 0 || "null".equals(url)) {
			url = null;
		}
		// Only a non-null URL can take this early return. A reused row that showed a picture
		// therefore always falls back to the placeholder when its new URL is missing.
		if (keepIfSameUrl && url != null && url.equals(getImageUrl())) {
			return;
		}
		// With a null URL loadImage only shows the placeholder and drops any older load.
		setImageUrl(url);
		loadImage();
	}

	@Override
	protected void showPlaceholder() {
		setImageResource(R.drawable.user_default);
	}
}
