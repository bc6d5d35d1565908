// Stand-in for com.google.ads.AdView (legacy AdMob SDK 6.x, an ad service): plain stand-in that
// shows a grey placeholder banner reading "Ad" and loads no ads.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** A banner: loadAd reports onReceiveAd to its listener at once (synchronously). */
public class AdView extends RelativeLayout implements Ad {

    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        init(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(label, params);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Unlike the SDK, which can fail for lack of network or fill, this stub never reports
        // onFailedToReceiveAd.
        if (!destroyed && listener != null) {
            listener.onReceiveAd(this);
        }
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
