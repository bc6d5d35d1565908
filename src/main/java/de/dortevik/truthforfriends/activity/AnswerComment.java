/*
 * Shows the answer just given to the last question of the current respond round, with a premium
 * look for premium questions, and lets the player add feedback, share to the Facebook feed or go
 * back. The question and respond state are read from the game state in onCreate and then used by
 * onResume, saveFeedback and the share dialog. Going back, by the action bar button or the system
 * back key, revokes the answer and finishes with RESULT_CANCELED.
 */
package de.dortevik.truthforfriends.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.R;

import de.dortevik.truthforfriends.api.entities.FbPost;
import de.dortevik.truthforfriends.api.entities.Feedback;
import de.dortevik.truthforfriends.api.entities.Question;
import de.dortevik.truthforfriends.application.TruthForFriends;
import de.dortevik.truthforfriends.flurry.Flurry;
import de.dortevik.truthforfriends.model.CurrentGameState;
import de.dortevik.truthforfriends.model.RespondState;
import de.dortevik.truthforfriends.widgets.UserRemoteImageView;

public class AnswerComment extends AbstractCommentActivity {
		
		private Question question;
		private RespondState respondState;
		private Button btnShare;
		private Button btnBack;
		private View premiumBadge;
		private ImageView ivCloudsLeft;
		private ImageView ivCloudsRight;
		private View backgroundContainer;

		/**
		 * Initializes activity on create
		 */
		@Override
		protected void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.premiumBadge = this.findViewById(R.id.ivPremiumBadge);
			this.backgroundContainer = this.findViewById(R.id.rlContainer);
			this.ivCloudsLeft = (ImageView)this.findViewById(R.id.ivCloudsLeft);
			this.ivCloudsRight = (ImageView)this.findViewById(R.id.ivCloudsRight);
			
			this.btnShare = (Button) this.findViewById(R.id.btnShare);
			this.btnShare.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					AnswerComment.this.showFacebookShareDialog();
				}
			});

			this.btnBack = (Button) this.findViewById(R.id.actionbarBack);
			this.btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					AnswerComment.this.revokeQuestion();
				}
			});
			
			// Read after super.onCreate; onResume and the handlers rely on these fields being set
			// here.
			CurrentGameState gameState = this.getGameState();
			this.respondState = gameState.getRespondState();
			this.question = this.respondState.getLastQuestion();
		}
		
		@Override
		protected void saveFeedback(final Feedback pFeedback) {
			// The feedback is only stored on the question object here, not sent anywhere.
			this.question.setAnswerFeedback(pFeedback);
		}
		
		@Override
		protected int getLayoutId() {
			return R.layout.answercomment;
		}
		
		@Override
		protected boolean isCorrectGuess() {
			return false;
		}
		
		/**
		 * Updates activity on resume
		 */
		@Override
		protected void onResume() {
			super.onResume();
			this.initializePremiumLayout();
			int questionCount = this.respondState.getQuestionCount();
			// Counts how far into the round the player is: with 10 questions and 7 still open this
			// gives 3, shown as "question 3 of 10".
			int questionIndex = questionCount - this.respondState.getOpenQuestionCount();
			String headline = this.getString(R.string.questionXFromY, questionIndex, questionCount);
			((TextView) this.findViewById(R.id.tvHeadline)).setText(headline);
			((TextView) this.findViewById(R.id.tvQuestion)).setText(this.question.getText());
			((TextView) this.findViewById(R.id.tvAnswer)).setText(this.question.getGivenAnswer().getText());
			((UserRemoteImageView) this.findViewById(R.id.rivMyImage)).setUserAndLoadImage(this.getCachedUser());
		}
		
		protected void initializePremiumLayout() {
			// Premium questions get a yellow background and premium cloud images and keep the
			// badge; others only have the badge hidden.
			if(this.question.isPremium()) {
				Resources res = this.getResources();
				this.backgroundContainer.setBackgroundColor(res.getColor(R.color.lightYellow));
				this.ivCloudsLeft.setImageDrawable(res.getDrawable(R.drawable.bd_clod_bottom_left_premium));
				this.ivCloudsRight.setImageDrawable(res.getDrawable(R.drawable.bd_clod_bottom_right_premium));
			} else {
				this.premiumBadge.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected boolean isBackButtonEnabled() {
			return true;
		}
		
		@Override
		public void onBackPressed() {
			this.revokeQuestion();
		}
		
		private void revokeQuestion() {
			// The answer is withdrawn before finishing, so the caller receives a cancel and the
			// question no longer holds the given answer.
			this.question.revokeAnswer();
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
		}

		private void showFacebookShareDialog() {
			TruthForFriends app = this.getApplicationContext();
			// Post texts come from the application's FbPost map. The text template is formatted
			// with the answer text, and the headline with the question text.
			FbPost fbPost = app.getFbPosts().get(FbPost.Type.SHARE_QUESTION);
			String questionText = this.question.getText();
			String answerText = this.question.getGivenAnswer().getText();
			
			Bundle params = new Bundle();
			params.putString("app_id", "YOUR_FACEBOOK_APP_ID");
			params.putString("link", fbPost.getLinkUrl());
			params.putString("picture", fbPost.getImageUrl());
			params.putString("description", String.format(fbPost.getTextTemplate(), answerText));
			params.putString("caption", fbPost.getCaption());
			params.putString("name", String.format(fbPost.getHeadline(), questionText));
			Flurry.trackEvent("tryFacebookShare");
			// Both kinds of error show the back-off dialog, a completed share is tracked, and a
			// cancel does nothing.
			this.auth.facebook.dialog(this, "feed", params,
					new Facebook.DialogListener() {

						public void onFacebookError(final FacebookError e) {
							AnswerComment.this.errorHandler.showFacebookErrorAndBackOff(e.getLocalizedMessage());
						}

						public void onError(final DialogError e) {
							AnswerComment.this.errorHandler.showFacebookErrorAndBackOff(e.getLocalizedMessage());
						}

						public void onComplete(final Bundle values) {
							Flurry.trackEvent("didFacebookShare");
						}

						public void onCancel() {
						}
					});
		}
		
		@Override
		protected Question getCurrentQuestion() {
			return question;
		}
	}
