/*
 * A launch screen that shows the splash layout, sets up ChartBoost, and opens GameList after two
 * seconds. Because onPause always finishes it, the splash never stays in the back stack, and a
 * splash the user leaves early opens nothing.
 */
package de.dortevik.truthforfriends.activity;

import android.content.Intent;
import android.os.Bundle;

import com.chartboost.sdk.ChartBoost;
import com.facebook.android.R;

/**
 * Show a splash screen for two seconds. 
 */
public class Splash extends AbstractActivity {
	
	/**
	 * The delay in milliseconds before GameList is started.
	 */
	private final static long DURATION_MILLIS = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.splash);
		
		ChartBoost cb = ChartBoost.getSharedChartBoost(this);		
		cb.setAppId("YOUR_CHARTBOOST_APP_ID");
		cb.setAppSignature("YOUR_CHARTBOOST_APP_SIGNATURE");
		cb.install();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The delay is posted on the splash image view, so the start runs on the UI thread two
		// seconds after each resume.
		this.findViewById(R.id.ivSplash).postDelayed(new Runnable() {
			public void run() {
				// A splash left within the two seconds has finished in onPause and opens nothing.
				if (isFinishing()) {
					return;
				}
				Intent intent = new Intent(Splash.this, GameList.class);
				startActivity(intent);				
			}
		}, DURATION_MILLIS);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing here also removes the splash once GameList covers it.
		this.finish();
	}

	
	@Override
	protected boolean isBackButtonEnabled() {
		return true;
	}	
}
