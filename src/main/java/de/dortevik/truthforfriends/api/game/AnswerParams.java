/*
 * Builds the pairs for submitting answers in one game. Question pairs come first: own responses,
 * then guesses, each part only if its list was set. After them come "sid" and "gameId".
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.SessionRequestParams;
import de.dortevik.truthforfriends.api.entities.Question;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AnswerParams extends SessionRequestParams {

	/**
	 * Null until setAnsweredQuestions is called; null means no response pairs are added.
	 */
	private List<Question> answeredQuestions;
	/**
	 * Null until setGuessedQuestions is called; null means no guess pairs are added.
	 */
	private List<Question> guessedQuestions;
	/**
	 * Stays 0 if setGameId is never called, and 0 is then sent as "gameId".
	 */
	private int gameId;

	public AnswerParams(String sessionId) {
		super(sessionId);
	}

	public void setAnsweredQuestions(List<Question> questions) {
		this.answeredQuestions = questions;
	}

	public void setGuessedQuestions(List<Question> guessQuestions) {
		this.guessedQuestions = guessQuestions;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		GameParamsSerializer serializer = new GameParamsSerializer(params);
		// The null checks let a caller send only answers, only guesses or neither. An empty list
		// adds whatever the serializer yields for no questions.
		if (answeredQuestions != null) {
			serializer.addResponses(answeredQuestions);
		}
		if (guessedQuestions != null) {
			serializer.addGuesses(guessedQuestions);
		}

		params.add(new BasicNameValuePair("sid", getSid()));
		params.add(new BasicNameValuePair("gameId", String.valueOf(gameId)));

		// The list is copied into an array sized to its final count.
		return params.toArray(new BasicNameValuePair[params.size()]);
	}

}
