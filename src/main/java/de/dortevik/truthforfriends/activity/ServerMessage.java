/*
 * Shows a message passed in the INTENT_MESSAGE extra, rendered as HTML, and sends the user to
 * GameList when OK is tapped.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.R;

public class ServerMessage extends AbstractActivity implements View.OnClickListener {

    /**
     * Extra key that callers use to pass the message text.
     */
    public static final String INTENT_MESSAGE = "intentMessage";

    private TextView tvMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.servermessage);

        tvMessage = (TextView) findViewById(R.id.tvMessage);

        findViewById(R.id.btnOk).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        String extraMessage = intent.getStringExtra(INTENT_MESSAGE);

        // Show the server's HTML message with clickable links.
        String message = extraMessage != null ? extraMessage : "Server message";

        // When the extra is missing, the fixed text "Server message" is rendered instead.
        tvMessage.setText(Html.fromHtml(message));
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected boolean isBackButtonEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                Intent intent = new Intent(this, GameList.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing GameList in the task and
                // removes the screens above it rather than adding a new one; finish also drops
                // this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                break;
        }

    }
}
