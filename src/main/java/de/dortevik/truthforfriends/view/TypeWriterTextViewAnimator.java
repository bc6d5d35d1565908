/*
 * Reveals a string in a TextView one letter at a time. The background thread busy-waits on the
 * clock and publishes ever longer prefixes, which onProgressUpdate applies on the UI thread. An
 * empty-string progress comes first and fires the start listener, and an argument-less progress
 * comes last and fires the finish listener.
 */
package de.dortevik.truthforfriends.view;

import android.os.AsyncTask;
import android.widget.TextView;

public class TypeWriterTextViewAnimator extends AsyncTask<Void, String, Void> {

	private TextView tv;
	private int millisecondsPerLetter;
	private String text;
	private String publishedText;
	private int nLettersPublished;
	private Runnable onFinish;
	private Runnable onStart;
	private int millisecondsOffset;

	public TypeWriterTextViewAnimator(TextView view, String what,
			int millisecondsOffset, int millisecondsForWhole) {
		super();
		tv = view;
		// This is integer division: 1000 ms over 7 letters gives 142 ms per letter, and an empty
		// text divides by zero and throws.
		millisecondsPerLetter = millisecondsForWhole / what.length();
		this.millisecondsOffset = millisecondsOffset;
		text = what;
		publishedText = new String();
		nLettersPublished = 0;
		onFinish = null;
		onStart = null;
	}
	
	public void setOnStartProgressListener(Runnable onStart) {
		this.onStart = onStart;
	}

	public void setOnFinishProgressListener(Runnable onFinish) {
		this.onFinish = onFinish;
	}

	@Override
	protected Void doInBackground(Void... nothing) {
		// Starting the clock offset ahead delays the first letter by offset plus one interval.
		// With an offset of 500 and 142 ms per letter, it appears after about 642 ms.
		long lastLetterTime = System.currentTimeMillis() + millisecondsOffset;
		publishProgress(publishedText); // triggers the start listener

		while (!publishedText.equals(text)) {
			long now = System.currentTimeMillis();
			if (now - lastLetterTime < millisecondsPerLetter)
				continue;
			lastLetterTime = now;
			++nLettersPublished;
			publishedText = text.substring(0, nLettersPublished);
			publishProgress(publishedText);
			if (isCancelled()) {
				break;
			}
		}
		
		// Keep the complete text shown for a while before finishing
		if (!isCancelled()) {
			if (nLettersPublished == text.length()) {
				// finishTime lies offset ahead and the loop waits until offset past it, so the
				// full text stays for about twice millisecondsOffset.
				long finishTime = System.currentTimeMillis() + millisecondsOffset;
				while (true) {				
					long currentTime = System.currentTimeMillis();
					if (currentTime - finishTime >= millisecondsOffset) {
						break;
					}
				}
			}
		}


		// An empty argument list is the finish signal that onProgressUpdate tells apart from text
		// updates.
		publishProgress();
		return null;
	}

	@Override
	protected void onProgressUpdate(String... what) {
		super.onProgressUpdate(what);
		// Runs on the UI thread; the first progress, and only it, carries the empty text.
		if (onStart != null && what.length == 1 && what[0].length() == 0)
			onStart.run();
		if (what.length == 1) {
			tv.setText(what[0]);
		} else if (what.length == 0 && onFinish != null) {
			onFinish.run();
		}
	}

}
