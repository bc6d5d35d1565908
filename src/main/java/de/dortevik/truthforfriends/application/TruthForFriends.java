package de.dortevik.truthforfriends.application;

import android.app.Application;
import android.content.pm.PackageManager;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.entities.FbPost;
import de.dortevik.truthforfriends.api.entities.Rules;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.c2dm.C2DMessaging;
import de.dortevik.truthforfriends.controller.SoundEffects;
import de.dortevik.truthforfriends.cps.AppDto;
import de.dortevik.truthforfriends.purchase.BillingConfiguration;
import de.dortevik.truthforfriends.utils.Storage;

import java.util.List;
import java.util.Map;

import net.robotmedia.billing.BillingController;

/**
 * The application: sets up the server address, sounds, billing and push once per process, and
 * holds what the game list loads for the other screens (rules, user, Facebook posts, premium
 * level, partner apps, prices).
 */
public class TruthForFriends extends Application {

	private static final String KEY_RESUBMIT_TRANSACTIONS = "shouldReSubmitTransactions";

	private Rules rules;
	private User user;
	private Map<FbPost.Type, FbPost> fbPosts;
	/**
	 * 0 means not premium, and any positive level counts as premium.
	 */
	private int premiumLevel = 0;
	private List<AppDto> cpsApps;
	private Map<String, String> purchasePrices;


	@Override
	public void onCreate() {
		super.onCreate();

		// Static fields, set here because Application.onCreate runs before any activity of the
		// process.
		AbstractApiRequest.HTTP_HOST = getString(R.string.gameServerUrl);
		AbstractApiRequest.APP_VERSION = getVersion();

		try {
			SoundEffects.initialize(this);
		} catch (IllegalArgumentException alreadyInitialized) {
			// SoundEffects keeps one instance per process; a host that creates the application
			// again in the same process (a test runner) finds it already set up.
		}

		// The sound and music switches of the settings screen hold from the start on.
		Storage storage = new Storage(this);
		// The switches default to on when the settings screen never stored them.
		SoundEffects.setEnabled(storage.receiveBoolean("sound", true));
		SoundEffects.setMusicEnabled(storage.receiveBoolean("music", true));

		BillingController.setConfiguration(new BillingConfiguration());

		// Asked on every process start. When the push service is missing, register only logs.
		C2DMessaging.register(this);
	}


	/**
	 * The versionName of the manifest, "" if the package can't be read.
	 */
	public String getVersion() {
		try {
			// versionName itself is null when the manifest sets none.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}


	public Rules getRules() {
		return rules;
	}


	public void setRules(Rules rules) {
		this.rules = rules;
	}


	/**
	 * The user of the last game list, settings change or registration; null before the first
	 * load and after logout. (Context.getUser() is taken by the platform.)
	 */
	public User getCachedUser() {
		return user;
	}


	public void setUser(User user) {
		this.user = user;
	}


	public Map<FbPost.Type, FbPost> getFbPosts() {
		return fbPosts;
	}


	public void setFbPosts(Map<FbPost.Type, FbPost> fbPosts) {
		this.fbPosts = fbPosts;
	}


	public void setPremiumLevel(int premiumLevel) {
		this.premiumLevel = premiumLevel;
	}


	public boolean isPremium() {
		return premiumLevel > 0;
	}


	public void setCpsApps(List<AppDto> cpsApps) {
		this.cpsApps = cpsApps;
	}


	public void setPurchasePrices(Map<String, String> purchasePrices) {
		this.purchasePrices = purchasePrices;
	}


	/**
	 * The store price of a product as the server sent it, "" when it is not known.
	 */
	public String getPurchasePrice(String productId) {
		if (purchasePrices == null) {
			return "";
		}
		// A price missing from the map and a map not set yet both give "".
		String price = purchasePrices.get(productId);
		return price == null ? "" : price;
	}


	/**
	 * Kept in Storage, so a submission cut off by the end of the process is also sent again.
	 */
	public boolean shouldReSubmitTransactions() {
		// A new Storage on each call, so the value is read from its store, not held in this
		// object.
		return new Storage(this).receiveBoolean(KEY_RESUBMIT_TRANSACTIONS, false);
	}


	public void setShouldReSubmitTransactions(boolean shouldReSubmit) {
		new Storage(this).store(KEY_RESUBMIT_TRANSACTIONS, shouldReSubmit);
	}
}
