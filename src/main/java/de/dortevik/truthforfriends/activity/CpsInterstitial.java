/*
 * Shows a cross-promotion interstitial taken from the current game state and lets the user either
 * follow its call to action or skip to the game list. onCreate only binds views and routes both
 * buttons to this activity's onClick. onResume fills the views and starts the skip button's
 * countdown, so onClick relies on the interstitial field that onResume has set. Each view and
 * click is reported to Flurry under the interstitial's package id.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.android.R;

import de.dortevik.truthforfriends.cps.AppInterstitialDto;
import de.dortevik.truthforfriends.cps.CpsController;
import de.dortevik.truthforfriends.cps.ImageSize;
import de.dortevik.truthforfriends.flurry.Flurry;
import de.dortevik.truthforfriends.model.CurrentGameState;
import de.dortevik.truthforfriends.widgets.CountDownButton;
import de.dortevik.truthforfriends.widgets.NullableRemoteImageView;

public class CpsInterstitial extends AbstractActivity implements OnClickListener  {
    private CountDownButton btnCancel;
    private NullableRemoteImageView rivImage;
    private TextView tvText;
    private TextView tvHeader;
    private Button btnCta;
    
    private AppInterstitialDto interstitial;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.cpsinterstitial);
        rivImage = (NullableRemoteImageView) findViewById(R.id.rivImage);
        tvText = (TextView) findViewById(R.id.tvText);
        btnCta = (Button) findViewById(R.id.btnCta);
        btnCancel = (CountDownButton) findViewById(R.id.btnCancel);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        
        btnCancel.setOnClickListener(this);
        btnCta.setOnClickListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        CurrentGameState gameState = getGameState();
        // Without a game state the lost-state path has left this screen.
        if (gameState == null) {
            return;
        }
        // The interstitial is read again on every resume, so a changed one in the game state is
        // picked up; a missing interstitial would fail here.
        interstitial = gameState.getCpsInterstitial();
        
        Flurry.trackCpsInterstitialView(interstitial.getPackageId());
        
        tvHeader.setText(interstitial.getHeader());
        // Always loads the tablet-size image, whatever the device.
        rivImage.loadImageUrl(interstitial.getImage(ImageSize.TABLET));
        tvText.setText(interstitial.getDescription());
        btnCta.setText(interstitial.getCtaButtonText());
        // The cancel button counts down for the interstitial's number of seconds and then shows
        // the given cancel text; since this runs in onResume, the countdown restarts each time the
        // screen comes back.
        btnCancel.setTextAfterCountDown(interstitial.getCancelButtonText());
        btnCancel.startCountDown(interstitial.getSeconds());
    }
    
    @Override
    protected boolean isBackButtonEnabled() {
        return false;
    }
    
    private void next() {
        Intent intent = new Intent(this, GameList.class);                
        // CLEAR_TOP with SINGLE_TOP returns to an existing GameList in the task and removes the
        // activities above it, this one included, instead of stacking a new list on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);        
    }

    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btnCta:
            // Following the call to action hands the package id to CpsController and does not
            // leave this screen, so the user can still skip afterwards.
            Flurry.trackCpsInterstitialCtaClick(interstitial.getPackageId());
            CpsController.startCpsIntent(this, interstitial.getPackageId());
            break;
        case R.id.btnCancel:
            Flurry.trackCpsInterstitialCancelClick(interstitial.getPackageId());
            next();
            break;
        }
        
    }
}
