/*
 * Builds the join payload: given responses, guesses and possible answer ids through
 * GameParamsSerializer, then session and game id.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.SessionRequestParams;
import de.dortevik.truthforfriends.api.entities.Question;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class JoinRequestParams extends SessionRequestParams {

	/**
	 * Stays 0 unless setGameId is called.
	 */
	private int gameId;
	private List<Question> respondQuestions;
	private List<Question> guessedQuestions;

	public JoinRequestParams(String sessionId) {
		super(sessionId);
	}

	/**
	 * Both question lists must be set first, because the serializer calls size() on them. Possible
	 * answer ids come from the respond questions only.
	 */
	@Override
	public BasicNameValuePair[] toBasicNameValuePairs() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		GameParamsSerializer gameParamsSerializer = new GameParamsSerializer(params);
		
		gameParamsSerializer.addResponses(respondQuestions);
		gameParamsSerializer.addGuesses(guessedQuestions);
		gameParamsSerializer.addPossibleAnswerIds(respondQuestions);

		params.add(new BasicNameValuePair("sid", getSid()));
		params.add(new BasicNameValuePair("gameId", String.valueOf(gameId)));

		// The array follows insertion order, so sid and gameId come last.
		return params.toArray(new BasicNameValuePair[params.size()]);
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}
	
	public void setRespondQuestions(List<Question> respondQuestions) {
		this.respondQuestions = respondQuestions;
	}

	public void setGuessedQuestions(List<Question> guessedQuestions) {
		this.guessedQuestions = guessedQuestions;
	}
}
