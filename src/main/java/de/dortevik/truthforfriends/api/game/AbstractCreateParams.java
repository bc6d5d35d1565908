/*
 * Shared base for the create-game parameter classes. It holds the questions to send and turns them
 * into pairs, which each subclass adds before its own fields.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.SessionRequestParams;
import de.dortevik.truthforfriends.api.entities.Question;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public abstract class AbstractCreateParams extends SessionRequestParams {

	/**
	 * Starts empty, so addQuestionsToParams still works if setQuestions is never called.
	 */
	protected List<Question> questions = new ArrayList<Question>();

	public AbstractCreateParams(String sessionId) {
		super(sessionId);
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}

	/**
	 * Appends to the given list in place and returns that same list: response pairs first, then
	 * possible-answer-id pairs, both from GameParamsSerializer.
	 */
	public List<BasicNameValuePair> addQuestionsToParams(List<BasicNameValuePair> params) {
		GameParamsSerializer serializer = new GameParamsSerializer(params);
		serializer.addResponses(this.questions);
		serializer.addPossibleAnswerIds(this.questions);
		return params;
	}
}
