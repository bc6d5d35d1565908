/*
 * Shows the player's joinable games as pages that the user steps through by shaking the device or
 * tapping a shake button, and starts the chosen game. onCreate wires the shake sensor and buttons.
 * onResume rebuilds one page per game from the shared CurrentGameState, and onStop tears those
 * pages down again to free their images. The sensor listener is resumed in onResume and paused in
 * onPause, so shakes only count while the screen is in front. next() decides whether a shake
 * leaves the intro view or moves to the next game page.
 */
package de.dortevik.truthforfriends.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.entities.Game;
import de.dortevik.truthforfriends.api.entities.Rules;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.controller.GameStarter;
import de.dortevik.truthforfriends.events.ShakeEventListener;
import de.dortevik.truthforfriends.model.CurrentGameState;
import de.dortevik.truthforfriends.widgets.UserRemoteImageView;

import java.util.List;

public class ChoosePlayer extends AbstractActivity implements ShakeEventListener.OnShakeListener {
    private ShakeEventListener shakeListener;
    private ViewSwitcher mainViewSwitcher;
    private ViewAnimator gameViewAnimator;
    private List<Game> games;
    /**
     * Kept as a field so the same listener can be attached to the top-level shake button and to
     * the shake button inside every game page built in showGames.
     */
    private OnClickListener shakeButtonListener; 
    private Rules rules;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chooseplayer);
        // Read once at creation; the join listener hands these rules to GameStarter for every game
        // started from this screen.
        rules = getApplicationContext().getRules();
        
        shakeListener = new ShakeEventListener(this);
        shakeListener.setOnShakeListener(this);
        shakeButtonListener = new OnClickListener() {
            public void onClick(View v) {
                next();
            }
        };
        findViewById(R.id.btnShake).setOnClickListener(shakeButtonListener);
        
        mainViewSwitcher = (ViewSwitcher) findViewById(R.id.vSwitcher);
        gameViewAnimator = (ViewAnimator) findViewById(R.id.vGameAnimator);
      
        // setOnClickListener replaces the listener set a few lines above on the same button; both
        // call next(), so the button behaves the same either way.
        findViewById(R.id.btnShake).setOnClickListener(new OnClickListener() {     
            public void onClick(View v) {
                next();                
            }
        });
        
        // The hand-shake animation hints at the gesture; it is started once on the shaker image at
        // creation.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.handshake);
        findViewById(R.id.ivShaker).startAnimation(shake);
    }

    @Override
    protected void onResume() {
        super.onResume();        
        shakeListener.resume();
        
        CurrentGameState gameState = CurrentGameState.get();
        // Without a game state there is nothing to list, so the error handler takes over and no
        // pages are built.
        if(gameState == null) {
            errorHandler.handleLostGameState();
        }else {
            // Reloaded on every resume, and showGames clears the old pages first, so returning to
            // the screen never duplicates entries.
            games = gameState.getJoinableGames();
            showGames();
        }
    }   
    
    private void showGames() {
        LayoutInflater inflater = LayoutInflater.from(this);
        OnClickListener onClickListener = createJoinGameClickListener();

        // Needed because onResume can run several times; without it each resume would append
        // another full set of game pages.
        gameViewAnimator.removeAllViews();
        
        for(int i = 0; i < games.size(); i++) {
            Game game = games.get(i);
            User partner = game.getPartner();
            
            View gameView = inflater.inflate(R.layout.chooseplayer_entry, null);
            ((TextView) gameView.findViewById(R.id.tvName)).setText(partner.getName());
            // Age and gender are optional on the partner; when absent, the entry layout's own text
            // in those views is left unchanged.
            if(partner.hasAge()) {
                ((TextView) gameView.findViewById(R.id.tvAge)).setText(partner.getAge().getText());
            }
            if(partner.hasGender()) {
                ((TextView) gameView.findViewById(R.id.tvGender)).setText(partner.getGender().getStringId());
            }
            
            UserRemoteImageView rivImage = (UserRemoteImageView) gameView.findViewById(R.id.rivImage);
            rivImage.setUserAndLoadImage(partner);
            
            Button btnOk = (Button) gameView.findViewById(R.id.btnOk);
            // The game id is stored as the button's tag so one shared listener can tell which game
            // was picked; the listener casts it back to Integer.
            btnOk.setTag(game.getId());
            btnOk.setOnClickListener(onClickListener);
            
            gameView.findViewById(R.id.btnShake).setOnClickListener(shakeButtonListener);        
            gameViewAnimator.addView(gameView);
        }
    }

    private OnClickListener createJoinGameClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                // Disabling the button first keeps a fast second tap from starting the same pool
                // game twice.
                v.setClickable(false);
                int gameId = (Integer) v.getTag();
                GameStarter starter = new GameStarter(ChoosePlayer.this, rules);
                starter.startPoolGame(gameId);
            }
        };
    }
    
    public void onShake() {
        next();
    }

    @Override
    protected void onPause() {
        shakeListener.pause();
        super.onPause();
    }

    @Override
    protected boolean isBackButtonEnabled() {
        return false;
    }
    
    /**
     * shows the next element in mainViewSwitcher or gameviewAnimator depending on
     * which one is truly active
     */
    private void next() {
        ViewAnimator animator;
        // Child 0 of the switcher is the first view; the first shake switches away from it, and
        // later shakes page through the games. ViewAnimator.showNext wraps, so with 3 games a
        // shake on game 3 shows game 1 again.
        if(mainViewSwitcher.getDisplayedChild() == 0) {
            animator = mainViewSwitcher;
        }else {
            animator = gameViewAnimator;
        }
        
        animator.showNext();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Each game page's remote image has its bitmap dropped before the pages are removed, so
        // the images can be reclaimed while the screen is stopped; onResume builds fresh pages.
        for(int i = 0; i < gameViewAnimator.getChildCount(); i++) {
            View v = gameViewAnimator.getChildAt(i);
            UserRemoteImageView rivImage = (UserRemoteImageView) v.findViewById(R.id.rivImage);
            if(rivImage != null) {
                rivImage.setImageBitmap(null);
            }
        }
        
        gameViewAnimator.removeAllViews();
        System.gc();        
    }
}
