package de.dortevik.truthforfriends.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.EditText;

/**
 * An EditText for an email address; {@link #isValid()} checks its trimmed text against
 * android.util.Patterns.EMAIL_ADDRESS.
 */
public class EditEmailText extends EditText {

	public EditEmailText(Context context) {
		super(context);
	}

	public EditEmailText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isValid() {
		String email = getText().toString().trim();
		return email.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
