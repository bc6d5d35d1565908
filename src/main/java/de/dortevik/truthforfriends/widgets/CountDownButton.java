package de.dortevik.truthforfriends.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that counts down: {@link #startCountDown(int)} disables it and shows the remaining
 * seconds ("5", "4", ...) as its text, one step a second; at zero, or at once with
 * {@link #finishCountDown()}, it shows the text set with setTextAfterCountDown (else the text it had
 * before) and is enabled again.
 */
public class CountDownButton extends Button {

	private static final long STEP_MS = 1000;

	/**
	 * Bound to the main looper, since ticks change the text and must run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CharSequence textAfterCountDown;
	private int secondsLeft;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Example: startCountDown(3) shows 3, then 2 and 1 a second apart, and after the third
			// second the final text.
			secondsLeft--;
			if (secondsLeft <= 0) {
				finishCountDown();
			} else {
				setText(String.valueOf(secondsLeft));
				handler.postDelayed(this, STEP_MS);
			}
		}
	};

	public CountDownButton(Context context) {
		super(context);
		textAfterCountDown = getText();
	}

	public CountDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without setTextAfterCountDown the button gets back its text from the layout.
		textAfterCountDown = getText();
	}

	public void setTextAfterCountDown(int resId) {
		setTextAfterCountDown(getContext().getString(resId));
	}

	public void setTextAfterCountDown(String text) {
		textAfterCountDown = text;
		// During a countdown only the stored text changes, and it appears at the end.
		if (!isCountingDown()) {
			setText(text);
		}
	}

	/** Counts down from the given seconds; 0 or less ends the countdown at once. */
	public void startCountDown(int seconds) {
		// Drops any running countdown first, so a restart never leaves two ticks running.
		handler.removeCallbacks(tick);
		if (seconds <= 0) {
			finishCountDown();
			return;
		}
		secondsLeft = seconds;
		setEnabled(false);
		setText(String.valueOf(seconds));
		handler.postDelayed(tick, STEP_MS);
	}

	/** Ends the countdown now: shows the text after the countdown and enables the button. */
	public void finishCountDown() {
		handler.removeCallbacks(tick);
		// secondsLeft 0 makes isCountingDown false, so setTextAfterCountDown again shows its text
		// at once.
		secondsLeft = 0;
		setText(textAfterCountDown);
		setEnabled(true);
	}

	private boolean isCountingDown() {
		return secondsLeft > 0;
	}

	/**
	 * Reattaching does not resume the countdown. The button stays disabled with its last number
	 * until startCountDown or finishCountDown is called.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// The view is gone (its activity is destroyed): stop ticking.
		handler.removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
