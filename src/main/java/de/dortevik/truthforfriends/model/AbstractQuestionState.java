/*
 * Tracks progress through an ordered list of questions for one game phase, with subclasses
 * deciding through isDone what counts as done. The current question is the first one not done, and
 * the last question is the latest done one. Correctness and wrong answers are judged against the
 * max scale distance from the rules. The current and last lookups each rescan the list on every
 * call, so results follow changes to the questions' done flags.
 */
package de.dortevik.truthforfriends.model;

import de.dortevik.truthforfriends.api.entities.Answer;
import de.dortevik.truthforfriends.api.entities.Question;
import de.dortevik.truthforfriends.api.entities.Rules;

import java.util.List;

public abstract class AbstractQuestionState {

	private List<Question> questions;
	protected Rules rules;

	public AbstractQuestionState(Rules rules, List<Question> questions) {
		this.questions = questions;
		this.rules = rules;
	}

	/**
	 * Counts the run of correct questions that ends at the latest done one, walking backwards;
	 * e.g. [correct, wrong, correct, correct] with index 3 done last gives 2.
	 */
	public int getInARowCount() {
		int inARow = 0;
		
		// find latest done question
		int i;
		int latestIndex = -1;
		for(i = questions.size() - 1; i >= 0 ; i--) {
			Question question = questions.get(i);
			if(isDone(question)) {
				latestIndex = i;
				break;
			}
		}

		// With no done question, nothing is counted.
		i = latestIndex;
		// Earlier entries are checked only for correctness, not for being done; the walk stops at
		// the first incorrect one or at index 0.
		while(i>=0 && questions.get(i).isCorrect(rules.getMaxScaleDistance())) {
			inARow++;
			i--;
		}
		
		return inARow;
	}

	public int getOpenQuestionCount() {
		int openQuestionCount = 0;
		for(int i = 0; i < questions.size(); i++) {
			Question question = questions.get(i);
			if(!isDone(question)) {
				openQuestionCount++;
			}
		}
		return openQuestionCount;
	}

	public int getQuestionCount() {
		return questions.size();
	}

	/**
	 * Returns null once every question is done, so isCurrentQuestionCorrect and
	 * getCurrentWrongAnswers need an open question, e.g. checked with hasOpenQuestion.
	 */
	public Question getCurrentQuestion() {
		for(int i = 0; i < questions.size(); i++) {
			Question question = questions.get(i);
			if(!isDone(question)) {
				return question;
			}
		}
		return null;
	}

	/**
	 * Throws IllegalArgumentException instead of returning null when no question is done yet.
	 */
	public Question getLastQuestion() {
		for(int i = questions.size() - 1; i >= 0; i--) {
			Question question = questions.get(i);
			if(isDone(question)) {
				return question;
			}
		}
		throw new IllegalArgumentException("no guessed question");
	}

	public abstract boolean isDone(Question question);
	
	/**
	 * The answer is correct if the distance between guess and answer is smaller than the general rule.
	 */
	public boolean isLastQuestionCorrect() {
		Question lastQuestion = getLastQuestion();
		return lastQuestion.isCorrect(rules.getMaxScaleDistance());
	}

	/**
	 * The answer is correct if the distance between guess and answer is smaller than the general rule.
	 */
	public boolean isCurrentQuestionCorrect() {
		Question currentQuestion = getCurrentQuestion();
		return currentQuestion.isCorrect(rules.getMaxScaleDistance());
	}

	public List<Answer> getCurrentWrongAnswers() {
		Question question = getCurrentQuestion();
		return question.getWrongAnswers(rules.getMaxScaleDistance());
	}

	public List<Answer> getLastWrongAnswers() {
		Question question = getLastQuestion();
		return question.getWrongAnswers(rules.getMaxScaleDistance());
	}
	
	/**
	 * Gives false for a null question list as well as for one that is empty or fully done.
	 */
	public boolean hasOpenQuestion() {
		return questions != null && getOpenQuestionCount() > 0;
	}
	
}
