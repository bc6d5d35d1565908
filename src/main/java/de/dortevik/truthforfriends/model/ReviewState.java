/*
 * Review phase of the questions: a question counts as done once reviewed, which drives the
 * current, last and streak lookups in the base class.
 */
package de.dortevik.truthforfriends.model;

import de.dortevik.truthforfriends.api.entities.Question;
import de.dortevik.truthforfriends.api.entities.Rules;

import java.util.List;

public class ReviewState extends AbstractQuestionState {


	public ReviewState(Rules rules, List<Question> reviewQuestions) {
		super(rules, reviewQuestions);
	}

	
	@Override
	public boolean isDone(Question question) {
		return question.isReviewed();
	}
	
}
