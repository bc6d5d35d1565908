/*
 * Turns answered questions into form-style name/value pairs for a game submission. It appends to
 * the list given to the constructor, and each public method returns that same list, so successive
 * calls accumulate pairs in call order. Responses and guesses share the private helpers and differ
 * only in the key prefix and in where the feedback comes from.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.entities.Answer;
import de.dortevik.truthforfriends.api.entities.Feedback;
import de.dortevik.truthforfriends.api.entities.Question;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GameParamsSerializer {
	
	/**
	 * Caller-owned list that receives every pair; the serializer never clears or copies it.
	 */
	private List<BasicNameValuePair> params;
	
	public GameParamsSerializer(List<BasicNameValuePair> params) {
		this.params = params;
	}
	
	/**
	 * For question 7 answered with answer 3, this adds "responses[7][id]"="3" and possibly
	 * "responses[7][comment]". Questions without a given answer add nothing.
	 */
	public List<BasicNameValuePair> addResponses(List<Question> questions) {
		for(int i = 0; i < questions.size(); i++) {
			Question q = questions.get(i);
			Answer a = q.getGivenAnswer();
			if(a == null) {
				continue;
			}			
			addAnswer(q.getId(), a, "responses");
			// Response feedback is read from the question, not from the answer.
			addFeedback(q.getId(), q.getAnswerFeedback(), "responses");
		}
		return params;
	}

	public List<BasicNameValuePair> addGuesses(List<Question> questions) {
		for(int i = 0; i < questions.size(); i++) {
			Question q = questions.get(i);
			Answer a = q.getGuessedAnswer();
			if(a == null) {
				continue;
			}
			addAnswer(q.getId(), a, "guesses");
			// Guess feedback is read from the guessed answer itself, unlike addResponses.
			addFeedback(q.getId(), a.getGuessFeedback(),"guesses");
		}
		return params;
	}

	/**
	 * add optional feedback comment, skipped if empty
	 */
	private void addFeedback(int questionId, Feedback feedback, String prefix) {
		String comment = feedback.getComment();
		if(!"".equals(comment)) {
			params.add(new BasicNameValuePair(prefix + "[" + questionId + "][comment]", comment));
		}
	}

	private void addAnswer(int questionId, Answer answer, String prefix) {
		String answerId = String.valueOf(answer.getId());
		params.add(new BasicNameValuePair(prefix + "[" + questionId + "][id]", answerId));
	}

	/**
	 * Repeats the same key once per possible answer. Question 7 with answers 3 and 5 yields
	 * "possibleAnswerIds[7][]"="3" and "possibleAnswerIds[7][]"="5". Questions without a given
	 * answer are included too.
	 */
	public List<BasicNameValuePair> addPossibleAnswerIds(List<Question> questions) {
		for(int i = 0; i < questions.size(); i++) {
			Question q = questions.get(i);
			
			for(int j = 0; j < q.getPossibleAnswers().size(); j++) {
				Answer a = q.getPossibleAnswers().get(j);
				String answerId = String.valueOf(a.getId());
				params.add(new BasicNameValuePair("possibleAnswerIds[" + q.getId() + "][]", answerId));
			}		
		}
		return params;
	}
}
