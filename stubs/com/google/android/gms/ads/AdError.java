// Stand-in for AdMob's com.google.android.gms.ads.AdError (play-services-ads is not served):
// only the members this app calls.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    /**
     * AdMob's constructor also needs code, domain.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
