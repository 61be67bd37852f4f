package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the ad SDK's request: built through its Builder, it carries nothing, as no ad is
 * ever fetched.
 */
public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
