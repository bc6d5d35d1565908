package de.dortevik.truthforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.android.R;

import de.dortevik.truthforfriends.flurry.Flurry;
import de.dortevik.truthforfriends.model.CurrentGameState;

/**
 * New Game has been created successfully.
 * 
 */
public class NewGameInterim extends AbstractActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newgameinterim);

        CurrentGameState state = CurrentGameState.get();
        // a Facebook game with a partner who is not registered yet
        if (state.getType() == CurrentGameState.TYPE_FACEBOOK && !state.getGame().getPartner().isRegistered()) {
            // flurry partner game created (only the first time - partner not registered):
            Flurry.trackEvent("tryFacebookInvite2");
        }

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMainActivity();
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see de.dortevik.truthforfriends.activity.AbstractActivity#isBackButtonEnabled()
     */
    @Override
    protected boolean isBackButtonEnabled() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see de.dortevik.truthforfriends.activity.AbstractActivity#gotoMainActivity()
     */
    @Override
    protected void gotoMainActivity() {
        // CLEAR_TOP with SINGLE_TOP returns to an existing GameList and drops the activities above
        // it, instead of stacking a new one.
        Intent intent = new Intent(this, GameList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

}
