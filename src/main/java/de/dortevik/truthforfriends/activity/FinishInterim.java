/*
 * Closes a played round by sending it to the server, then decides which screen comes next. The
 * request is sent from onCreate. A joined random game may first detour through IncompleteProfile
 * and come back through onActivityResult. onResume reads the premium flag and, for non-premium
 * users, loads ads. next() depends on that flag, so it needs onResume to have run before the Next
 * button is pressed. The busy indicator shown at the start of saveGame is hidden when the join or
 * answer request succeeds.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.facebook.android.R;

import de.dortevik.truthforfriends.ads.AbstractAdActivity;
import de.dortevik.truthforfriends.api.RequestSuccessListener;
import de.dortevik.truthforfriends.api.entities.Game;
import de.dortevik.truthforfriends.api.game.AnswerParams;
import de.dortevik.truthforfriends.api.game.AnswerRequest;
import de.dortevik.truthforfriends.api.game.AnswerResult;
import de.dortevik.truthforfriends.api.game.JoinRequest;
import de.dortevik.truthforfriends.api.game.JoinRequestParams;
import de.dortevik.truthforfriends.api.game.JoinRequestResult;
import de.dortevik.truthforfriends.appirater.Appirater;
import de.dortevik.truthforfriends.model.CurrentGameState;

public class FinishInterim extends AbstractAdActivity {
    /**
     * Request code that identifies the IncompleteProfile result in onActivityResult; it has no
     * other meaning.
     */
    private static final int REQUEST_RANDOM_INCOMPLETE_PROFILE = 101;
    private boolean isPremium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.finishinterim);
        findViewById(R.id.btnNext).setOnClickListener(new OnClickListener() {            
            public void onClick(View v) {
                next();
            }
        });
        
        saveGame();
    }
    
    private void saveGame() {
        showIndicator();
        
        CurrentGameState gameState = CurrentGameState.get();
        Game game = gameState.getGame();

        // Joined games need a complete profile first.
        if(gameState.getType() == CurrentGameState.TYPE_JOIN) {
            if(getCachedUser().hasDataForRandomGame()) {
                joinRandomGame(game);
            }else {
                Intent intent = new Intent(this, IncompleteProfile.class);
                intent.putExtra(IncompleteProfile.EXTRA_WHAT, IncompleteProfile.WHAT_RANDOM);
                startActivityForResult(intent, REQUEST_RANDOM_INCOMPLETE_PROFILE);
            }
        }else {            
            // Games that are not joins send the answered and guessed questions for the game id as
            // an answer request.
            AnswerRequest request = new AnswerRequest(this, errorHandler, new RequestSuccessListener<AnswerResult>() {
                public void onSuccess(AnswerResult result) {
                    hideIndicator();
                }
            });
            
            AnswerParams param = new AnswerParams(auth.getSessionId());
            param.setGameId(game.getId());
            param.setAnsweredQuestions(game.getRespondQuestions());
            param.setGuessedQuestions(game.getGuessQuestions());
            request.execute(param);
        }        
    }  
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch(requestCode) {
        case REQUEST_RANDOM_INCOMPLETE_PROFILE:
            // Cancelling the profile screen abandons the join and returns to the game list. A
            // completed profile retries the join. Any other result code shows an error and backs
            // off.
            if(resultCode == RESULT_CANCELED) {
                Intent intent = new Intent(this, GameList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }else if(resultCode == RESULT_OK) {
                CurrentGameState gameState = CurrentGameState.get();
                Game game = gameState.getGame();
                joinRandomGame(game);
            }else {
                errorHandler.showErrorDialogAndBackOff();
            }
            break;
        }
    }

    private void joinRandomGame(Game game) {
        // Sends the same two question sets as the answer request, but as a join of the random
        // game.
        JoinRequest request = new JoinRequest(this, errorHandler, new RequestSuccessListener<JoinRequestResult>() {
            public void onSuccess(JoinRequestResult result) {
                hideIndicator();
            }
        });
        
        JoinRequestParams param = new JoinRequestParams(auth.getSessionId());
        param.setGameId(game.getId());
        param.setRespondQuestions(game.getRespondQuestions());
        param.setGuessedQuestions(game.getGuessQuestions());
        request.execute(param);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Read on each resume; both the ad calls below and every branch of next() use it.
        isPremium = getApplicationContext().isPremium();
        
        if(!isPremium) {
            loadInterstitial();
            showAd();
        }
        
        // Each finished round is reported to Appirater as a significant event.
        Appirater.userDidSignificantEvent(this, false);
    }
    
    @Override
    protected boolean isBackButtonEnabled() {
        return false;
    }
    
    protected void next() {
        Intent intent;
        
        CurrentGameState gameState = CurrentGameState.get();
        
        // For non-premium users the follow-up screens are tried in a fixed order: CPS
        // interstitial, premium offer, then invite. The first one the game state asks for wins.
        // Premium users, or users with none of these flags, go straight to the game list.
        if(!isPremium && gameState.hasCpsInterstitial()) {
            intent = new Intent(this, CpsInterstitial.class);
        }else if(!isPremium && gameState.isShowPremiumInterstitial()) {
            intent = new Intent(this, Premium.class);                    
        }else if(!isPremium && gameState.isShowInvite()) {
            // connected users go straight to the invite screen, others are asked to connect first
            if(getCachedUser().isFacebookConnected()) {
                intent = new Intent(this, InviteInterim.class);
            }else {
                intent = new Intent(this, FbConnectInterim.class);                
            }
        }else {
            if(!isPremium) {
                // The ad interstitial is only shown on the path to the game list, not before
                // another interstitial screen.
                showInterstitialIfReady();
            }
            
            intent = new Intent(this, GameList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        
        startActivity(intent);        
    }

    @Override
    protected boolean shouldPreloadInterstitial() {
        // Asks the ad base class to preload an interstitial, which next() may show later.
        return true;
    }
}
