/*
 * Shows the signed-in player's game list and keeps it in step with the server. On resume it either
 * sends the user to login, refreshes the Facebook token and logs in again, or loads the list
 * directly. A successful load caches rules, user, premium level and store data in the application
 * object, then fills llGames with playable games, Facebook friends and waiting games, in that
 * order. Taps on entries start, nudge, delete or hide, depending on the delete toggle, and
 * finished deletes and hides reload the list. A push receiver, live from onResume to onStop, also
 * triggers reloads, and a static billing observer is registered with BillingController on create
 * and unregistered on destroy.
 */
package de.dortevik.truthforfriends.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.R;
import com.github.ignition.core.widgets.RemoteImageView;

import de.dortevik.truthforfriends.ads.AbstractAdActivity;
import de.dortevik.truthforfriends.api.RequestListener;
import de.dortevik.truthforfriends.api.RequestSuccessListener;
import de.dortevik.truthforfriends.api.auth.FbLoginParams;
import de.dortevik.truthforfriends.api.auth.FbLoginRequest;
import de.dortevik.truthforfriends.api.auth.FbLoginResult;
import de.dortevik.truthforfriends.api.entities.Game;
import de.dortevik.truthforfriends.api.entities.Rules;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.api.friend.HideParams;
import de.dortevik.truthforfriends.api.friend.HideRequest;
import de.dortevik.truthforfriends.api.friend.HideResult;
import de.dortevik.truthforfriends.api.game.DeleteParams;
import de.dortevik.truthforfriends.api.game.DeleteRequest;
import de.dortevik.truthforfriends.api.game.DeleteResult;
import de.dortevik.truthforfriends.api.game.ListParams;
import de.dortevik.truthforfriends.api.game.ListRequest;
import de.dortevik.truthforfriends.api.game.ListResult;
import de.dortevik.truthforfriends.api.game.NudgeRequest;
import de.dortevik.truthforfriends.api.game.NudgeRequestParams;
import de.dortevik.truthforfriends.api.game.NudgeResult;
import de.dortevik.truthforfriends.appirater.Appirater;
import de.dortevik.truthforfriends.application.TruthForFriends;
import de.dortevik.truthforfriends.c2dm.C2DMessaging;
import de.dortevik.truthforfriends.c2dm.PushReceiver;
import de.dortevik.truthforfriends.controller.AuthManager;
import de.dortevik.truthforfriends.controller.GameStarter;
import de.dortevik.truthforfriends.controller.SoundEffects;
import de.dortevik.truthforfriends.cps.AppDto;
import de.dortevik.truthforfriends.flurry.Flurry;
import de.dortevik.truthforfriends.model.CurrentGameState;
import de.dortevik.truthforfriends.purchase.SubmittingBillingObserver;
import de.dortevik.truthforfriends.utils.Language;
import de.dortevik.truthforfriends.view.EntityClickListener;
import de.dortevik.truthforfriends.view.GameListCpsAppsInflater;
import de.dortevik.truthforfriends.view.GameListFriendsInflater;
import de.dortevik.truthforfriends.view.GameListGamesInflater;
import de.dortevik.truthforfriends.widgets.NullableRemoteImageView;

import java.util.List;

import net.robotmedia.billing.BillingController;

public class GameList extends AbstractAdActivity implements View.OnClickListener {
	/**
	 * Cap on promoted apps passed to the inflater's setMaxEntities, so at most two rows appear in
	 * llCpsApps however many the server returns.
	 */
	private static final int COUNT_SHOW_CPS_APPS = 2;
	
	private PushReceiver pushReceiver;
	private ImageButton ibtnDelete;
	private LinearLayout llGames;
	private View viewStartGame;
	private View viewConnectWithFacebook;
    private LinearLayout llCpsApps;

	// static so that resumeBillingObserver() and pauseBillingObserver() can reach it
	private static SubmittingBillingObserver billingObserver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamelist);
		llGames = (LinearLayout) findViewById(R.id.llGames);
		llCpsApps = (LinearLayout) findViewById(R.id.llCpsApps);
		viewStartGame = (Button) findViewById(R.id.btnStart);
		viewConnectWithFacebook = findViewById(R.id.btnConnectWithFacebook);
		ibtnDelete = (ImageButton) findViewById(R.id.tglDelete);

		// Must run after the findViewById calls above, because initEventHandler attaches listeners
		// to the fields they fill and would throw on null views otherwise.
		initEventHandler();
		initNotificationPushReceiver();
		initBilling();
		
		Appirater.appLaunched(this, false);
	}
	
	@Override
	public void onBackPressed()  {
	      // Sends the whole task to the background instead of finishing, so this screen survives
	      // and a later return resumes it through onResume.
	      moveTaskToBack(true);
	}
	
	private void initBilling() {
		// The observer is static and outlives this instance, so an earlier activity's observer is
		// unregistered before the new one replaces it; otherwise both would stay registered with
		// BillingController.
		if (billingObserver != null) {
			BillingController.unregisterObserver(billingObserver);
		}
		
		billingObserver = new SubmittingBillingObserver(this, auth);
		BillingController.registerObserver(billingObserver);
		BillingController.checkBillingSupported(this);
	}
	
	/**
	 * Static entry point for code that has no reference to this activity; it does nothing until
	 * onCreate has created an observer.
	 */
	public static void resumeBillingObserver() {
		if (billingObserver != null) {
			BillingController.registerObserver(billingObserver);
		}
	}

	/**
	 * Counterpart of resumeBillingObserver, also a no-op before the first onCreate.
	 */
	public static void pauseBillingObserver() {
		if (billingObserver != null) {
			BillingController.unregisterObserver(billingObserver);
		}
	}
	
	private void initNotificationPushReceiver() {
		pushReceiver = new PushReceiver();
		pushReceiver.setOnPushListener(new PushReceiver.OnPushListener() {
			@Override
			public boolean onReceivedPushNotification(String payload) {

				// The payload is ignored: any incoming push simply triggers a full reload of the
				// list.
				loadGames();
				return false;
			}
		});
	}

	private void initEventHandler() {
		findViewById(R.id.btnSettings).setOnClickListener(this);
		findViewById(R.id.btnRefresh).setOnClickListener(this);
		viewStartGame.setOnClickListener(this);
		viewConnectWithFacebook.setOnClickListener(this);
		ibtnDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btnSettings:
				intent = new Intent(this, Settings.class);
				startActivity(intent);
				break;

			case R.id.btnStart:
				intent = new Intent(this, ChooseGameType.class);
				startActivity(intent);
				break;

			case R.id.btnRefresh:
				SoundEffects.click();
				loadGames();
				break;

			case R.id.tglDelete:
				// Inverts the toggle's current selected state; while it is selected, taps on
				// entries delete or hide instead of opening.
				toggleDeleteButton(!ibtnDelete.isSelected());
				break;

			case R.id.btnConnectWithFacebook:		
				// After a successful connect the list is reloaded, so the user's connected state
				// and the friend rows come from the server; cancelling changes nothing.
				auth.connectToFacebook(this, Flurry.FbConnectLocation.GAME_LIST, errorHandler, new AuthManager.FacebookConnectListener() {
					@Override
					public void onSuccess() {
						loadGames();
					}
					@Override
					public void onCancel() {}});
				break;
		}
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook authorization started by connectToFacebook reports back through this
		// callback, and handing it to auth lets that flow finish.
		auth.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// These sections stay hidden until showGameList and inflateCpsApps decide from fresh data,
		// so rows from an earlier load do not flash while loading.
		setViewIsVisible(R.id.tvGamesHeadline, false);
		setViewIsVisible(R.id.tvCpsApps, false);
		setViewIsVisible(R.id.rlCpsApps, false);
		
		// Paired with unregisterReceiver in onStop, so pushes only cause reloads while the
		// activity is on screen.
		registerReceiver(pushReceiver, new PushReceiver.PushFilter(getPackageName()));
		CurrentGameState.end();
		// Three outcomes: no session goes to login; a token due for extension goes through
		// extendFacebookToken, which reloads only after the server login; otherwise the list loads
		// at once and owned items are resubmitted when the application asks for it.
		if(!auth.hasSession()) {
			errorHandler.gotoLogin();
		}
		else if(auth.facebook.shouldExtendAccessToken()) {
			extendFacebookToken();
		}
		else {
			loadGames();
			if(getApplicationContext().shouldReSubmitTransactions()) {
				// billingObserver is set in onCreate before any onResume, so it is not null here.
				billingObserver.updateOwnedItems();
			}
		}

		Appirater.appEnteredForeground(this, true);
	}
	

	@Override
	protected void resumeTune() {
		// The tune is chosen before the superclass resumes playback.
		SoundEffects.chilledTune();
		super.resumeTune();
	}

	private void extendFacebookToken() {
		Log.d("facebook", "trying to extend access-token");
		auth.facebook.extendAccessTokenIfNeeded(this, new Facebook.ServiceListener(){
			@Override
			public void onFacebookError(FacebookError e) {
				errorHandler.showFacebookError(e.getLocalizedMessage());
			}
			@Override
			public void onError(Error e) {
				errorHandler.showFacebookError(e.getLocalizedMessage());
			}
			@Override
			public void onComplete(Bundle values) {
				final String accessToken = auth.facebook.getAccessToken();
				// The refreshed token and its expiry are stored in auth before the server login,
				// so later loads send the new token.
				auth.setFacebookAccessToken(accessToken, auth.facebook.getAccessExpires());
				showIndicator();
				FbLoginRequest request = new FbLoginRequest(GameList.this, new RequestListener<FbLoginResult>(){
					@Override
					public void onResult(FbLoginResult result) {
						hideIndicator();
						if(result.isOk()) {
							// The new session id replaces the old one before loadGames, which
							// reads it from auth for its request.
							auth.setSessionId(result.getSessionId());
							auth.setLoginEmail(result.getFbEmail());
							loadGames();
						}
						else {
							errorHandler.handleFailedResult(result);
						}
					}

					@Override
					public void onError(Exception exception) {
						hideIndicator();
						errorHandler.showExceptionDialog(exception);
					}

					@Override
					public void onServerMessage(String serverMessage) {
						hideIndicator();
						errorHandler.handleServerMessage(serverMessage);
					}
					
				});
				FbLoginParams params = new FbLoginParams(accessToken, Language.getDefaultLanguage());
				request.execute(params);
			}});
	}

	@Override
	protected void onStop() {
		// Unregistered before super.onStop to match the registration made in onResume.
		unregisterReceiver(pushReceiver);
		super.onStop();
		// reduce memory usage by clearing the bitmap of every RemoteImageView
		for(int i=0; i < llGames.getChildCount(); i++) {
			RemoteImageView imageView = (RemoteImageView) llGames.getChildAt(i).findViewById(R.id.rivImage);
			if(imageView != null) {
				imageView.setImageBitmap(null);
			}
		}
		llGames.removeAllViews();
		System.gc();
	}
	
	@Override
	protected void onDestroy() {
		BillingController.unregisterObserver(billingObserver);
		super.onDestroy();
	}

	private void loadGames() {
		showIndicator(R.string.loadingGames);
		ListRequest request = new ListRequest(this, new RequestListener<ListResult>(){
			@Override
			public void onResult(ListResult result) {
				// A failed load keeps the start button disabled, so no game can be started without
				// fresh rules from the server.
				if (result.isFailed()) {
					hideIndicator();
					viewStartGame.setEnabled(false);
					errorHandler.handleFailedResult(result);
				}
				else if (result.isOk()) {
					// The results are cached in the application object, where startPlayableGame
					// and the friend click handler read the rules through getRules.
					final TruthForFriends app = getApplicationContext();
					app.setRules(result.getRules());
					app.setUser(result.getUser());
					app.setFbPosts(result.getFbPosts());
					app.setPremiumLevel(result.getPremiumLevel());
					app.setCpsApps(result.getCpsApps());
					app.setPurchasePrices(result.getPurchasePrices());
					// Ads depend on the premium level stored just above, so this check must follow
					// setPremiumLevel.
					if(!app.isPremium()) {
						showAd();	
					}
					else {
						destroyAd();
					}
					viewStartGame.setEnabled(true);
					showGameList(result);
					hideIndicator();
				}
			}
			@Override
			public void onError(Exception exception) {
				hideIndicator();
				viewStartGame.setEnabled(false);
				errorHandler.showExceptionDialog(exception);
			}

			@Override
			public void onServerMessage(String serverMessage) {
				// Server messages go to errorHandler, which decides how to show them.
				errorHandler.handleServerMessage(serverMessage);
			}
		});
		// create params
		ListParams params = new ListParams(auth.getSessionId(), Language.getDefaultLanguage());
		
		// The push registration id is sent only when it is neither null nor empty, for example
		// after push registration has finished.
		String pushToken = C2DMessaging.getRegistrationId(getApplicationContext());
		if(pushToken != null && !"".equals(pushToken)) {
			params.setPushToken(pushToken);
		}
		
		String accessToken = auth.getFacebookAccessToken();
		// The token is sent only when the cached user is Facebook-connected, a token is stored and
		// the Facebook session is valid; with no cached user, as when getCachedUser returns null,
		// nothing is sent.
		User user = getCachedUser();
		boolean isFbConnected = user != null && user.isFacebookConnected();
		if(isFbConnected && accessToken != null && auth.facebook.isSessionValid()) {
			params.setFacebookAccessToken(accessToken);
		}
		
		// execute request
		request.execute(params);
	}
	
	private void showGameList(ListResult result) {
		View rlHeader = findViewById(R.id.rlHeader);
		
		User user = result.getUser();
		// Only users not yet connected to Facebook see the connect button.
		if (user.isFacebookConnected()) {
			viewConnectWithFacebook.setVisibility(View.GONE);
		} else {
			viewConnectWithFacebook.setVisibility(View.VISIBLE);
		}
		
		NullableRemoteImageView rivImage = (NullableRemoteImageView) rlHeader.findViewById(R.id.rivImage);
		rivImage.loadImageUrl(user.getImageUrl());
		((TextView) rlHeader.findViewById(R.id.tvName)).setText(user.getName());
		
		// Runs before the empty check below, so an empty list can still hide the promoted-app
		// section that this call may have shown.
		inflateCpsApps(result.getCpsApps());

		// Empty only when all three lists are empty; promoted apps don't count. Zero games but one
		// friend gives false, so the headline shows and the placeholder hides.
		boolean gamesListEmpty = result.getPlayableGames().isEmpty() && result.getWaitingGames().isEmpty() && result.getFbFriends().isEmpty();
		setViewIsVisible(R.id.tvGamesHeadline, !gamesListEmpty);

		if (gamesListEmpty) {
			findViewById(R.id.rlCpsApps).setVisibility(View.GONE);
			findViewById(R.id.tvCpsApps).setVisibility(View.GONE);
			findViewById(R.id.rlEmptyListPlaceholder).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rlEmptyListPlaceholder).setVisibility(View.GONE);
		}
		
		// Old rows are cleared first, and the three calls below fix the display order: playable
		// games, then friends, then waiting games.
		llGames.removeAllViews();
		inflateGames(result.getPlayableGames(), R.layout.gamelist_entry_playable);
		inflateFriends(result.getFbFriends());
		inflateGames(result.getWaitingGames(), R.layout.gamelist_entry_waiting);
	}


	private void inflateFriends(List<User> friends) {
		GameListFriendsInflater inflater = new GameListFriendsInflater(this, R.layout.gamelist_entry_friend,
				new EntityClickListener<User>() {
					@Override
					public void onEntityClicked(final User friend, View friendView) {
						// In delete mode a friend row asks to hide that friend; otherwise it
						// starts a new Facebook game with the cached rules.
						if(ibtnDelete.isSelected()) {
							confirmHideFriend(friend.getId(), friend.getName());
						}
						else {
							GameStarter starter = new GameStarter(GameList.this, getApplicationContext().getRules());
							starter.startNewFacebookGame(friend.getName(), friend.getFbUid(), friend.getImageUrl()); 
						}
					}
				}
		);
		inflater.inflateEntities(friends, llGames);
	}
	
	private void inflateCpsApps(List<AppDto> cpsApps) {
        GameListCpsAppsInflater inflater = new GameListCpsAppsInflater(this, R.layout.gamelist_entry_cps);
        // Limits the inflater to COUNT_SHOW_CPS_APPS rows.
        inflater.setMaxEntities(COUNT_SHOW_CPS_APPS);
        
        // showGameList runs on every reload, so old rows are removed before new ones are added.
        llCpsApps.removeAllViews();
        inflater.inflateEntities(cpsApps, llCpsApps);
        
        // A null or empty list hides both the section title and its container.
        boolean showSection = (cpsApps != null && !cpsApps.isEmpty());
        
        setViewIsVisible(R.id.tvCpsApps, showSection);
        setViewIsVisible(R.id.rlCpsApps, showSection);
	}


	private void inflateGames(List<Game> games, int gameViewLayoutId) {
		GameListGamesInflater inflater = new GameListGamesInflater(this, gameViewLayoutId, new EntityClickListener<Game>() {	
			@Override
			public void onEntityClicked(final Game game, View gameView) {
				// Delete mode comes first, so even a playable game is offered for deletion rather
				// than opened while the toggle is selected.
				if(ibtnDelete.isSelected()) {
					confirmDeleteGame(game.getId(), game.getPartner().getName());
				}
				else if(game.isPlayable()) {
					// open game
					startPlayableGame(game.getId());
				}
				else if (!game.isPlayable()) {
					// Once tapped, a waiting game's row stays unclickable until the list is
					// rebuilt, which prevents repeated nudges or toasts.
					gameView.setClickable(false);
					if(game.isNudgeable()){
						nudgeGame(game);
						ViewSwitcher switcher = (ViewSwitcher) gameView.findViewById(R.id.switchNudge);
						// Flips the row's nudge switcher to its next child right away, without
						// waiting for the server reply.
						switcher.showNext();
						return;
					}
					showNudgeAgainMessage(game);
				}
			}
		});
		
		inflater.inflateEntities(games, llGames);
	}

	private void nudgeGame(Game game) {
		// Checked again so that direct calls on a game that can't be nudged send nothing; request
		// failures go to the errorHandler passed in.
		if(game.isNudgeable()) {
			showIndicator();
			NudgeRequest request = new NudgeRequest(this, errorHandler, new RequestSuccessListener<NudgeResult>(){
				@Override
				public void onSuccess(NudgeResult result) {
					hideIndicator();
					Toast.makeText(GameList.this,
							R.string.nudgeConfirmed, Toast.LENGTH_LONG).show();
				}
			});
			NudgeRequestParams param = new NudgeRequestParams(auth.getSessionId(), game.getId());
			request.execute(param);
		}
	}

	private void showNudgeAgainMessage(Game game) {
		Time time = new Time(Time.TIMEZONE_UTC);
		// The value is treated as seconds and turned into milliseconds; for example 3725 seconds
		// becomes 3725000 ms, which the format below shows as 01:02:05.
		time.set(game.getNudgeableTime() * 1000);
		// Formats the time left as hours, minutes and seconds (in UTC, so no zone offset is added).
		String timeString = time.format("%H:%M:%S");
		
		String nudgeMessage = getString(R.string.nudgePossibleIn, timeString);
		Toast toast = Toast.makeText(this, nudgeMessage, Toast.LENGTH_SHORT);
		toast.show();
	}


	/**
	 * gameId is final because the positive-button listener uses it later.
	 */
	private void confirmDeleteGame(final int gameId, String playerName) {
		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.areYouSureDeleteX, playerName))
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Delete mode is turned off before the request, so the list built after the reload
				// opens in normal mode.
				toggleDeleteButton(false);
				doDeleteGame(gameId);
			}
		}).show();
	}

	private void confirmHideFriend(final int friendId, String playerName) {
		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.areYouSureHideFriendX, playerName))
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// As in confirmDeleteGame, delete mode ends before the hide request is sent.
				toggleDeleteButton(false);
				doHideFriend(friendId);
			}
		}).show();
	}
	
	private void doHideFriend(int friendId) {
		showIndicator();
		HideRequest request = new HideRequest(this, errorHandler, new RequestSuccessListener<HideResult>() {

			@Override
			public void onSuccess(HideResult result) {
				hideIndicator();
				// Reloading after success rebuilds the list without the hidden friend; failures
				// are handled by the errorHandler given to the request.
				loadGames();	
			}
		});
		HideParams params = new HideParams(auth.getSessionId(), friendId);
		request.execute(params);
	}

	private void doDeleteGame(final int gameId) {
		showIndicator();
		DeleteRequest request = new DeleteRequest(this, errorHandler, new RequestSuccessListener<DeleteResult>() {
			@Override
			public void onSuccess(DeleteResult result) {
				hideIndicator();
				// The reload removes the deleted game's row; errors go through errorHandler.
				loadGames();	
			}
		});
		DeleteParams params = new DeleteParams(auth.getSessionId(), gameId);
		request.execute(params);
	}

	private void startPlayableGame(int gameId) {
		TruthForFriends app = getApplicationContext();
		// The rules come from the last successful loadGames; GameStarter uses them to open the
		// game.
		Rules rules = app.getRules();
		GameStarter starter = new GameStarter(this, rules);
		starter.startPlayableGame(gameId);
	}

	@Override
	protected boolean isBackButtonEnabled() {
		return true;
	}
	
	private void toggleDeleteButton(boolean deleteButtonOn) {
		ibtnDelete.setSelected(deleteButtonOn);
		for(int i=0; i<llGames.getChildCount(); i++) {
			// Only rows that have a delete switcher change, showing child 1 in delete mode and
			// child 0 otherwise; rows added later are not switched by this call.
			ViewSwitcher switchDelete = (ViewSwitcher) llGames.getChildAt(i).findViewById(R.id.switchDelete);
			if(switchDelete != null) {
				switchDelete.setDisplayedChild(deleteButtonOn ? 1 : 0);
			}
		}
		
	}

	@Override
	protected boolean shouldPreloadInterstitial() {
		return false;
	}
}
