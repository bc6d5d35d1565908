/*
 * Shows the outcome of the player's last guess. The partner's real answer is typed into the answer
 * bubble, and then the screen reveals whether the guess was right, along with the question owner's
 * comment. onCreate caches the views and flips the question/answer switcher to its second child.
 * The first onResume builds a chain of typewriter animators in which each animator's finish
 * listener starts the next one, and the last one performs the right or wrong reveal. The animator
 * list is shared with onAfterFinishNext, which cancels the whole chain. Feedback typed here is
 * stored on the guessed answer of the game state's last question.
 */
package de.dortevik.truthforfriends.activity;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.entities.Feedback;
import de.dortevik.truthforfriends.api.entities.Question;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.controller.SoundEffects;
import de.dortevik.truthforfriends.model.CurrentGameState;
import de.dortevik.truthforfriends.model.GuessState;
import de.dortevik.truthforfriends.model.SolutionMixer;
import de.dortevik.truthforfriends.view.TypeWriterTextViewAnimator;
import de.dortevik.truthforfriends.widgets.UserRemoteImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * display the comment the question owner gave for his answer.
 * 
 */
public class GuessComment extends AbstractCommentActivity {
	/**duration for the typewriter animation in milliseconds*/
	private static final int TYPEWRITER_DURATION_MS = 1000;

	/**
	 * Passed, together with the duration, to every typewriter animator in the chain.
	 */
	private static final int TYPEWRITER_OFFSET_MS = 300;
	/**
	 * Becomes true only once a non-empty chain has been started. A later onResume then refreshes
	 * texts and images but never rebuilds or restarts the animation.
	 */
	private boolean isAnimationStarted = false;
	private TextView tvGivenComment;
	private Question question;
	private ViewSwitcher viewSwitcherBirds;
	private ViewSwitcher viewSwitcherQuestionAndAnswer;
	private View backgroundContainer;
	private View premiumBadge;
	private ImageView ivCloudLeft;
	private ImageView ivCloudRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GuessState guessState = getGameState().getGuessState();
		// Fixed at creation. getCurrentQuestion and all display code read this field, not the live
		// game state.
		question = guessState.getLastQuestion();

		viewSwitcherBirds = (ViewSwitcher) findViewById(R.id.switchCorrectWrong);
		// Stays hidden until the last animator's finish listener makes it visible.
		viewSwitcherBirds.setVisibility(View.INVISIBLE);

		viewSwitcherQuestionAndAnswer = (ViewSwitcher) findViewById(R.id.viewSwitcher1);
		// On a correct guess the final listener calls showPrevious to come back to the first
		// child, which holds tvRightGivenComment and tvRightGivenAnswer.
		viewSwitcherQuestionAndAnswer.showNext();
		// The bubble is white while typing. It turns red only in the wrong-guess branch of the
		// reveal.
		viewSwitcherQuestionAndAnswer.findViewById(R.id.rlGuessedAnswer)
				.setBackgroundResource(R.drawable.answer_bubble_white);

		tvGivenComment = (TextView) findViewById(R.id.tvGivenComment);
		backgroundContainer = findViewById(R.id.rlContainer);
		premiumBadge= findViewById(R.id.ivPremiumBadge);
		ivCloudLeft=(ImageView) findViewById(R.id.ivCloudLeft);
		ivCloudRight=(ImageView) findViewById(R.id.ivCloudRight);
	}

	@Override
	protected void onResume() {
		// presents the correct questions and answers and images
		super.onResume();
		// Uses views looked up in onCreate, so it must run after onCreate.
		initPremiumLayout(question);
		final CurrentGameState gameState = getGameState();
		User friend = gameState.getGame().getPartner();
		String name = friend.getName();

		((TextView) findViewById(R.id.tvQuestionHeadline)).setText(getString(
				R.string.XHasBeenAsked, name));
		((TextView) findViewById(R.id.tvQuestion)).setText(question.getText());
		final TextView tvGivenAnswer = (TextView) findViewById(R.id.tvGivenAnswer);

		tvGivenAnswer.setText(question.getGivenAnswer().getText());

		final Button btnNext = (Button) findViewById(R.id.btnNext);

		if (!isAnimationStarted) {
			// type the solution texts one after another into the answer field
			String[] solutions = new SolutionMixer(gameState.getGuessState(),question,this).getGuess();
			// A new list is made each time the chain is built. It is kept in a field so
			// onAfterFinishNext can cancel it.
			animators=new ArrayList<TypeWriterTextViewAnimator>();
	
			// Hidden for the whole animation. Only the wrong-guess reveal shows it again.
			final View edtComment = findViewById(R.id.edtComment);
			edtComment.setVisibility(View.INVISIBLE);
			for (String solution : solutions) {
				// Empty solutions get no animator, so they neither type nor break the chain; if
				// all are empty nothing animates and isAnimationStarted stays false.
				if(solution.length()>0){
					final TypeWriterTextViewAnimator animator=new TypeWriterTextViewAnimator(tvGivenAnswer, solution, TYPEWRITER_OFFSET_MS, TYPEWRITER_DURATION_MS);
					// Only the first non-empty solution gets a start listener, which hides and
					// disables Next and hides the comment. With solutions ["a", "", "b"], "a" gets
					// this listener, "" is skipped, and "b" is hooked to the finish of "a".
					if(animators.size()==0){
						animator.setOnStartProgressListener(new Runnable() {
							
							@Override
							public void run() {
								btnNext.setVisibility(View.GONE);
								tvGivenComment.setVisibility(View.GONE);
								btnNext.setEnabled(false);
								SoundEffects.replayConga();
							}
						});
					}else{
						// Links this animator to the previous one, so it is executed only when the
						// previous one finishes. The status check avoids calling execute on a task
						// that is already running.
						animators.get(animators.size()-1).setOnFinishProgressListener(new Runnable() {
							
							@Override
							public void run() {
								if(animator.getStatus()!=AsyncTask.Status.RUNNING){
									animator.execute();
								}
								
							}
						});
					}
						
					
					animators.add(animator);

				}
			}
			
			if(animators.size()>0){
				// The last animator has no finish listener yet, because listeners are set on an
				// animator only when a successor is added. This one performs the reveal.
				animators.get(animators.size()-1).setOnFinishProgressListener(new Runnable() {
					
					@Override
					public void run() {
					

						RelativeLayout rlGuessedAnswer = (RelativeLayout) viewSwitcherQuestionAndAnswer
								.findViewById(R.id.rlGuessedAnswer);
						// Correct: fill the right-answer views and flip back to the first child.
						// Wrong: red bubble, comment field shown, and the birds switcher advanced.
						if (gameState.getGuessState().isLastQuestionCorrect()) {
							((TextView) viewSwitcherQuestionAndAnswer
									.findViewById(R.id.tvRightGivenComment))
									.setText(question.getAnswerFeedback().getCommentWithQuotes());
							((TextView) viewSwitcherQuestionAndAnswer
									.findViewById(R.id.tvRightGivenAnswer))
									.setText(question.getGivenAnswer().getText());
							viewSwitcherQuestionAndAnswer.showPrevious();
							SoundEffects.right();

						} else {
							rlGuessedAnswer
									.setBackgroundResource(R.drawable.answer_bubble_red);
							edtComment.setVisibility(View.VISIBLE); // edtComment is only shown for a wrong guess
							viewSwitcherBirds.showNext();
							SoundEffects.wrong();
						}
						// Both outcomes restore the views that the start listener hid or disabled.
						viewSwitcherBirds.setVisibility(View.VISIBLE);
						btnNext.setVisibility(View.VISIBLE);
						btnNext.setEnabled(true);
						tvGivenComment.setVisibility(View.VISIBLE);

					}
				});
				// Only the head of the chain is executed directly. Every later animator is started
				// by its predecessor's finish listener.
				animators.get(0).execute();
				isAnimationStarted = true;
			}			

		} 
		((TextView) findViewById(R.id.tvGuessedAnswer)).setText(question
				.getGuessedAnswer().getText());
		
		// Set on every resume, while its visibility is controlled by the animation listeners.
		tvGivenComment.setText(question.getAnswerFeedback().getCommentWithQuotes());

		((UserRemoteImageView) findViewById(R.id.rivMyImage))
				.setUserAndLoadImage(getCachedUser());
		((UserRemoteImageView) findViewById(R.id.rivHisImage))
				.setUserAndLoadImage(friend);
		
	}

	@Override
	protected void resumeTune() {
		// Switches to the faster tune before the base class resumes playback.
		SoundEffects.fasterTune();
		super.resumeTune();
	}

	/**
	 * Premium questions get a yellow background and premium cloud images and keep the badge. Other
	 * questions only lose the badge.
	 */
	private void initPremiumLayout(Question question) {
		if (question.isPremium()) {
			Resources resources = getResources();
			backgroundContainer.setBackgroundColor(resources
					.getColor(R.color.lightYellow));
			ivCloudLeft.setImageDrawable(resources.getDrawable(R.drawable.bd_clod_bottom_left_premium));
			ivCloudRight.setImageDrawable(resources.getDrawable(R.drawable.bd_clod_bottom_right_premium));			
		} else {
			premiumBadge.setVisibility(View.GONE);
		}

	}

	@Override
	protected void saveFeedback(final Feedback feedback) {
		CurrentGameState gameState = getGameState();
		// Reads the question from the game state again instead of the cached field, and attaches
		// the feedback to its guessed answer.
		gameState.getGuessState().getLastQuestion().getGuessedAnswer()
				.setGuessFeedback(feedback);
	}

	/**
	 * Null until the first onResume builds a chain, which is why onAfterFinishNext checks it.
	 */
	private List<TypeWriterTextViewAnimator> animators=null;
	@Override
	protected void onAfterFinishNext() {
		if(animators!=null){		
			for(TypeWriterTextViewAnimator animator:animators){
				// Cancels with interruption. Animators that were never started are also cancelled,
				// so they cannot be executed later.
				animator.cancel(true);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.guesscomment;
	}

	@Override
	protected boolean isCorrectGuess() {
		// Asks the guess state rather than the cached question.
		return getGameState().getGuessState().isLastQuestionCorrect();
	}

	@Override
	protected Question getCurrentQuestion() {
		return question;
	}
}
