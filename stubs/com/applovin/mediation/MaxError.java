// Stand-in for AppLovin MAX's com.applovin.mediation.MaxError (the SDK is not served): only the
// member this app calls.
package com.applovin.mediation;

public interface MaxError {
    String getAdLoadFailureInfo();
}
