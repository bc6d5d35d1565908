/*
 * Asks for missing profile data, in a mode chosen by the EXTRA_WHAT intent extra. OK and a
 * successful Facebook connect both run next(). In random or email mode, next() checks that the
 * cached user has the data for that game type and returns RESULT_OK. Registration always passes,
 * opens GameList and clears the activities above it. Insufficient data shows an error dialog and
 * keeps the screen open.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.flurry.Flurry;

/**
 * Asks for missing information, on the desired type of play
 * 
 * 
 */
public class IncompleteProfile extends AbstractSettingsActivity {
	public static final int WHAT_RANDOM = 1;
	public static final int WHAT_EMAIL = 2;
	public static final int WHAT_REGISTRATION = 3;
	public static final String EXTRA_WHAT = "what";
	private int whatRequest;
	private Button btnOk;
	private View llUseFbImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btnOk = (Button) findViewById(R.id.btnOk);
		llUseFbImage = findViewById(R.id.llUseFbImage);
		// Defaults to 0 when the extra is missing. next() then throws IllegalArgumentException.
		whatRequest = getIntent().getIntExtra(EXTRA_WHAT, 0);
		if (whatRequest == WHAT_REGISTRATION) {
			btnOk.setText(R.string.register);
		}

		initEventHandler();

	}

	private void initEventHandler() {
		btnOk.setOnClickListener(this);
		llUseFbImage.setOnClickListener(this);
		
	}

	@Override
	public void onClick(final View v) {
		// Calls the base class first so it can handle its own views before the two local cases.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnOk:
			next();
			break;
		case R.id.llUseFbImage:
			connectToFacebook();
			break;
		}
	}

	private void next() {
		boolean requiredDataOk=false;
		User user = getCachedUser();
		switch (whatRequest) {
		case WHAT_RANDOM:
			requiredDataOk=user.hasDataForRandomGame();
			break;

		case WHAT_EMAIL:
			requiredDataOk=user.hasDataForEmailGame();
			break;
		case WHAT_REGISTRATION:
			requiredDataOk=true;
			break;
		default:
			throw new IllegalArgumentException("invalid request type");

		}
		// On failure nothing is set or finished, so the user can complete the data and press OK
		// again.
		if (!requiredDataOk)
			errorHandler.showDialog(R.string.insufficientUserData);
		else {
			if(whatRequest==WHAT_REGISTRATION){
				Intent intent = new Intent(this, GameList.class);
				// Reuses an existing GameList on the stack and removes the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}else{
				setResult(RESULT_OK);
			}
			finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		final User user = getCachedUser();
		// Registration marks missing fields as optional. Other modes hide the rows for values the
		// user already has, leaving only what is missing.
		if (whatRequest == WHAT_REGISTRATION) {
			// all is optional, display should be changed
			if (!user.hasAge() ) {
				getTvAge().setText(R.string.optional);
			}
			if (!user.hasGender() ) {
				getTvGender().setText(R.string.optional);
			}
			if (!user.hasName()) {
				getTvName().setText(R.string.optional);
			}
		} else {
			// only display unknown values
			if (user.hasAge()) {
				
				getRowAge().setVisibility(View.GONE);
			} 
			if( user.hasGender()){
				getRowGender().setVisibility(View.GONE);
			}
			if( user.hasName()){
				getRowName().setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.incompleteprofile;
	}

	@Override
	protected boolean isBackButtonEnabled() {
		return false;
	}

	@Override
	protected void onFbConnectSuccess() {
		// After connecting, runs the same check as the OK button.
		next();

	}

	

	@Override
	protected Flurry.FbConnectLocation getFbConnectLocation() {
		Flurry.FbConnectLocation location;
		// Only registration counts as optional. Every other value, including 0, reports the
		// required location.
		switch (whatRequest) {
		case WHAT_REGISTRATION:
			location = Flurry.FbConnectLocation.USER_DATA_OPTIONAL;
			break;
		default:
			location = Flurry.FbConnectLocation.USER_DATA_REQUIRED;
		}
		return location;
	}

}
