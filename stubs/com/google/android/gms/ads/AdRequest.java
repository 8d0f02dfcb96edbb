/*
 * Stand-in for Google Mobile Ads' AdRequest; the ads SDK is not served with its ad network, which
 * is not rebuilt here. The placeholder ads are the same for every device, so test devices change
 * nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
