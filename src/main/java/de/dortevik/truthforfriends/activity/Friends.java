/*
 * Lists the user's Facebook friends, split into those already registered in the game and those not
 * yet in it. The user picks one, and the friend's Facebook id, name and image URL go back to the
 * calling activity as the result. If the user is not yet connected to Facebook, the connect runs
 * first and the list loads only after it succeeds. A cancelled connect ends the screen with an
 * error. loadFriendList sends the request with the session id, and showFriendList builds one row
 * per friend from the response.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.RequestSuccessListener;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.api.friend.ListRequest;
import de.dortevik.truthforfriends.api.friend.ListRequestParam;
import de.dortevik.truthforfriends.api.friend.ListResult;
import de.dortevik.truthforfriends.controller.AuthManager;
import de.dortevik.truthforfriends.flurry.Flurry;
import de.dortevik.truthforfriends.widgets.NullableRemoteImageView;

import java.util.List;

public class Friends extends AbstractActivity {
    /**
     * Keys of the result extras set when a friend is picked; the caller reads the chosen friend's
     * data under these names.
     */
    public static final String INTENT_FACEBOOK_USER_ID = "fbUid";
    public static final String INTENT_FACEBOOK_USER_NAME = "fbName";
    public static final String INTENT_FACEBOOK_USER_IMAGE_URL = "fbImageUrl";
    
    private LinearLayout llAlreadyInGame;
    private LinearLayout llNotYetInGame;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends);
        
        llAlreadyInGame = (LinearLayout) findViewById(R.id.llAlreadyInGame);
        llNotYetInGame = (LinearLayout) findViewById(R.id.llNotYetInGame);        
        
        findViewById(R.id.actionbarBack).setOnClickListener(new OnClickListener() {            
            public void onClick(View v) {
                finish();
            }
        });
        
        if(!getCachedUser().isFacebookConnected()) {
            auth.connectToFacebook(this, Flurry.FbConnectLocation.FRIEND_LIST, 
                                   errorHandler, 
                                   new AuthManager.FacebookConnectListener() {                     
                public void onSuccess() {
                    loadFriendList();
                }    
                
                public void onCancel() {
                    // The list cannot be built without Facebook, so a cancelled connect shows
                    // needFacebook and backs out.
                    errorHandler.showErrorDialogAndBackOff(R.string.needFacebook);
                }
            });            
        }else {
            loadFriendList();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the Facebook login result so the connect started in onCreate can call its
        // listener.
        auth.authorizeCallback(requestCode, resultCode, data);
    }
    
    protected void loadFriendList() {
        // The indicator stays visible until showFriendList has added every row.
        showIndicator();
        ListRequest request = new ListRequest(this, errorHandler, new RequestSuccessListener<ListResult>() {            
            public void onSuccess(ListResult result) {
                showFriendList(result);
            }
        });
        
        request.execute(new ListRequestParam(auth.getSessionId()));        
    }
        
    protected void showFriendList(ListResult result) {
        List<User> friends = result.getFriends();
        LayoutInflater inflater = LayoutInflater.from(this);
        OnClickListener goClickListener = createGoClickListener();
        int nAlreadyInGame = 0;
        int nNotYetInGame = 0;
        
        for(int i = 0; i < friends.size(); i++) {
            User friend = friends.get(i);
            View friendView = inflater.inflate(R.layout.friends_entry, null);
            friendView.setOnClickListener(goClickListener);
            // Each row carries its User as the tag, so the one shared click listener can return
            // whichever friend was tapped.
            friendView.setTag(friend);
            
            ((TextView)friendView.findViewById(R.id.tvName)).setText(friend.getName());
            NullableRemoteImageView rivImage = 
                (NullableRemoteImageView) friendView.findViewById(R.id.rivImage);
            // Each row's image is loaded from the friend's image URL into a
            // NullableRemoteImageView.
            rivImage.loadImageUrl(friend.getImageUrl(), true);
            
            // Registered friends go to the first section, the rest to the second. For example, 3
            // friends with 2 registered give 2 rows above and 1 below, and both headings stay
            // visible.
            if(friend.isRegistered()) {
                llAlreadyInGame.addView(friendView);
                nAlreadyInGame++;
            }else {
                llNotYetInGame.addView(friendView);
                nNotYetInGame++;
            }
        }
        
        // A section with no rows hides its heading; if every friend is registered, only the
        // "already in game" heading remains.
        if(nNotYetInGame == 0) {
            findViewById(R.id.tvNotYetInGameHeading).setVisibility(View.GONE);
        }
        
        if(nAlreadyInGame == 0) {
            findViewById(R.id.tvAlreadyInGameHeading).setVisibility(View.GONE);
        }
        hideIndicator();
    }
    
    protected OnClickListener createGoClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                User friend = (User) v.getTag();
                Intent intent = new Intent();
                intent.putExtra(INTENT_FACEBOOK_USER_ID, friend.getFbUid());
                intent.putExtra(INTENT_FACEBOOK_USER_NAME, friend.getName());
                intent.putExtra(INTENT_FACEBOOK_USER_IMAGE_URL, friend.getImageUrl());
                
                if(!friend.isRegistered()) {
                    // Picking a friend who is not registered is tracked as an invite attempt
                    // before the result is returned.
                    Flurry.trackEvent("tryFacebookInvite1");
                }
                
                // Every tap ends the screen with RESULT_OK and the three extras, registered or
                // not; the caller decides what to do with the friend.
                setResult(RESULT_OK, intent);
                finish();
            }
        };
    }
    
    @Override
    protected boolean isBackButtonEnabled() {
        return true;
    }    
}
