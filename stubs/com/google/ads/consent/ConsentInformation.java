package com.google.ads.consent;

import android.content.Context;

/**
 * Stand-in for the consent SDK: it reaches no consent server, so the user's location is unknown
 * and no consent has been given.
 */
public class ConsentInformation {

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.UNKNOWN;
    }
}
