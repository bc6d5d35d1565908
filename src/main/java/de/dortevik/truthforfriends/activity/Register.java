/*
 * Lets a user sign up with only an email address or through Facebook. onClick handles the three
 * buttons, and a valid email goes to register. register runs a RegisterRequest behind a progress
 * indicator. On success it stores the returned credentials, session and user, then moves on to
 * IncompleteProfile. Any failure ends in an errorHandler dialog, and Back returns to the Login
 * screen instead of simply popping the stack.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.RequestListener;
import de.dortevik.truthforfriends.api.auth.RegisterParams;
import de.dortevik.truthforfriends.api.auth.RegisterRequest;
import de.dortevik.truthforfriends.api.auth.RegisterResult;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.application.TruthForFriends;
import de.dortevik.truthforfriends.flurry.Flurry;
import de.dortevik.truthforfriends.utils.Language;
import de.dortevik.truthforfriends.widgets.EditEmailText;

public class Register extends AbstractLoginActivity implements View.OnClickListener {

    private EditEmailText edtMail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        findViewById(R.id.btnConnectWithFacebook).setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.actionbarBack).setOnClickListener(this);


        edtMail = (EditEmailText) findViewById(R.id.edtEmail);

        TextView tvPrivacy = (TextView) findViewById(R.id.tvPrivacy);
        // Needed so that links inside the privacy text respond to taps; without it they are drawn
        // but do nothing when touched.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbarBack:
                handleBackButton();
                break;
            case R.id.btnConnectWithFacebook:
                loginWithFacebook();
                break;
            case R.id.btnRegister:
                // Invalid input never reaches the server; the user only gets the invalidEmail
                // dialog and stays on this screen.
                if (edtMail.isValid()) {
                    register(edtMail.getText().toString());
                } else {
                    errorHandler.showDialog(R.string.invalidEmail);
                }
                break;
        }

    }

    /**
     * Every callback hides the indicator first, so it is dismissed on success, server error code,
     * exception or server message alike.
     */
    private void register(final String email) {
        showIndicator();

        RegisterRequest request = new RegisterRequest(this, new RequestListener<RegisterResult>() {

            @Override
            public void onResult(RegisterResult result) {
                hideIndicator();

                if (result.isOk()) {
                    // The password comes from the result, not from user input; it is stored
                    // together with the entered email as the login credentials.
                    auth.setLoginCredentials(email, result.getPassword());
                    auth.setSessionId(result.getSessionId());
                    getApplicationContext().setUser(result.getUser());

                    gotoIncompleteProfileActivity();
                } else {
                    errorHandler.showServerCodeDialog(result.getCode());
                }

            }

            @Override
            public void onError(Exception exception) {
                hideIndicator();
                errorHandler.showExceptionDialog(exception);
            }

            @Override
            public void onServerMessage(String serverMessage) {
                hideIndicator();
                errorHandler.handleServerMessage(serverMessage);
            }

        });

        // The request carries the email plus the value of Language.getDefaultLanguage().
        request.execute(new RegisterParams(email, Language.getDefaultLanguage()));
    }

    private void gotoIncompleteProfileActivity() {
        TruthForFriends app = getApplicationContext();
        app.setUser(new User());

        Intent intent = new Intent(this, IncompleteProfile.class);
        intent.putExtra(IncompleteProfile.EXTRA_WHAT, IncompleteProfile.WHAT_REGISTRATION);
        startActivity(intent);
        // Finishing keeps Register off the back stack once the account exists.
        finish();
    }

    @Override
    protected void handleBackButton() {
        Intent intent = new Intent(this, Login.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing Login back to the front and drops
        // everything above it, instead of stacking a second Login; finish then removes Register
        // itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected Flurry.FbConnectLocation getFbConnectLocation() {
        // Tags Facebook connects started from this screen as REGISTER for Flurry.
        return Flurry.FbConnectLocation.REGISTER;
    }

}
