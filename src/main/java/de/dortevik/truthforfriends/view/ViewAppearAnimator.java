/*
 * Makes a container's children appear one after another. The background thread busy-waits one
 * animation duration before publishing each child. The UI thread then starts the shared appear
 * animation on that child, shows it, and clears the animation from the previous one. Each
 * animation start plays a sound.
 */
package de.dortevik.truthforfriends.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.facebook.android.R;

import de.dortevik.truthforfriends.controller.SoundEffects;

public class ViewAppearAnimator extends AsyncTask<Void, View, Void> {

	ViewGroup container;
	Animation anim;
	long duration;
	View lastAnimated;

	public ViewAppearAnimator(Context c, ViewGroup container) {
		this.container = container;
		anim = AnimationUtils.loadAnimation(c, R.anim.appear);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				SoundEffects.whup();				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		duration = anim.getDuration();
		lastAnimated = null;
	}

	@Override
	protected Void doInBackground(Void... nothing) {
		int nButtons = container.getChildCount();
		int iCurrentButton = 0;
		long start = System.currentTimeMillis();
		while (iCurrentButton < nButtons) {
			long now = System.currentTimeMillis();
			// The first child also waits a full duration, so with n children and a 300 ms
			// animation, the last one starts after a little over n × 300 ms.
			if (now - start > duration) {
				View child = container.getChildAt(iCurrentButton);
				start = System.currentTimeMillis();
				publishProgress(child);
				++iCurrentButton;
			}
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(View... values) {
		super.onProgressUpdate(values);
		View child = values[0];		
		// The same Animation object is used for every child, so it is cleared from the previous
		// child before it starts on the next.
		if (lastAnimated != null)
			lastAnimated.clearAnimation();
		child.startAnimation(anim);
		child.setVisibility(View.VISIBLE);
		lastAnimated = child;
	}

}
