package de.dortevik.truthforfriends.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.entities.Game;
import de.dortevik.truthforfriends.api.entities.Rules;
import de.dortevik.truthforfriends.controller.SoundEffects;
import de.dortevik.truthforfriends.model.AbstractQuestionState;
import de.dortevik.truthforfriends.model.CurrentGameState;

/**
 * The friend-o-meter after each guessed or reviewed question: the game's matching score moves by
 * the rules' points for a right or wrong last question, the arrow points at the new score and
 * the LED digits show it in percent. Next goes on with next().
 */
public abstract class AbstractAwesomeActivity extends AbstractActivity {

	/**
	 * The matching score runs from 0 to 10000 (hundredths of a percent).
	 */
	private static final int MAX_MATCHING_SCORE = 10000;

	/**
	 * The arrow turns from -90 degrees (worst friends) to +90 degrees (best friends).
	 */
	private static final float ARROW_MAX_ANGLE = 90f;

	/**
	 * Indexed by digit value, so the order must stay 0 to 9.
	 */
	private static final int[] LED_DIGITS = {
		R.drawable.led_0, R.drawable.led_1, R.drawable.led_2, R.drawable.led_3, R.drawable.led_4,
		R.drawable.led_5, R.drawable.led_6, R.drawable.led_7, R.drawable.led_8, R.drawable.led_9
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.awesome);

		findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});

		CurrentGameState gameState = getGameState();
		if (gameState == null) {
			// Nothing is counted or drawn; the lost-game-state path leaves the screen.
			return;
		}

		Game game = gameState.getGame();
		int oldScore = game.getMatchingScore();
		// A screen restored from saved state has counted its question already.
		if (savedInstanceState == null) {
			// The change is looked up at the old score, so the table entry for where the player
			// stood applies.
			game.setMatchingScore(oldScore + getScoreChange(oldScore));
		}
		showMeter(game, oldScore);
	}


	/**
	 * The rules' points at the current score: added for a right last question, taken off for a
	 * wrong one. Without rules the score stays.
	 */
	private int getScoreChange(int score) {
		Rules rules = getApplicationContext().getRules();
		if (rules == null) {
			return 0;
		}
		boolean correct = getQuestionState().isLastQuestionCorrect();
		// Math.abs makes the sign of the table entry irrelevant; only correct decides up or down.
		int points = Math.abs(rules.getCurrentMatchingScoreTableEntry(score, correct));
		return correct ? points : -points;
	}


	private void showMeter(Game game, int oldScore) {
		int score = game.getMatchingScore();

		// Float arithmetic: 5000 gives 0 degrees (upright), 2500 gives -45, 10000 gives +90.
		float angle = -ARROW_MAX_ANGLE + 2 * ARROW_MAX_ANGLE * score / MAX_MATCHING_SCORE;
		findViewById(R.id.ivBarometerArrow).setRotation(angle);

		ImageView ivLedUp = (ImageView) findViewById(R.id.ivLedUp);
		// Compared with the score before this question; no change turns the LED off and plays no
		// sound.
		if (score > oldScore) {
			ivLedUp.setImageResource(R.drawable.led_up);
			SoundEffects.meterup();
		} else if (score < oldScore) {
			ivLedUp.setImageResource(R.drawable.led_down);
			SoundEffects.meterdown();
		} else {
			ivLedUp.setImageResource(R.drawable.led_off);
		}

		// Two digits, the comma and one decimal: 8750 shows 87,5; 100% shows as 99,9. A leading
		// zero stays dark.
		int tenths = Math.min(score, MAX_MATCHING_SCORE - 1) / 10;
		// From 0 up, tenths is at most 999, so each digit index stays 0 to 9. For 8750: tenths
		// 875, digits 8, 7, 5.
		int tens = tenths / 100;
		((ImageView) findViewById(R.id.ivLed1)).setImageResource(tens == 0 ? R.drawable.led_off : LED_DIGITS[tens]);
		((ImageView) findViewById(R.id.ivLed2)).setImageResource(LED_DIGITS[tenths / 10 % 10]);
		((ImageView) findViewById(R.id.ivLed3)).setImageResource(LED_DIGITS[tenths % 10]);
		// The LEDs are images, so screen readers get the score as text here.
		findViewById(R.id.llPercent).setContentDescription(game.getMatchingScoreString());
	}


	/**
	 * Back is off: the round goes on only through Next.
	 */
	@Override
	protected boolean isBackButtonEnabled() {
		return false;
	}


	/**
	 * Where Next leads.
	 */
	protected abstract void next();

	/**
	 * The state whose last question moved the meter.
	 */
	protected abstract AbstractQuestionState getQuestionState();
}
