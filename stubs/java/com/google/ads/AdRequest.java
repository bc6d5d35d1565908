// Stand-in for com.google.ads.AdRequest (legacy AdMob SDK 6.x, an ad service): plain stand-in.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/** Parameters of an ad request; here only the test devices. */
public class AdRequest {

    /** Test device id meaning "the emulator". */
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    /** Why an ad request failed. */
    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }

    private final Set<String> testDevices = new HashSet<String>();

    public AdRequest addTestDevice(String deviceId) {
        testDevices.add(deviceId);
        return this;
    }
}
