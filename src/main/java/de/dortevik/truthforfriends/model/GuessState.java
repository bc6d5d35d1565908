/*
 * Guess phase of the questions: a question counts as done once guessed, which drives the current,
 * last and streak lookups in the base class.
 */
package de.dortevik.truthforfriends.model;

import de.dortevik.truthforfriends.api.entities.Question;
import de.dortevik.truthforfriends.api.entities.Rules;

import java.util.List;

public class GuessState extends AbstractQuestionState {

	public GuessState(Rules rules, List<Question> guessQuestions) {
		super(rules, guessQuestions);
	}
	
	@Override
	public boolean isDone(Question question) {
		return question.isGuessed();
	}
	
}
