/*
 * Returns to the next review question while any stay open, otherwise moves on to the guess phase,
 * and clears the screens above the target each time.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Intent;

import de.dortevik.truthforfriends.model.AbstractQuestionState;

public class AwesomeReview extends AbstractAwesomeActivity {

	@Override
	protected void next() {
		final Intent intent;
		if (getQuestionState().hasOpenQuestion()) {
			intent = new Intent(this, ReviewQuestion.class);
		} else {
			intent = new Intent(this, GuessInterim.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected AbstractQuestionState getQuestionState() {
		return getGameState().getReviewState();
	}
}
