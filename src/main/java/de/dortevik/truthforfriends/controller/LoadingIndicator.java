/*
 * Wraps a single ProgressDialog: show dismisses any dialog still showing before opening a new one,
 * so repeated calls leave one dialog from this object, and hide dismisses the most recent one.
 */
package de.dortevik.truthforfriends.controller;

import android.app.ProgressDialog;
import android.content.Context;

import com.facebook.android.R;

public class LoadingIndicator {
	
	private ProgressDialog progress;
	private Context context;

	
	public LoadingIndicator(Context context) {
		this.context = context;
	}
	
	
	public void show() {
		show(R.string.loading);		
	}
	
	
	public void show(int stringId) {
		if (progress != null && progress.isShowing())
			progress.dismiss();

		progress = ProgressDialog.show(context, "", context.getString(stringId));	
	}
	
	
	public void hide() {
		if (progress != null)
			progress.dismiss();
	}
	
}
