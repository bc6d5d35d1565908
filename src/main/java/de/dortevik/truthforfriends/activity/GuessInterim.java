/*
 * Interim screen of the guessing game that shows the partner's name and image. Its Next button
 * opens GuessQuestion, and the back button is disabled.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.controller.SoundEffects;
import de.dortevik.truthforfriends.model.CurrentGameState;
import de.dortevik.truthforfriends.widgets.UserRemoteImageView;

/**
 * displays the interim screen of the guessing game.
 * Users can move on to the next question
 */
public class GuessInterim extends AbstractActivity  {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guessinterim);

		// Each click starts a new GuessQuestion. This screen is not finished and stays on the back
		// stack.
		findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(GuessInterim.this, GuessQuestion.class);
				startActivity(intent);
				
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so the partner shown follows the current game.
		final CurrentGameState gameState=CurrentGameState.get();
		User friend = gameState.getGame().getPartner();

		((TextView) findViewById(R.id.tvAnswer)).setText(R.string.howGoodDoYouKnow_eachOther);
		String name = friend.getName();
		((TextView) findViewById(R.id.tvXAnsweredThreeQuestions))
				.setText(getString(R.string.XAnsweredThreeQuestionsAboutHim,name));

		((UserRemoteImageView) findViewById(R.id.rivImage))
				.setUserAndLoadImage(friend);

	}
	@Override
	protected void resumeTune() {
		// Plays the faster tune and the interim sound before the base class resumes.
		SoundEffects.fasterTune();
		SoundEffects.interimHey();
		super.resumeTune();
	}

	@Override
	protected boolean isBackButtonEnabled() {
		return false;
	}
}
