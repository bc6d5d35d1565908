package de.dortevik.truthforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.android.R;

import de.dortevik.truthforfriends.flurry.Flurry;

/**
 * The screen of a user without a session: log in with Facebook, or go on to the email login or
 * the registration. With a stored email login it logs in again at once. Back leaves the app.
 */
public class Login extends AbstractLoginActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		findViewById(R.id.btnConnectWithFacebook).setOnClickListener(this);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.btnRegister).setOnClickListener(this);

		// A lost session is renewed with the stored email login, without typing.
		if (auth.getLoginEmail() != null && auth.getLoginPassword() != null) {
			sendEmailLoginRequest();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnConnectWithFacebook:
				loginWithFacebook();
				break;

			case R.id.btnLogin:
				// Started on top of Login, so Login stays below the email login and registration
				// screens.
				startActivity(new Intent(this, EmailLogin.class));
				break;

			case R.id.btnRegister:
				startActivity(new Intent(this, Register.class));
				break;
		}
	}


	@Override
	protected Flurry.FbConnectLocation getFbConnectLocation() {
		return Flurry.FbConnectLocation.LOGIN;
	}
}
