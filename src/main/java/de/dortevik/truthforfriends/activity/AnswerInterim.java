/*
 * Interim screen whose next button starts AnswerQuestion; the system back key is disabled, and on
 * resume the tune is sped up and a cue sound is played.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.android.R;

import de.dortevik.truthforfriends.controller.SoundEffects;

	public class AnswerInterim extends AbstractActivity {

		/**
		 * Initializes activity on create
		 */
		@Override
		protected void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.answerinterim);

			findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					Intent intent = new Intent(AnswerInterim.this, AnswerQuestion.class);
					AnswerInterim.this.startActivity(intent);
				}
			});
		}
		
		@Override
		protected boolean isBackButtonEnabled() {
			return false;
		}
		
		@Override
		protected void resumeTune() {
			// The tempo change and cue are set before the base class resumes the tune.
			SoundEffects.fasterTune();
			SoundEffects.interimHey();
			super.resumeTune();
		}
	}
