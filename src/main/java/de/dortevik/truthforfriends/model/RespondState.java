/*
 * Respond phase of the questions: a question counts as done once answered, which drives the
 * current, last and streak lookups in the base class.
 */
package de.dortevik.truthforfriends.model;

import de.dortevik.truthforfriends.api.entities.Question;
import de.dortevik.truthforfriends.api.entities.Rules;

import java.util.List;

public class RespondState extends AbstractQuestionState {

	
	public RespondState(Rules rules, List<Question> respondQuestions) {
		super(rules, respondQuestions);
	}

	
	@Override
	public boolean isDone(Question question) {
		return question.isAnswered();
	}
	

}
