/*
 * Takes an email address, checks it with the field's own validity test and, when valid, sends a
 * password-reset request to the server while a progress indicator shows. When a result arrives,
 * the stored login credentials and session id are dropped and the indicator is hidden. Success
 * then shows a confirmation whose OK button leads back to email login, and a failed result shows a
 * dialog for the server's code. Exceptions and server messages only hide the indicator and pass to
 * the shared error handler.
 */
package de.dortevik.truthforfriends.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.RequestListener;
import de.dortevik.truthforfriends.api.auth.ResetPasswordParams;
import de.dortevik.truthforfriends.api.auth.ResetPasswordRequest;
import de.dortevik.truthforfriends.api.auth.ResetPasswordResult;
import de.dortevik.truthforfriends.flurry.Flurry;
import de.dortevik.truthforfriends.widgets.EditEmailText;

/**
 * Password reset screen:<br>
 * Displays input field for email address.
 * 
 */
public class PasswordReset extends AbstractLoginActivity implements View.OnClickListener {

    /** Email address to be reset. */
    private EditEmailText edtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passwordreset);

        edtEmail = (EditEmailText) findViewById(R.id.edtEmail);

        findViewById(R.id.btnResetPassword).setOnClickListener(this);
        findViewById(R.id.actionbarBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbarBack:
                handleBackButton();
                break;

            case R.id.btnResetPassword:
                // An address that fails the field's check never reaches the server; the user only
                // sees the invalid-email dialog.
                if (edtEmail.isValid()) {
                    resetPassword(edtEmail.getText().toString());
                } else {
                    errorHandler.showDialog(R.string.invalidEmail);
                }
        }
    }

    /**
     * Start reset.
     * 
     * @param email email
     */
    private void resetPassword(String email) {
        showIndicator();
        ResetPasswordRequest request = new ResetPasswordRequest(this, new RequestListener<ResetPasswordResult>() {
            @Override
            public void onResult(ResetPasswordResult result) {
                // clear local app data
                auth.removeLoginCredentials();
                auth.removeSessionId();

                hideIndicator();

                // The dialog's button routes through handleBackButton, so success ends on the same
                // screen as the action bar back button.
                if (result.isOk()) {
                    // show success
                    new AlertDialog.Builder(PasswordReset.this).setMessage(R.string.resetPasswordDone)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    handleBackButton();
                                }
                            }).show();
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
        request.execute(new ResetPasswordParams(email));
    }

    /*
     * (non-Javadoc)
     * @see de.dortevik.truthforfriends.activity.AbstractActivity#handleBackButton()
     */
    @Override
    protected void handleBackButton() {
        // With CLEAR_TOP and SINGLE_TOP, an EmailLogin already on the stack is brought back
        // instead of a new copy being stacked on it. finish() then closes this screen in either
        // case.
        Intent intent = new Intent(this, EmailLogin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /*
     * (non-Javadoc)
     * @see de.dortevik.truthforfriends.activity.AbstractActivity#getFbConnectLocation()
     */
    @Override
    protected Flurry.FbConnectLocation getFbConnectLocation() {
        // Facebook connections started from this screen are counted under the login location in
        // analytics.
        return Flurry.FbConnectLocation.LOGIN;
    }

}
