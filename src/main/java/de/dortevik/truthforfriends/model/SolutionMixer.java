/*
 * Builds phrase variants around an answer and returns one at random, either to review the current
 * question or to guess after the last one. Each public method starts from a universal list of five
 * entries and adds a right or a wrong list, chosen by an AbstractQuestionState flag, then picks
 * one index uniformly. An entry is a String array with either one element (the bare answer) or
 * three (leading text, middle text, closing answer).
 */
package de.dortevik.truthforfriends.model;

import android.content.Context;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.entities.Answer;
import de.dortevik.truthforfriends.api.entities.Question;

import java.util.ArrayList;
import java.util.List;

public class SolutionMixer {
	
	/**
	 * Supplies the correctness flags and the wrong answers; it is read on every call, so results
	 * follow its current state.
	 */
	private AbstractQuestionState mQuestionState;
	private Context mCtx;
	/**
	 * Both texts are read from the Question once. Review entries close with mGuessedAnswer and
	 * guess entries with mGivenAnswer.
	 */
	private String mGuessedAnswer;
	private String mGivenAnswer;
	
	public SolutionMixer(AbstractQuestionState questionState, Question question, Context ctx) {
		mQuestionState = questionState;
		mCtx = ctx;
		mGuessedAnswer = question.getGuessedAnswer().getText();
		mGivenAnswer = question.getGivenAnswer().getText();
	}
	
	/**
	 * A correct current question gives a pool of 5 + 3 = 8 entries; otherwise the pool has 5 + 2 =
	 * 7.
	 */
	public String[] getReview() {
		List<String[]> reviewMix = getUniversalReviewList();
		if (mQuestionState.isCurrentQuestionCorrect()) {
			reviewMix.addAll(getRightReviewList());
		} else {
			reviewMix.addAll(getWrongReviewList());
		}
		
		// Math.random() is in [0, 1), so the index stays within 0..size-1. With 8 entries, a draw
		// of 0.99 gives 7.92, which truncates to 7, the last right-list entry.
		return reviewMix.get((int)(reviewMix.size() * Math.random()));
	}
	
	public String[] getGuess() {
		List<String[]> guessMix = getUniversalGuessList();
		// This checks the last question, not the current one. Both branches give 8 entries,
		// because the wrong guess list also has three.
		if (mQuestionState.isLastQuestionCorrect()) {
			guessMix.addAll(getRightGuessList());
		} else {
			guessMix.addAll(getWrongGuessList());
		}
		
		return guessMix.get((int)(guessMix.size() * Math.random()));
	}

	private List<String[]> getUniversalReviewList() {
		List<String[]> mix = new ArrayList<String[]>();
		mix.add(new String[] {mGuessedAnswer});
		// The middle element is either the unsureOptional text or an empty string, each with equal
		// odds, and is drawn anew every time the list is built.
		mix.add(new String[] {mCtx.getResources().getString(R.string.unsureThink1), Math.random() > 0.5 ? mCtx.getResources().getString(R.string.unsureOptional) : "", mGuessedAnswer});
		mix.add(new String[] {mCtx.getResources().getString(R.string.unsureWhat), Math.random() > 0.5 ? mCtx.getResources().getString(R.string.unsureOptional) : "", mGuessedAnswer});
		mix.add(new String[] {mCtx.getResources().getString(R.string.unsureSee), Math.random() > 0.5 ? mCtx.getResources().getString(R.string.unsureOptional) : "", mGuessedAnswer});
		mix.add(new String[] {mCtx.getResources().getString(R.string.unsureThink2), Math.random() > 0.5 ? mCtx.getResources().getString(R.string.unsureOptional) : "", mGuessedAnswer});
		return mix;
	}
	
	private List<String[]> getWrongReviewList() {
		List<String[]> mix = new ArrayList<String[]>();
		List<Answer> wrongAnswers = mQuestionState.getCurrentWrongAnswers();
		
		mix.add(new String[] {mGivenAnswer, mCtx.getResources().getString(R.string.wrongOr), mGuessedAnswer});
		// An empty wrong-answer list makes the index 0, and get then throws
		// IndexOutOfBoundsException.
		mix.add(new String[] {wrongAnswers.get((int)(Math.random() * wrongAnswers.size())).getText(), mCtx.getResources().getString(R.string.wrongNo), mGuessedAnswer});
		return mix;
	}
	
	private List<String[]> getRightReviewList() {
		List<String[]> mix = new ArrayList<String[]>();
		List<Answer> wrongAnswers = mQuestionState.getCurrentWrongAnswers();
		
		// Each entry draws its wrong answer independently, so two or three entries may repeat the
		// same answer.
		mix.add(new String[] {wrongAnswers.get((int)(Math.random() * wrongAnswers.size())).getText(), mCtx.getResources().getString(R.string.rightJoke), mGuessedAnswer});
		mix.add(new String[] {wrongAnswers.get((int)(Math.random() * wrongAnswers.size())).getText(), mCtx.getResources().getString(R.string.rightCertainly), mGuessedAnswer});
		mix.add(new String[] {wrongAnswers.get((int)(Math.random() * wrongAnswers.size())).getText(), mCtx.getResources().getString(R.string.rightOr), mGuessedAnswer});
		return mix;
	}
	
	private List<String[]> getUniversalGuessList() {
		List<String[]> mix = new ArrayList<String[]>();
		mix.add(new String[] {mGivenAnswer});
		mix.add(new String[] {mCtx.getResources().getString(R.string.unsureThink1), Math.random() > 0.5 ? mCtx.getResources().getString(R.string.unsureOptional) : "", mGivenAnswer});
		mix.add(new String[] {mCtx.getResources().getString(R.string.unsureAha), Math.random() > 0.5 ? mCtx.getResources().getString(R.string.unsureOptional) : "", mGivenAnswer});
		mix.add(new String[] {mCtx.getResources().getString(R.string.unsureSee), Math.random() > 0.5 ? mCtx.getResources().getString(R.string.unsureOptional) : "", mGivenAnswer});
		mix.add(new String[] {mCtx.getResources().getString(R.string.unsureThink2), Math.random() > 0.5 ? mCtx.getResources().getString(R.string.unsureOptional) : "", mGivenAnswer});
		return mix;
	}
	
	private List<String[]> getWrongGuessList() {
		List<String[]> mix = new ArrayList<String[]>();
		List<Answer> wrongAnswers = mQuestionState.getLastWrongAnswers();
		
		// Here the guessed answer leads and the given answer closes, which reverses their roles in
		// the review lists.
		mix.add(new String[] {mGuessedAnswer, mCtx.getResources().getString(R.string.wrongBalls), mGivenAnswer});
		mix.add(new String[] {mGuessedAnswer, mCtx.getResources().getString(R.string.wrongSorryNo), mGivenAnswer});
		mix.add(new String[] {wrongAnswers.get((int)(Math.random() * wrongAnswers.size())).getText(), mCtx.getResources().getString(R.string.wrongNo), mGivenAnswer});
		return mix;
	}
	
	private List<String[]> getRightGuessList() {
		List<String[]> mix = new ArrayList<String[]>();
		List<Answer> wrongAnswers = mQuestionState.getLastWrongAnswers();
		
		mix.add(new String[] {wrongAnswers.get((int)(Math.random() * wrongAnswers.size())).getText(), mCtx.getResources().getString(R.string.rightJoke), mGivenAnswer});
		mix.add(new String[] {wrongAnswers.get((int)(Math.random() * wrongAnswers.size())).getText(), mCtx.getResources().getString(R.string.rightCertainly), mGivenAnswer});
		mix.add(new String[] {wrongAnswers.get((int)(Math.random() * wrongAnswers.size())).getText(), mCtx.getResources().getString(R.string.rightOr), mGivenAnswer});
		return mix;
	}

}
