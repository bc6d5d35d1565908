/*
 * Shows a help layout when a pool game starts. Its Next button opens the game list, and the back
 * button is switched off, so Next is the way to leave.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.android.R;

/**
 * Help display directly at startup of new pool game.
 * 
 */
public class PoolInterim extends AbstractActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poolinterim);

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PoolInterim.this, GameList.class);
                // An existing game list is brought back instead of being stacked again, and this
                // screen is not finished here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected boolean isBackButtonEnabled() {
        return false;
    }

}
