/*
 * Screen shown between games that asks a user without Facebook to connect, with a skip button that
 * becomes usable after a countdown. Either a successful connect or a skip leads to the main
 * activity. Cancelling the Facebook dialog leaves the user on this screen. The Facebook result
 * arrives through onActivityResult and must be forwarded to the AuthManager for the connect
 * listener to fire.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.facebook.android.R;

import de.dortevik.truthforfriends.controller.AuthManager;
import de.dortevik.truthforfriends.flurry.Flurry;
import de.dortevik.truthforfriends.widgets.CountDownButton;

public class FbConnectInterim extends AbstractActivity implements OnClickListener  {
    private final static int COUNTDOWN_DURATION_S = 5;
    private CountDownButton btnCancel;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fbconnectinterim);
        
        btnCancel = (CountDownButton) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        findViewById(R.id.btnConnectWithFacebook).setOnClickListener(this);
        
        // Counted once per creation, not on each resume.
        Flurry.trackInviteInterstitialView(false);
    }
    
    @Override
    protected void onResume() {
        super.onResume();    
        
        btnCancel.setTextAfterCountDown(R.string.next);
        // Runs on every resume, so the 5-second countdown starts over whenever the user comes
        // back, then shows the "next" text.
        btnCancel.startCountDown(COUNTDOWN_DURATION_S);
    }   
    
    @Override
    protected boolean isBackButtonEnabled() {
        return false;
    }

    public void onClick(View v) {        
        switch(v.getId()) {
        case R.id.btnCancel:
            gotoMainActivity();
            break;
        case R.id.btnConnectWithFacebook:
            auth.connectToFacebook(this, Flurry.FbConnectLocation.INVITE_INTERSTITIAL, 
                                   errorHandler, new AuthManager.FacebookConnectListener() {                     
                public void onSuccess() {
                    gotoMainActivity();
                }    
                
                // A cancelled connect does nothing, leaving the user here to try again or skip.
                public void onCancel() {}
            });
            break;
        }        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the activity result of the Facebook login on to AuthManager so the connect
        // started in onClick can complete.
        auth.authorizeCallback(requestCode, resultCode, data);
    }
}
