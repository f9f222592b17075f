/*
 * Stand-in for the ad SDK's ad request. No device here is registered as a test device.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {
    private AdRequest() {
    }

    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {
        public AdRequest build() {
            // Builds an empty request, while the SDK builder can also take keywords and extras.
            return new AdRequest();
        }
    }
}
