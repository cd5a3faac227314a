// Stand-in for the ad service's ad request: it keeps the test device ids and is never sent.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    private final List<String> testDevices_;

    private AdRequest(List<String> testDevices) {
        testDevices_ = testDevices;
    }

    public static final class Builder {

        private final List<String> testDevices_ = new ArrayList<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices_.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices_);
        }
    }
}
