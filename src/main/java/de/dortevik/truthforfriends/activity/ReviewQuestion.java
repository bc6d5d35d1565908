/*
 * Reveals one question of the review. It shows the question, the cached user's given answer and
 * the partner's guessed answer, then plays a chain of typewriter animations over the
 * guessed-answer text before revealing whether the guess was right. The current question comes
 * from the ReviewState of CurrentGameState, fetched in onCreate. onResume builds the animator
 * chain once, guarded by isAnimationStarted: each animator's finish listener starts the next, and
 * the last one's listener switches the layouts and restores the hidden views. Next cancels the
 * chain, marks the question reviewed and opens AwesomeReview.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Intent;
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

import de.dortevik.truthforfriends.api.entities.Question;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.controller.SoundEffects;
import de.dortevik.truthforfriends.model.CurrentGameState;
import de.dortevik.truthforfriends.model.ReviewState;
import de.dortevik.truthforfriends.model.SolutionMixer;
import de.dortevik.truthforfriends.view.TypeWriterTextViewAnimator;
import de.dortevik.truthforfriends.widgets.UserRemoteImageView;

import java.util.ArrayList;
import java.util.List;

public class ReviewQuestion extends AbstractActivity {

    private ImageView ivCloudLeft;
    private ImageView ivCloudRight;
    private TextView tvXHasBeenAsked;
    private TextView tvQuestion;
    private TextView tvGivenAnswer;
    private TextView tvMyComment;
    private View backgroundContainer;
    private UserRemoteImageView rivMyImage;
    private ViewSwitcher switchAnswers;
    private RelativeLayout rlGuessedAnswer;
    private View premiumBadge;
    private TextView tvGuessedAnswer;
    private TextView tvHisComment;
    private UserRemoteImageView rivHisImage;
    private ViewSwitcher viewSwitcher;
    private ReviewState reviewState;
    private CurrentGameState gameState;
    /**
     * Null until onResume builds the chain; the Next handler checks for null, so a tap before then
     * cancels nothing.
     */
    private List<TypeWriterTextViewAnimator> animators = null;
    /**
     * Passed as the offset and duration, in milliseconds, to every TypeWriterTextViewAnimator.
     */
    private static final int TYPEWRITER_OFFSET_MS = 300;
    private static final int TYPEWRITER_DURATION_MS = 1000;


    /**
     * Set only once a chain has actually been started, so returning to this screen does not replay
     * the animation.
     */
    private boolean isAnimationStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reviewquestion);

        tvQuestion = (TextView) findViewById(R.id.tvQuestion);
        tvGivenAnswer = (TextView) findViewById(R.id.tvGivenAnswer);
        tvMyComment = (TextView) findViewById(R.id.tvMyComment);
        rivMyImage = (UserRemoteImageView) findViewById(R.id.rivMyImage);

        tvXHasBeenAsked = (TextView) findViewById(R.id.tvQuestionHeadline);
        tvGuessedAnswer = (TextView) findViewById(R.id.tvGuessedAnswer);
        tvHisComment = (TextView) findViewById(R.id.tvHisComment);
        rivHisImage = (UserRemoteImageView) findViewById(R.id.rivHisImage);
        backgroundContainer = findViewById(R.id.rlContainer);
        ivCloudLeft = (ImageView) findViewById(R.id.ivCloudLeft);
        ivCloudRight = (ImageView) findViewById(R.id.ivCloudRight);
        premiumBadge = findViewById(R.id.ivPremiumBadge);


        gameState = CurrentGameState.get();
        if (gameState == null) {
            errorHandler.handleLostGameState();
        } else {
            reviewState = gameState.getReviewState();

            findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel running animations before leaving.
                    if (animators != null) {
                        for (TypeWriterTextViewAnimator animator : animators) {
                            animator.cancel(true);
                        }
                    }

                    // The question is marked reviewed before moving on; this activity is not
                    // finished, so it stays beneath AwesomeReview.
                    reviewState.getCurrentQuestion().review();
                    Intent intent = new Intent(ReviewQuestion.this, AwesomeReview.class);
                    startActivity(intent);
                }
            });

            switchAnswers = (ViewSwitcher) findViewById(R.id.switchAnswers);

            viewSwitcher = (ViewSwitcher) findViewById(R.id.switchCorrectWrong);
            rlGuessedAnswer = (RelativeLayout) findViewById(R.id.rlGuessedAnswer);
            // Hidden until the last animator finishes, so the right/wrong indicator is not visible
            // before the reveal.
            viewSwitcher.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        final Question question = reviewState.getCurrentQuestion();

        // The texts are set on every resume, so they are current even when the animation is not
        // replayed.
        tvXHasBeenAsked.setText(getString(R.string.XHasBeenAsked, getCachedUser().getName()));
        tvQuestion.setText(question.getText());
        tvGivenAnswer.setText(question.getGivenAnswer().getText());
        tvGuessedAnswer.setText(question.getGuessedAnswer().getText());
        initializePremiumLayout(question);

        /////////// Animation
        final Button btnNext = (Button) findViewById(R.id.btnNext);
        if(!isAnimationStarted){
            SolutionMixer solutionMixer = new SolutionMixer(reviewState, question, this);
            // Each string of the mixer's review becomes one animator writing into tvGuessedAnswer;
            // empty strings are skipped, so the chain length equals the number of non-empty
            // strings.
            String[] texts = solutionMixer.getReview();

            animators = new ArrayList<TypeWriterTextViewAnimator>();
            for (String review : texts) {
                if (review.length() > 0) {
                    final TypeWriterTextViewAnimator animator =
                            new TypeWriterTextViewAnimator(tvGuessedAnswer, review,
                                    TYPEWRITER_OFFSET_MS, TYPEWRITER_DURATION_MS);

                    // Wait until previous animator finished.
                    if (animators.size() == 0) {
                        // Only the first animator gets a start listener. It disables and hides
                        // Next and both comments so nothing can be tapped or read before the
                        // reveal, and it plays the conga sound.
                        animator.setOnStartProgressListener(new Runnable() {
                            @Override
                            public void run() {
                                btnNext.setEnabled(false);
                                btnNext.setVisibility(View.GONE);
                                tvHisComment.setVisibility(View.GONE);
                                tvMyComment.setVisibility(View.GONE);
                                SoundEffects.replayConga();
                            }
                        });

                    } else {
                        // Later animators are not started here; the previous animator's finish
                        // listener starts this one. For example, three texts play one after
                        // another on the same view.
                        TypeWriterTextViewAnimator previousAnimator = animators.get(animators.size() - 1);
                        previousAnimator.setOnFinishProgressListener(new Runnable() {
                            @Override
                            public void run() {
                                // AsyncTask refuses to execute a task more than once, so an
                                // animator that is already running is not executed again.
                                if(animator.getStatus() != AsyncTask.Status.RUNNING){
                                    animator.execute();
                                }
                            }
                        });
                    }

                    animators.add(animator);
                }
            }

            // With no non-empty texts nothing runs and isAnimationStarted stays false, so the reveal
            // is never shown and the next button keeps its layout state.
            if (animators.size() > 0) {
                TypeWriterTextViewAnimator lastAnimator = animators.get(animators.size() - 1);
                // The last animator never received a chaining listener in the loop, so this reveal
                // listener is its only finish action.
                lastAnimator.setOnFinishProgressListener(new Runnable() {
                    @Override
                    public void run() {

                        // A correct guess flips switchAnswers to its second layout and fills in
                        // both comments and the given answer. A wrong guess turns the guessed
                        // bubble red and flips viewSwitcher instead. Each case plays its own
                        // sound.
                        if (reviewState.isCurrentQuestionCorrect()) {
                            switchAnswers.showNext();
                            String guessFeedback = question.getGuessedAnswer().getGuessFeedback().getCommentWithQuotes();
                            ((TextView) switchAnswers.findViewById(R.id.tvRightHisComment))
                                    .setText(guessFeedback);
                            String answerFeedback = question.getAnswerFeedback().getCommentWithQuotes();
                            ((TextView) switchAnswers.findViewById(R.id.tvRightMyComment))
                                    .setText(answerFeedback);
                            ((TextView) switchAnswers.findViewById(R.id.tvRightGivenAnswer))
                                    .setText(question.getGivenAnswer().getText());

                            SoundEffects.right();
                        } else {
                            rlGuessedAnswer.setBackgroundResource(R.drawable.answer_bubble_red);
                            viewSwitcher.showNext();

                            SoundEffects.wrong();
                        }

                        // Runs in both cases: it undoes the hiding done by the first animator's
                        // start listener and shows viewSwitcher, which has been invisible since
                        // onCreate.
                        viewSwitcher.setVisibility(View.VISIBLE);
                        btnNext.setEnabled(true);
                        btnNext.setVisibility(View.VISIBLE);
                        tvHisComment.setVisibility(View.VISIBLE);
                        tvMyComment.setVisibility((View.VISIBLE));
                    }
                });

                // Only the head of the chain is started directly; the rest follow through the
                // finish listeners.
                animators.get(0).execute();

                isAnimationStarted = true;
            }
        }

        // Comment texts and images are refreshed on every resume, whether or not the animation ran
        // this time.
        tvHisComment.setText(question.getGuessedAnswer().getGuessFeedback().getCommentWithQuotes());
        User partner = gameState.getGame().getPartner();
        rivHisImage.setUserAndLoadImage(partner);

        tvMyComment.setText(question.getAnswerFeedback().getCommentWithQuotes());
        rivMyImage.setUserAndLoadImage(getCachedUser());
    }

    @Override
    protected void resumeTune() {
        SoundEffects.fasterTune();
        super.resumeTune();
    }

    /**
     * A premium question gets the yellow background and the premium cloud images and keeps its
     * badge; any other question only has the badge hidden.
     */
    protected void initializePremiumLayout(Question question) {
        if (question.isPremium()) {
            Resources res = getResources();

            backgroundContainer.setBackgroundColor(res.getColor(R.color.lightYellow));
            ivCloudLeft.setImageDrawable(res.getDrawable(R.drawable.bd_clod_bottom_left_premium));
            ivCloudRight.setImageDrawable(res.getDrawable(R.drawable.bd_clod_bottom_right_premium));
        } else {
            premiumBadge.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isBackButtonEnabled() {
        return false;
    }
}
