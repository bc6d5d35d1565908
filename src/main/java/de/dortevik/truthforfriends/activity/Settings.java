/*
 * An account settings screen for signed-in users. The sound, music and push-sound switches are
 * saved locally through Storage when tapped, and sound and music are also applied to SoundEffects
 * at once. The Facebook-request switch and password changes are sent to the server with a
 * SaveSettingsRequest built on the current session id. showSettings fills the controls from the
 * cached user and Storage, and runs again after a password change or a Facebook connect. Logout
 * calls the server, then Facebook, then clears local auth and opens the login screen, whatever
 * each step returns.
 */
package de.dortevik.truthforfriends.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.facebook.android.R;

import de.dortevik.truthforfriends.api.RequestListener;
import de.dortevik.truthforfriends.api.RequestSuccessListener;
import de.dortevik.truthforfriends.api.account.SaveSettingsParams;
import de.dortevik.truthforfriends.api.account.SaveSettingsRequest;
import de.dortevik.truthforfriends.api.account.SaveSettingsResult;
import de.dortevik.truthforfriends.api.auth.LogoutParams;
import de.dortevik.truthforfriends.api.auth.LogoutRequest;
import de.dortevik.truthforfriends.api.auth.LogoutResult;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.application.TruthForFriends;
import de.dortevik.truthforfriends.controller.SoundEffects;
import de.dortevik.truthforfriends.flurry.Flurry;
import de.dortevik.truthforfriends.utils.Storage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class Settings extends AbstractSettingsActivity implements OnClickListener {
	
	/**
	 * The new-password length floor in the change dialog: "abcd1234" (8 characters) can pass,
	 * "abcd123" (7) is rejected.
	 */
	private final static int PASSWORD_MIN_LENGTH = 8;
	
	private RelativeLayout rlFacebookRequests;
	private TableRow rowPassword;
	private CheckBox chkSound;
	private CheckBox chkMusic;
	private CheckBox chkPushSound;
	private CheckBox chkPremium;
	private CheckBox chkFacebookRequests;
	private TextView tvVersion;
	/**
	 * Created once in onCreate and read by showSettings; onClick makes its own Storage objects for
	 * writing.
	 */
	private Storage storage;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The views are looked up before initEventHandler runs, because the handlers are attached
		// through these fields.
		this.rowPassword = (TableRow) this.findViewById(R.id.rowPassword);
		this.rlFacebookRequests = (RelativeLayout) this.findViewById(R.id.rlFacebookRequests);
		this.chkSound = (CheckBox) this.findViewById(R.id.chkSound);
		this.chkMusic = (CheckBox) this.findViewById(R.id.chkMusic);
		this.chkPushSound = (CheckBox) this.findViewById(R.id.chkPushSound);
		this.chkPremium = (CheckBox) this.findViewById(R.id.chkPremium);
		this.chkFacebookRequests = (CheckBox) this.findViewById(R.id.chkFacebookRequests);
		this.tvVersion = (TextView) this.findViewById(R.id.tvVersion);
		
		this.storage = new Storage(this);
		
		this.initEventHandler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
		// show version number
		this.tvVersion.setText("v" + this.getApplicationContext().getVersion());
		
		
		// Premium users see a checked, disabled box. Otherwise a tap opens the Premium screen, so
		// the listener is attached only in that case.
		if (this.getApplicationContext().isPremium()) {
			chkPremium.setChecked(true);
			chkPremium.setEnabled(false);
		} else {
			this.chkPremium.setOnClickListener(this);
		}
	}
	
	
	/**
	 * add event listener to the gui elements
	 */
	private void initEventHandler() {		
		// The password row gets its own dialog handler. Every control registered below goes
		// through this activity's onClick.
		this.initPasswordHandler();
		
		this.findViewById(R.id.btnLogout).setOnClickListener(this);
		this.findViewById(R.id.btnImprint).setOnClickListener(this);
		this.chkSound.setOnClickListener(this);
		this.chkPushSound.setOnClickListener(this);
		this.chkMusic.setOnClickListener(this);
		this.chkFacebookRequests.setOnClickListener(this);
		
		// The action-bar arrow goes through onBackPressed, so it returns to GameList the same way
		// the hardware back key does.
		this.findViewById(R.id.actionbarBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	
	
	@Override
	public void onClick(View view) {
		// The base class's onClick runs first for every click. Ids not listed in the switch then
		// do nothing more here.
		super.onClick(view);
		
		switch (view.getId()) {
			case R.id.chkSound:
				// This local shadows the storage field and stays in scope for the later cases,
				// which assign it before they use it.
				Storage storage = new Storage(this);
				storage.store("sound", this.chkSound.isChecked());				
				// The choice is both saved and applied, so it takes effect now and is read back by
				// showSettings next time.
				SoundEffects.setEnabled(this.chkSound.isChecked());				
				break;
				
			case R.id.chkMusic:
				storage = new Storage(this);
				storage.store("music", this.chkMusic.isChecked());
				SoundEffects.setMusicEnabled(this.chkMusic.isChecked());
				break;
				
			case R.id.chkPushSound:
				storage = new Storage(this);
				// Only saved here; nothing else in this class acts on the push-sound flag.
				storage.store("pushSound", ((CheckBox) view).isChecked());
				break;
				
			case R.id.chkFacebookRequests:
				// This setting lives on the server. The box already shows the new state when the
				// request is built from it.
				SaveSettingsParams params = new SaveSettingsParams(this.auth.getSessionId());
				params.setFacebookRequests(this.chkFacebookRequests.isChecked());	
				this.saveSettings(params);
				
				break;
				
			case R.id.chkPremium:
				// A tap never makes the box checked. It is reset at once, and the purchase flow
				// runs in Premium.
				this.chkPremium.setChecked(false);
				
				Intent intent = new Intent(this, Premium.class);
				intent.putExtra("interstitial", false);
				this.startActivity(intent);
				break;
				
			case R.id.btnLogout:
				// The button is disabled so a second tap cannot start another logout request while
				// the first is running.
				view.setClickable(false);
				this.logout();
				break;
				
			case R.id.btnImprint:
				intent = new Intent(this, Imprint.class);
				this.startActivity(intent);
				break;
				
		}		
	}

	@Override
	protected void showSettings() {		
		super.showSettings();
		
		// The cached user decides both which row is visible and the state of the Facebook-request
		// box.
		User user = this.getCachedUser();
		
		// Facebook-connected accounts have no password to change, and other accounts have no
		// Facebook request setting, so exactly one of the two rows shows.
		if (user.isFacebookConnected()) {
			this.rowPassword.setVisibility(View.GONE);
			this.rlFacebookRequests.setVisibility(View.VISIBLE);
		} else {
			this.rowPassword.setVisibility(View.VISIBLE);
			this.rlFacebookRequests.setVisibility(View.GONE);
		}
		
		// Set even when the row is hidden, so the box is correct if the user connects Facebook
		// later.
		this.chkFacebookRequests.setChecked(user.isFacebookRequests());
		
		// If a flag was never stored, the default is true, so a fresh install shows sound, music
		// and push sound as on.
		this.chkSound.setChecked(this.storage.receiveBoolean("sound", true));
		this.chkMusic.setChecked(this.storage.receiveBoolean("music", true));
		this.chkPushSound.setChecked(this.storage.receiveBoolean("pushSound", true));		
	}
	
	
	protected void initPasswordHandler() {
		// A tap on the password row builds a new dialog with three password fields each time, so
		// old input is never kept.
		final OnClickListener btnPasswordHandler = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				LinearLayout layout = new LinearLayout(Settings.this);
				layout.setOrientation(LinearLayout.VERTICAL);
				
				
				final EditText edtOldPassword = new EditText(Settings.this);
				edtOldPassword.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				edtOldPassword.setHint(R.string.currentPassword);
				
				layout.addView(edtOldPassword);
				
				
				final EditText edtPassword = new EditText(Settings.this);
				edtPassword.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				edtPassword.setHint(R.string.newPassword);
				
				layout.addView(edtPassword);
				
				
				final EditText edtConfirmPassword = new EditText(Settings.this);
				edtConfirmPassword.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				edtConfirmPassword.setHint(R.string.passwordConfirmation);
				
				layout.addView(edtConfirmPassword);
				
				
				new AlertDialog.Builder(Settings.this)
					.setTitle(R.string.changePassword)
					.setMessage(R.string.validPasswordHint)
					.setCancelable(true)
					.setView(layout)
					.setPositiveButton(R.string.save,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							String oldPassword = edtOldPassword.getText().toString();
							String password = edtPassword.getText().toString();
							String confirmPassword = edtConfirmPassword.getText().toString();
							
							// The old password must be non-empty, the new one at least 8
							// characters and equal to the confirmation. For example "abcd1234"
							// typed twice passes, while "abcd1234" with "abcd1235" falls to the
							// error dialog.
							if (oldPassword.length() > 0
									&& password.length() >= PASSWORD_MIN_LENGTH 
									&& password.equals(confirmPassword)) {
								
								SaveSettingsParams params = new SaveSettingsParams(auth.getSessionId());
								params.setPassword(password);
								params.setPasswordConfirmation(confirmPassword);
								params.setOldPassword(oldPassword);
								
								changePassword(params);								
							} else {
								// A failed check shows an error dialog, and the typed values are
								// dropped with the dialog.
								errorHandler.showDialog(R.string.passwordInvalid);
							}
						}
					})
					.show();
			}
		};
		
		this.rowPassword.setOnClickListener(btnPasswordHandler);
	}

	
	@Override
	public void onBackPressed() {
		// CLEAR_TOP with SINGLE_TOP reuses a GameList already in the back stack and finishes the
		// activities above it, including this one. super is never called.
		Intent intent = new Intent(this,GameList.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	
	@Override
	protected boolean isBackButtonEnabled() {
		// back handled by onBackPressed
		return false;
	}	
	
	
	/**
	 * Shows the progress indicator until the server answers. Only success is handled here; the
	 * errorHandler is given to the request for the other outcomes.
	 */
	private void changePassword(final SaveSettingsParams params) {		
		this.showIndicator();
		
		SaveSettingsRequest request = new SaveSettingsRequest(this, this.errorHandler, new RequestSuccessListener<SaveSettingsResult>(){

			@Override
			public void onSuccess(SaveSettingsResult result) {
				Settings.this.hideIndicator();
				
				TruthForFriends app = Settings.this.getApplicationContext();
				// The user returned by the server replaces the application's copy, so the
				// showSettings call below reads fresh data.
				app.setUser(result.getUser());
				
				// new password must now be used for authentication
				auth.setLoginPassword(params.getPassword());
				
				Settings.this.showSettings();
			}
		});
		
		request.execute(params);
	}
	
	protected void logout() {
		this.showIndicator();
		
		// All three listener outcomes end in doLogout, so the user is logged out locally even if
		// the server call fails or returns a message.
		LogoutRequest request = new LogoutRequest(this, new RequestListener<LogoutResult>() {
			
			@Override
			public void onServerMessage(String message) {
				Log.w("logout", "server message during logout");				
				doLogout();
			}
			
			@Override
			public void onResult(LogoutResult result) {
				doLogout();				
			}
			
			@Override
			public void onError(Exception e) {
				Log.w("logout", "exception during logout");				
				doLogout();		
			}
			
			// Clears the application's user first, then signs out of Facebook before the local
			// auth is cleared.
			private void doLogout() {
				hideIndicator();
				
				getApplicationContext().setUser(null);
				
				// Every callback of the Facebook logout goes to doLocalLogout, so a Facebook error
				// never leaves the user half logged in.
				AsyncFacebookRunner runner = new AsyncFacebookRunner(Settings.this.auth.facebook);
				
				runner.logout(Settings.this, new com.facebook.android.AsyncFacebookRunner.RequestListener() {
					
					@Override
					public void onComplete(String response, Object state) {
						doLocalLogout();
					}
					
					@Override
					public void onIOException(IOException e, Object state) {
						doLocalLogout();
					}
					
					@Override
					public void onFileNotFoundException(FileNotFoundException e,
							Object state) {
						doLocalLogout();
					}
					
					@Override
					public void onMalformedURLException(MalformedURLException e,
							Object state) {
						doLocalLogout();
					}
					
					@Override
					public void onFacebookError(FacebookError e, Object state) {
						doLocalLogout();
					}
					
					// auth is logged out before the jump to login, so the login screen starts with
					// no stored session.
					private void doLocalLogout() {
						Settings.this.auth.logout();						
						Settings.this.errorHandler.gotoLogin();
					}
				});
			}
		});
		
		// The session id is read here, before any callback can run auth.logout.
		request.execute(new LogoutParams(auth.getSessionId()));
		
	}
	
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.settings;
	}
	
	@Override
	protected void onFbConnectSuccess() {
		// After a Facebook connect, the cached user changes; rerunning showSettings swaps the
		// password row for the Facebook-request row.
		this.showSettings();
	}
	

	@Override
	protected Flurry.FbConnectLocation getFbConnectLocation() {
		// Labels Facebook connects started from this screen for Flurry.
		return Flurry.FbConnectLocation.SETTINGS;
	}
}
