package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.RequestResult;
import de.dortevik.truthforfriends.api.entities.Question;

import java.util.List;

/**
 * Holds the questions the server picked for a new game.
 */
public class FetchQuestionsResult extends RequestResult {

	/**
	 * The list is stored as given; no copy is made.
	 */
	private List<Question> questions;

	public List<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}
}
