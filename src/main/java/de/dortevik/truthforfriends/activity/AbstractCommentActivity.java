package de.dortevik.truthforfriends.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.entities.Feedback;
import de.dortevik.truthforfriends.api.entities.Question;

/**
 * Base of the screens where the player may comment on a question: Next saves the typed comment
 * as a Feedback, reports RESULT_OK to the question screen and closes.
 */
public abstract class AbstractCommentActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold btnNext and edtComment, and it must be set before findViewById is
		// called.
		setContentView(getLayoutId());

		findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishNext();
			}
		});
	}


	private void finishNext() {
		Feedback feedback = new Feedback();
		// A blank field gives "", which Feedback treats as no comment.
		feedback.setComment(getCommentField().getText().toString().trim());
		saveFeedback(feedback);

		// The result is set before finish so that it reaches the question screen.
		setResult(RESULT_OK);
		finish();
		// finish only schedules the close, so the activity is still usable in this call.
		onAfterFinishNext();
	}


	/**
	 * A right guess is commented in edtCommentRight where the layout has one, anything else in
	 * edtComment.
	 */
	private EditText getCommentField() {
		if (isCorrectGuess()) {
			EditText edtCommentRight = (EditText) findViewById(R.id.edtCommentRight);
			// Null when the layout has no such field; the plain comment field is used then.
			if (edtCommentRight != null) {
				return edtCommentRight;
			}
		}
		return (EditText) findViewById(R.id.edtComment);
	}


	/**
	 * Called after the screen has finished on Next.
	 */
	protected void onAfterFinishNext() {
	}


	/**
	 * Back is off: the comment screen is left with Next (or the subclass's own back handling).
	 */
	@Override
	protected boolean isBackButtonEnabled() {
		return false;
	}


	protected abstract void saveFeedback(Feedback feedback);

	protected abstract int getLayoutId();

	protected abstract boolean isCorrectGuess();

	/**
	 * The question the comment belongs to.
	 */
	protected abstract Question getCurrentQuestion();
}
