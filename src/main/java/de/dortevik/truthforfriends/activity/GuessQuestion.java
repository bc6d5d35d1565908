/*
 * Shows the guess state's current question with one button per possible answer. Clicking a button
 * records the guess on that question and opens GuessComment for the result. When GuessComment
 * returns, AwesomeGuess is started whatever its result code. If there is no current question, only
 * the indicator is shown.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.entities.Answer;
import de.dortevik.truthforfriends.api.entities.Question;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.controller.SoundEffects;
import de.dortevik.truthforfriends.model.CurrentGameState;
import de.dortevik.truthforfriends.model.GuessState;
import de.dortevik.truthforfriends.view.ViewAppearAnimator;
import de.dortevik.truthforfriends.widgets.UserRemoteImageView;

import java.util.List;

/**
 * display the next question.
 * Users can choose an answer.
 * 
 */
public class GuessQuestion extends AbstractActivity {
	private CurrentGameState gameState;
	private GuessState guessState;
	private TextView tvQuestion;
	private TextView tvSubQuestion;
	private TextView tvHeadline;
	private UserRemoteImageView rivImage;
	private LinearLayout llAnswers;
	private View backgroundContainer;
	private View premiumBadge;

	/**
	 * The only request code handled in onActivityResult.
	 */
	private static final int REQUEST_COMMENT = 100;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guessquestion);
		gameState = CurrentGameState.get();
		guessState = gameState.getGuessState();

		tvQuestion = (TextView) findViewById(R.id.tvQuestion);
		tvSubQuestion = (TextView) findViewById(R.id.tvSubQuestion);
		tvHeadline = (TextView) findViewById(R.id.tvHeadline);
		rivImage = (UserRemoteImageView) findViewById(R.id.rivImage);
		llAnswers = (LinearLayout) findViewById(R.id.llAnswers);
		backgroundContainer = findViewById(R.id.rlContainer);
		premiumBadge = findViewById(R.id.ivPremiumBadge);
	}

	@Override
	protected void onResume() {
		// display the current question, sub question, partner name, image and answer buttons
		super.onResume();
		// Null when no question is pending, which leads to showIndicator instead of building
		// buttons.
		final Question question = guessState.getCurrentQuestion();
		if (question != null) {
			
			initPremiumLayout(question);
			tvQuestion.setText(question.getText());
			User friend = gameState.getGame().getPartner();
			tvSubQuestion.setText(getString(R.string.howHasXAnswered, friend.getName()));

			tvHeadline.setText(getString(R.string.XHasBeenAsked,friend.getName()));
				rivImage.setUserAndLoadImage(friend);

			final View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag holds the answer id set when the button was built, and the cast
					// unboxes it.
					final int guessedAnswerId = (Integer) v.getTag();
					// Read again at click time, so the guess goes to whatever question is current
					// then.
					final  Question question = guessState.getCurrentQuestion();
					question.guess(guessedAnswerId);

					Intent intent = new Intent(GuessQuestion.this,
							GuessComment.class);
					startActivityForResult(intent, REQUEST_COMMENT);

				}

			};

			// Clears the buttons from an earlier resume so they are not duplicated.
			llAnswers.removeAllViews();

			LayoutInflater inflater = LayoutInflater.from(this);

			final List<Answer> possibleAnswers=question.getPossibleAnswers();
			for (int i = 0; i < possibleAnswers.size(); i++) {
				
				final Answer answer=possibleAnswers.get(i);
				Button btnAnswer = (Button) inflater.inflate(
						R.layout.guessquestion_button, null);
				btnAnswer.setTag(answer.getId());
				btnAnswer.setText(answer.getText());
				btnAnswer.setOnClickListener(onClickListener);
				// Each button starts invisible. ViewAppearAnimator is run on llAnswers once all
				// buttons are added.
				btnAnswer.setVisibility(View.INVISIBLE);
				llAnswers.addView(btnAnswer);

			}
			new ViewAppearAnimator(this, llAnswers).execute();
		} else {
			showIndicator();

		}
		
		
	}

	@Override
	protected void resumeTune() {
		SoundEffects.fasterTune();
		super.resumeTune();
	}

	private void initPremiumLayout(Question question) {
		if (question.isPremium()) {
			Resources resources = getResources();
			backgroundContainer.setBackgroundColor(resources
					.getColor(R.color.lightYellow));
			
		} else {
			premiumBadge.setVisibility(View.GONE);
		}

	}

	@Override
	protected boolean isBackButtonEnabled() {
		return false;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		// Reacts to any result code, including a cancelled GuessComment.
		case REQUEST_COMMENT:
			Intent intent = new Intent(GuessQuestion.this,
					AwesomeGuess.class);
			startActivity(intent);
			break;
		}
		
	}
}
