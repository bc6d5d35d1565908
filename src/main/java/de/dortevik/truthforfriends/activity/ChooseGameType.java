/*
 * Lets the user start a random, Facebook or email game through GameStarter, built from the app's
 * rules. Facebook games pick a friend in the Friends screen, whose result arrives in
 * onActivityResult. Email games read an address from a dialog first.
 */
package de.dortevik.truthforfriends.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.entities.Rules;
import de.dortevik.truthforfriends.controller.GameStarter;
import de.dortevik.truthforfriends.widgets.EditEmailText;

public class ChooseGameType extends AbstractActivity implements View.OnClickListener {

	public static final int REQUEST_FRIEND = 1;

	private GameStarter starter;
	private Rules rules;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosegametype);
		rules = getApplicationContext().getRules();
		starter = new GameStarter(this, rules);
		findViewById(R.id.btnRandom).setOnClickListener(this);
		findViewById(R.id.btnFacebook).setOnClickListener(this);
		findViewById(R.id.btnEmail).setOnClickListener(this);
		findViewById(R.id.actionbarBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbarBack:
			finish();
			break;
		case R.id.btnRandom:
			starter.startNewRandomGame();
			break;
		case R.id.btnFacebook:
			startFacebook();
			break;
		case R.id.btnEmail:
			startEmail();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on an OK result from the friend picker that carries an fbUid extra; other
		// results are ignored.
		if (requestCode == REQUEST_FRIEND && resultCode == Activity.RESULT_OK && data.hasExtra("fbUid")) {
			final String fbUid = data.getStringExtra("fbUid");
			final String name = data.getStringExtra("fbName");
			final String imageUrl = data.getStringExtra("fbImageUrl");
			// The extra can exist with a null value, which is handled as an error rather than
			// starting a game.
			if (fbUid == null) {
				errorHandler.showErrorDialogAndBackOff();
			} else {
				starter.startNewFacebookGame(name, fbUid, imageUrl);
			}
		}
	}

	/**
	 * The dialog offers no retry: an invalid address shows an error dialog, and the user must tap
	 * the email button again.
	 */
	private void startEmail() {
		final EditEmailText edtEmail = new EditEmailText(this);
		// Combines the text class with the email variation so the keyboard suits an email address.
		edtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		new AlertDialog.Builder(this).setTitle(R.string.enterEmail).setView(edtEmail).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (edtEmail.isValid()) {
					starter.startNewEmailGame(edtEmail.getText().toString());
				} else {
					errorHandler.showDialog(R.string.invalidEmail);
				}
			}
		}).setCancelable(true).show();
	}

	private void startFacebook() {
	    final Intent intent = new Intent(ChooseGameType.this, Friends.class);
	    startActivityForResult(intent, REQUEST_FRIEND);
	}

	@Override
	protected boolean isBackButtonEnabled() {
		return true;
	}
}
