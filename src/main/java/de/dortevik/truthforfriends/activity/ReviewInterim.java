/*
 * Interim screen shown before the answer review. On each resume it reads the current game from
 * CurrentGameState and shows the partner's image, the cached user's image and a line naming the
 * partner. Next opens ReviewQuestion and leaves this screen on the stack; Cancel goes to the main
 * activity.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.controller.SoundEffects;
import de.dortevik.truthforfriends.model.CurrentGameState;
import de.dortevik.truthforfriends.widgets.UserRemoteImageView;

public class ReviewInterim extends AbstractActivity implements View.OnClickListener {

    private TextView tvHowGoodDoesHeKnowYou;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reviewinterim);

        tvHowGoodDoesHeKnowYou = (TextView) findViewById(R.id.tvHowGoodDoesHeKnowYou);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume rather than once in onCreate, so the screen reflects the game state
        // at the moment it comes to the front.
        CurrentGameState gameState = CurrentGameState.get();
        User partner = gameState.getGame().getPartner();

        tvHowGoodDoesHeKnowYou.setText(R.string.howGoodDoYouKnow_eachOther);

        UserRemoteImageView rivHisImage = (UserRemoteImageView) findViewById(R.id.rivHisImage);
        rivHisImage.setUserAndLoadImage(partner);

        UserRemoteImageView rivMyImage = (UserRemoteImageView) findViewById(R.id.rivMyImage);
        rivMyImage.setUserAndLoadImage(getCachedUser());

        // The partner's name is filled into the XAnsweredQuestionsAboutYou format string.
        String threeQuestions = getString(R.string.XAnsweredQuestionsAboutYou, partner.getName());
        TextView tvXAnsweredThreeQuestions = (TextView) findViewById(R.id.tvXAnsweredThreeQuestions);
        tvXAnsweredThreeQuestions.setText(threeQuestions);
    }

    @Override
    protected void resumeTune() {
        // Both effects are triggered before the superclass resume logic runs.
        SoundEffects.fasterTune();
        SoundEffects.interimHey();
        super.resumeTune();
    }

    @Override
    protected boolean isBackButtonEnabled() {
        // Unlike ReviewQuestion, this screen reports the back button as enabled.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                Intent intent = new Intent(this, ReviewQuestion.class);
                startActivity(intent);
                break;

            case R.id.btnCancel:
                gotoMainActivity();
                break;
        }
    }
}
