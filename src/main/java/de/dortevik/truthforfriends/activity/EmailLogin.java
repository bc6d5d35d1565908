/*
 * Logs a user in with email and password, or sends them to Facebook login or password reset. The
 * fields are checked in order: a malformed email is reported before an empty password, and only
 * when both pass is a login request sent. The request itself and the Facebook flow come from
 * AbstractLoginActivity. This class supplies the credentials, the Facebook-connect location and
 * its own back navigation.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.facebook.android.R;

import de.dortevik.truthforfriends.flurry.Flurry;
import de.dortevik.truthforfriends.widgets.EditEmailText;

public class EmailLogin extends AbstractLoginActivity implements OnClickListener {        
    private EditEmailText edtEmail;
    private EditText edtPassword;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emaillogin);
        
        edtEmail = (EditEmailText) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnResetPassword).setOnClickListener(this);
        findViewById(R.id.btnConnectWithFacebook).setOnClickListener(this);
        findViewById(R.id.actionbarBack).setOnClickListener(this);
    }   
    
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.actionbarBack:
            handleBackButton();
            break;
        case R.id.btnLogin:
            loginWithEmail();
            break;
        case R.id.btnConnectWithFacebook:
            loginWithFacebook();
            break;
        case R.id.btnResetPassword:
            showPasswordReset();
            break;
        }            
    }

    private void showPasswordReset() {
        Intent intent = new Intent(this, PasswordReset.class);
        startActivity(intent);        
    }

    private void loginWithEmail() {
        String email = edtEmail.getText().toString();
        String password = edtPassword.getText().toString();
        
        if(!edtEmail.isValid()) {
            errorHandler.showDialog(R.string.invalidEmail);
        }else if(password.length() == 0) {
            errorHandler.showDialog(R.string.invalidPassword);            
        }else {
            // The old session id is removed before the new credentials are set, so the request
            // that follows logs in with these credentials rather than reusing an earlier session.
            auth.removeSessionId();
            auth.setLoginCredentials(email, password);
            sendEmailLoginRequest();
        }
    }
    
    @Override
    protected Flurry.FbConnectLocation getFbConnectLocation() {
        // Tells the base class's Facebook connect that it was started from the login screen.
        return Flurry.FbConnectLocation.LOGIN;
    }
    
    @Override
    protected void handleBackButton() {        
        Intent intent = new Intent(this, Login.class);        
        // Returns to the existing Login screen and clears everything above it; finish() also
        // closes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();        
    }
}
