/*
 * Sets the partner filter for a random game before suggestions are fetched. The gender radio
 * buttons write into the shared game state's filter, and the spinner picks one age bracket or
 * "don't care". The Go button sends both to the server. Matching games are stored as joinable and
 * ChoosePlayer opens; if no game is found, AnswerInterim opens to start a new game for the pool,
 * and other failures go to errorHandler.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.RequestListener;
import de.dortevik.truthforfriends.api.RequestResult;
import de.dortevik.truthforfriends.api.entities.Age;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.api.game.SuggestionsRequest;
import de.dortevik.truthforfriends.api.game.SuggestionsRequestParams;
import de.dortevik.truthforfriends.api.game.SuggestionsResult;
import de.dortevik.truthforfriends.model.CurrentGameState;
import de.dortevik.truthforfriends.model.GameFilter;

public class ChooseGender extends AbstractActivity implements View.OnClickListener {
	
	private CurrentGameState gameState;
	private Spinner spnMinAge;
	private Button btnGo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosegender);
		findViewById(R.id.rdDontCare).setOnClickListener(this);
		findViewById(R.id.rdFemale).setOnClickListener(this);
		findViewById(R.id.rdMale).setOnClickListener(this);
		gameState = CurrentGameState.get();
		initAgeSpinners();
		btnGo = (Button) findViewById(R.id.btnGo);
		btnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchSuggestions();
			}
		});
		// only random games choose a gender
		if (gameState == null || gameState.getType() != CurrentGameState.TYPE_RANDOM) {
			errorHandler.showErrorDialogAndBackOff();
		}
	}
	
	@Override
	protected boolean isBackButtonEnabled() {
		return false;
	}

	/**
	 * Each radio button writes its gender straight into the shared filter, so the last one tapped
	 * is what fetchSuggestions reads.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rdDontCare:
			gameState.getGameFilter().setGender(User.Gender.NONE);
			break;
		case R.id.rdFemale:
			gameState.getGameFilter().setGender(User.Gender.FEMALE);
			break;
		case R.id.rdMale:
			gameState.getGameFilter().setGender(User.Gender.MALE);
			break;
		}
	}

	/**
	 * Position 0 is "don't care" and the rest shift age index by one, e.g. with 4 ages the array
	 * holds 5 labels and position 3 shows age 2.
	 */
	private void initAgeSpinners() {
		final String[] ageLabels = new String[Age.getCountOfAges() + 1];
		ageLabels[0] = getResources().getString(R.string.dontCare);
		for (int i = 0; i< Age.getCountOfAges(); ++ i) {
			ageLabels[i + 1] = Age.getText(i);
		}
		final AgeAdapter minAdapter = new AgeAdapter(this, R.layout.genderspinner, ageLabels);
		minAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnMinAge = (Spinner) findViewById(R.id.spnMinAge);
		spnMinAge.setAdapter(minAdapter);
		spnMinAge.setSelection(0);
	}

	/**
	 * Adapter whose enabled range is min to max; with min 0 and max set to the last position,
	 * every item is enabled.
	 */
	private class AgeAdapter extends ArrayAdapter<String> {

		int min = 0;
		int max;

		public AgeAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
			max = objects.length - 1;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= min && position <= max;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View v = getLayoutInflater().inflate(R.layout.genderspinner, parent, false);
			final TextView tv = (TextView) v.findViewById(R.id.tvContent);
			if (position == 0) {
				tv.setText(getResources().getString(R.string.dontCare));
			} else {
				tv.setText(Age.getText(position - 1));
			}
			return v;
		}
	}

	private void fetchSuggestions() {
		showIndicator();
		final GameFilter filter = gameState.getGameFilter();
		final SuggestionsRequest request = new SuggestionsRequest(this, new RequestListener<SuggestionsResult>() {
			@Override
			public void onResult(SuggestionsResult result) {
				hideIndicator();
				if (result.isOk()) {
					final Intent intent = new Intent(ChooseGender.this, ChoosePlayer.class);
					gameState.setJoinableGames(result.getSuggestions());
					startActivity(intent);
				} else if (result.getCode() == RequestResult.CODE_NO_GAME_FOUND) {
					startNewRandomGameForPool();
				} else {
					errorHandler.handleFailedResultAndBackOff(result);
				}
			}

			@Override
			public void onError(Exception exception) {
				hideIndicator();
				errorHandler.handleException(exception);
			}

			@Override
			public void onServerMessage(String serverMessage) {
				hideIndicator();
				errorHandler.handleServerMessage(serverMessage);
			}
		});
		// Gender is sent only if the filter marks it as filtered. The selected position minus one
		// is sent as both the minimum and the maximum age, so "don't care" gives -1 and position 2
		// gives 1 for both.
		final SuggestionsRequestParams params = new SuggestionsRequestParams(auth.getSessionId(),
				filter.isGenderFiltered() ? filter.getGender() : User.Gender.NONE,
                spnMinAge.getSelectedItemPosition() - 1,
                spnMinAge.getSelectedItemPosition() - 1);
		request.execute(params);
	}

	private void startNewRandomGameForPool() {
		final Intent intent = new Intent(this, AnswerInterim.class);
		startActivity(intent);
	}
}
