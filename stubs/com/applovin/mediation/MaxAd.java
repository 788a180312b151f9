// Stand-in for AppLovin MAX's com.applovin.mediation.MaxAd (the SDK is not served): the app reads
// none of its members.
package com.applovin.mediation;

public interface MaxAd {
}
