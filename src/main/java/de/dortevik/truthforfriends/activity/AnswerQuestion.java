/*
 * Runs the answering step of a game: it shows the current question from the shared respond state,
 * and after each answer it opens a comment screen. When that screen returns OK, the activity
 * either relaunches itself for the next open question or, once none remain, creates the game in
 * the way the stored game type calls for. Random and email games may first detour through an
 * incomplete-profile screen, whose result comes back through onActivityResult with its own request
 * code. After the server call, the user goes on to an interim screen, an invite dialog or the main
 * screen.
 */
package de.dortevik.truthforfriends.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.R;

import de.dortevik.truthforfriends.api.RequestSuccessListener;
import de.dortevik.truthforfriends.api.entities.Answer;
import de.dortevik.truthforfriends.api.entities.FbPost;
import de.dortevik.truthforfriends.api.entities.Game;
import de.dortevik.truthforfriends.api.entities.Question;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.api.game.CreateEmailGameParam;
import de.dortevik.truthforfriends.api.game.CreateEmailGameRequest;
import de.dortevik.truthforfriends.api.game.CreateEmailGameResult;
import de.dortevik.truthforfriends.api.game.CreateFbUidGameParams;
import de.dortevik.truthforfriends.api.game.CreateFbUidGameRequest;
import de.dortevik.truthforfriends.api.game.CreateFbUidGameResult;
import de.dortevik.truthforfriends.api.game.CreateRandomGameParams;
import de.dortevik.truthforfriends.api.game.CreateRandomGameRequest;
import de.dortevik.truthforfriends.api.game.CreateRandomGameResult;
import de.dortevik.truthforfriends.application.TruthForFriends;
import de.dortevik.truthforfriends.controller.SoundEffects;
import de.dortevik.truthforfriends.flurry.Flurry;
import de.dortevik.truthforfriends.model.CurrentGameState;
import de.dortevik.truthforfriends.model.RespondState;
import de.dortevik.truthforfriends.view.ViewAppearAnimator;
import de.dortevik.truthforfriends.widgets.UserRemoteImageView;

public class AnswerQuestion extends AbstractActivity {

	/**
	 * Request codes for the activities started for a result here; onActivityResult tells the
	 * returning screens apart by these values.
	 */
	private static final int REQUEST_COMMENT = 100;
	private static final int REQUEST_RANDOM_INCOMPLETE_PROFILE = 101;
	private static final int REQUEST_EMAIL_INCOMPLETE_PROFILE = 102;

	private UserRemoteImageView rivImage;
	private TextView tvName;
	private TextView tvQuestion;
	private TextView tvQuestionXFromY;
	private LinearLayout llAnswers;
	private RespondState respondState;
	private CurrentGameState gameState;
	private View rlBackgroundContainer;
	private View premiumBadge;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answerquestion);

		// Both states come from the shared CurrentGameState singleton, so answers recorded here
		// are visible to the later game-creation calls.
		gameState = CurrentGameState.get();
		respondState = gameState.getRespondState();

		tvQuestion = (TextView) findViewById(R.id.tvQuestion);
		tvQuestionXFromY = (TextView) findViewById(R.id.questionXFromY);
		tvName = (TextView) findViewById(R.id.tvName);
		rivImage = (UserRemoteImageView) findViewById(R.id.rivImage);
		llAnswers = (LinearLayout) findViewById(R.id.llAnswers);
		rlBackgroundContainer = findViewById(R.id.rlContainer);
		premiumBadge = findViewById(R.id.ivPremiumBadge);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null question means the respond state has nothing to show, so only the progress
		// indicator is displayed.
		final Question question = respondState.getCurrentQuestion();
		if (question != null) {
			initializePremiumLayout(question);
			final int openQuestionCount = respondState.getOpenQuestionCount();
			final int questionCount = respondState.getQuestionCount();
			// Turns the remaining count into a 1-based position, e.g. 5 questions with 5 still
			// open gives question 1 of 5, and with 1 open gives 5 of 5.
			final int questionIndex = (questionCount + 1 - openQuestionCount);
			SoundEffects.showupQuestion();
			tvQuestion.setText(question.getText());
			rivImage.setUserAndLoadImage(getCachedUser());
			tvName.setText(getCachedUser().getName());
			tvQuestionXFromY.setText(getString(R.string.questionXFromY, questionIndex, questionCount));
			// onResume runs again when the comment screen returns, so old buttons are cleared to
			// avoid a duplicate set.
			llAnswers.removeAllViews();
			final View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Blocks a second tap on the same button from starting another comment screen
					// for one answer.
					v.setClickable(false);
					// The tag is the answer id stored on each button in the loop below.
					final int selectedId = (Integer) v.getTag();
					final Question question = respondState.getCurrentQuestion();
					question.answer(selectedId);
					final Intent intent = new Intent(AnswerQuestion.this, AnswerComment.class);
					startActivityForResult(intent, REQUEST_COMMENT);
				}
			};
			final LayoutInflater inflater = LayoutInflater.from(this);
			for (final Answer answer : question.getPossibleAnswers()) {
				final Button btnAnswer = (Button) inflater.inflate(R.layout.answerquestion_button, null);
				btnAnswer.setTag(answer.getId());
				btnAnswer.setText(answer.getText());
				btnAnswer.setOnClickListener(onClickListener);
				// Buttons are added invisible and ViewAppearAnimator is then run over the
				// container, so showing them is left to that animator.
				btnAnswer.setVisibility(View.INVISIBLE);
				llAnswers.addView(btnAnswer);
			}
			new ViewAppearAnimator(this, llAnswers).execute();
		} else {
			showIndicator();
		}
	}

	@Override
	protected void resumeTune() {
		SoundEffects.fasterTune();
		super.resumeTune();
	}

	/**
	 * Premium questions get a light yellow background and keep the badge; all others hide the
	 * badge.
	 */
	protected void initializePremiumLayout(final Question question) {
		if (! question.isPremium()) {
			premiumBadge.setVisibility(View.GONE);
		} else {
			rlBackgroundContainer.setBackgroundColor(getResources().getColor(R.color.lightYellow));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_COMMENT:
			// The indicator is hidden on any comment result; a non-OK result leaves the user on
			// this question.
			hideIndicator();
			if (resultCode == Activity.RESULT_OK) {
				// With questions still open, a fresh instance of this activity is started and this
				// one finished, so it renders the next question from the shared respond state.
				if (respondState.hasOpenQuestion()) {
					final Intent intent = new Intent(this, AnswerQuestion.class);
					startActivity(intent);
					finish();
				} else {
					next();
				}
			}
			break;
		case REQUEST_RANDOM_INCOMPLETE_PROFILE:
			// For both profile requests, cancelling returns to the main screen, OK goes straight
			// to creating the game, and any other result code shows an error and backs off.
			if (resultCode == Activity.RESULT_CANCELED) {
				gotoMainActivity();
			} else if (resultCode == Activity.RESULT_OK) {
				createRandomGame();
			} else {
				errorHandler.showErrorDialogAndBackOff();
			}
			break;
		case REQUEST_EMAIL_INCOMPLETE_PROFILE:
			if (resultCode == Activity.RESULT_CANCELED) {
				gotoMainActivity();
			} else if (resultCode == Activity.RESULT_OK) {
				createEmailGame();
			} else {
				errorHandler.showErrorDialogAndBackOff();
			}
			break;
		}
	}

	/**
	 * Chooses how the finished answers are sent on, from the stored game type; a type that is none
	 * of the three goes to FinishInterim instead.
	 */
	private void next() {
		int gameType = gameState.getType();
		if (gameType == CurrentGameState.TYPE_RANDOM) {
			createRandomGameOrCompleteProfile();
		} else if (gameType == CurrentGameState.TYPE_FACEBOOK) {
			createFacebookGame();
		} else if (gameType == CurrentGameState.TYPE_EMAIL) {
			createEmailGameOrCompleteProfile();
		} else {
			showFinishInterim();
		}
	}

	/**
	 * A random game needs certain profile data, so a user without it is sent to IncompleteProfile
	 * first and the game is created in onActivityResult.
	 */
	private void createRandomGameOrCompleteProfile() {
		final User user = getCachedUser();
		if (! user.hasDataForRandomGame()) {
			final Intent intent = new Intent(this, IncompleteProfile.class);
			intent.putExtra(IncompleteProfile.EXTRA_WHAT, IncompleteProfile.WHAT_RANDOM);
			startActivityForResult(intent, REQUEST_RANDOM_INCOMPLETE_PROFILE);
		} else {
			createRandomGame();
		}
	}

	private void createRandomGame() {
		// On success the user is moved to the pool interim screen; failures are left to
		// errorHandler.
		final CreateRandomGameRequest request = new CreateRandomGameRequest(this, errorHandler, new RequestSuccessListener<CreateRandomGameResult>() {
			@Override
			public void onSuccess(CreateRandomGameResult result) {
				hideIndicator();
				final Intent intent = new Intent(AnswerQuestion.this, PoolInterim.class);
				startActivity(intent);
			}
		});
		final CreateRandomGameParams params = new CreateRandomGameParams(auth.getSessionId());
		// The request carries the questions answered in this session, taken from the current game.
		params.setQuestions(gameState.getGame().getRespondQuestions());
		request.execute(params);
	}

	private void createFacebookGame() {
		showIndicator();
		final Game game = gameState.getGame();
		// The partner's Facebook id is read before the request so the callback can still use it
		// for the invite dialog.
		final String fbUid = game.getPartner().getFbUid();
		final CreateFbUidGameRequest request = new CreateFbUidGameRequest(this, errorHandler, new RequestSuccessListener<CreateFbUidGameResult>() {
			@Override
			public void onSuccess(CreateFbUidGameResult result) {
				hideIndicator();
				// If the partner has no account the server reports no user found, and the user is
				// offered a Facebook invite instead.
				if (result.isUserFound()) {
					gotoNewGameInterim();
				} else {
					showFacebookInviteDialog(fbUid);
				}
			}
		});
		final CreateFbUidGameParams params = new CreateFbUidGameParams(auth.getSessionId(), fbUid);
		params.setQuestions(gameState.getGame().getRespondQuestions());
		request.execute(params);
	}

	private void createEmailGameOrCompleteProfile() {
		// The indicator is shown before the profile check, so it is also up while
		// IncompleteProfile is open.
		showIndicator();
		 if (! getCachedUser().hasDataForEmailGame()) {
			final Intent intent = new Intent(this, IncompleteProfile.class);
			intent.putExtra(IncompleteProfile.EXTRA_WHAT, IncompleteProfile.WHAT_EMAIL);
			startActivityForResult(intent, REQUEST_EMAIL_INCOMPLETE_PROFILE);
		} else {
			createEmailGame();
		}
	}

	private void createEmailGame() {
		final String email = gameState.getEmail();
		final CreateEmailGameRequest request = new CreateEmailGameRequest(this, errorHandler, new RequestSuccessListener<CreateEmailGameResult>() {
			@Override
			public void onSuccess(CreateEmailGameResult result) {
				hideIndicator();
				// A found user leads to a new game; otherwise an invitation notice is shown.
				if (result.isUserFound()) {
					gotoNewGameInterim();
				} else {
					showEmailSentDialog();
				}
			}
		});
		final CreateEmailGameParam params = new CreateEmailGameParam(auth.getSessionId(), email);
		params.setQuestions(gameState.getGame().getRespondQuestions());
		request.execute(params);
	}

	private void showFinishInterim() {
		final Intent intent = new Intent(this, FinishInterim.class);
		startActivity(intent);
		finish();
	}

	private void gotoNewGameInterim() {
		final Intent intent = new Intent(this, NewGameInterim.class);
		startActivity(intent);
	}

	private void showEmailSentDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.playerInvited).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				gotoMainActivity();
			}
		}).show();
	}

	/**
	 * Fills the Facebook feed dialog from the INVITE post template and addresses it to the
	 * partner's id.
	 */
	private void showFacebookInviteDialog(final String fbUid) {
		final TruthForFriends app = getApplicationContext();
		final FbPost fbPost = app.getFbPosts().get(FbPost.Type.INVITE);
		final Bundle params = new Bundle();
		params.putString("app_id", "YOUR_FACEBOOK_APP_ID");
		params.putString("to", fbUid);
		params.putString("link", fbPost.getLinkUrl());
		params.putString("picture", fbPost.getImageUrl());
		params.putString("description", fbPost.getTextTemplate());
		params.putString("caption", fbPost.getCaption());
		params.putString("name", fbPost.getHeadline());
		// Records an analytics event when the invite is offered; the completion event is recorded
		// only in onComplete.
		Flurry.trackEvent("tryFacebookInvite3");
		auth.facebook.dialog(this, "feed", params, new Facebook.DialogListener() {
			@Override
			public void onFacebookError(FacebookError e) {
				// Both error callbacks show the Facebook error and back off; completing or
				// cancelling the dialog returns to the main screen.
				errorHandler.showFacebookErrorAndBackOff(e.getLocalizedMessage());
			}
			@Override
			public void onError(DialogError e) {
				errorHandler.showFacebookErrorAndBackOff(e.getLocalizedMessage());
			}
			@Override
			public void onComplete(Bundle values) {
				Flurry.trackEvent("didFacebookInvite");
				gotoMainActivity();
			}
			@Override
			public void onCancel() {
				gotoMainActivity();
			}
		});
	}

	@Override
	protected boolean isBackButtonEnabled() {
		return false;
	}
}
