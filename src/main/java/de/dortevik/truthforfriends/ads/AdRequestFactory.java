package de.dortevik.truthforfriends.ads;

import com.google.ads.AdRequest;

public class AdRequestFactory {
	
	/**
	 * Builds a plain AdMob request; when true, the emulator is added as a test device.
	 */
	public static AdRequest createRequest(boolean addTestDevice) {
		AdRequest request = new AdRequest();
		
		if (addTestDevice) {
			request.addTestDevice(AdRequest.TEST_EMULATOR);
		}
		return request;
	}

}
