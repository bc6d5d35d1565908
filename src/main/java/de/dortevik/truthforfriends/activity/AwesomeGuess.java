/*
 * Decides where the user goes after a guess result. It returns to the next guess question, or
 * moves on to answering when respond questions remain open. Once both are done, it submits the
 * guesses to the server and opens the game list.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Intent;

import de.dortevik.truthforfriends.api.RequestSuccessListener;
import de.dortevik.truthforfriends.api.game.AnswerParams;
import de.dortevik.truthforfriends.api.game.AnswerRequest;
import de.dortevik.truthforfriends.api.game.AnswerResult;
import de.dortevik.truthforfriends.model.AbstractQuestionState;

public class AwesomeGuess extends AbstractAwesomeActivity {

	@Override
	protected void next() {
		if (getQuestionState().hasOpenQuestion()) {
			final Intent intent = new Intent(this, GuessQuestion.class);
			// CLEAR_TOP reuses an existing GuessQuestion in the task by clearing the screens above
			// it, rather than stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (getGameState().getRespondState().hasOpenQuestion()) {
			final Intent intent = new Intent(this, AnswerInterim.class);
			startActivity(intent);
		} else {
			submitGame();
		}
	}

	/**
	 * Sends the game id and the guessed questions, then clears back to the game list once the
	 * server accepts them.
	 */
	protected void submitGame() {
		showIndicator();
		final AnswerRequest request = new AnswerRequest(this, errorHandler, new RequestSuccessListener<AnswerResult>() {
			@Override
			public void onSuccess(AnswerResult result) {
				hideIndicator();
				final Intent intent = new Intent(AwesomeGuess.this, GameList.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		final AnswerParams param = new AnswerParams(auth.getSessionId());
		param.setGameId(getGameState().getGame().getId());
		param.setGuessedQuestions(getGameState().getGame().getGuessQuestions());
		request.execute(param);
	}

	@Override
	protected AbstractQuestionState getQuestionState() {
		return getGameState().getGuessState();
	}
}
