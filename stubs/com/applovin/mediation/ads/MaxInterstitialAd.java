// Stand-in for AppLovin MAX's com.applovin.mediation.ads.MaxInterstitialAd (the SDK is not
// served): only the members this app calls. loadAd reports loaded on the main looper (a load
// failure without a network, as the real SDK does); showAd puts a plain placeholder over the
// activity and reports displayed, then hidden.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        handler.post(() -> {
            NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                listener.onAdLoadFailed(adUnitId, () -> "No network");
                return;
            }
            ready = true;
            listener.onAdLoaded(new MaxAd() {});
        });
    }

    /**
     * The placement is ignored here, whereas AppLovin MAX records it with the impression.
     */
    public void showAd(String placement) {
        ready = false;
        MaxAd ad = new MaxAd() {};
        ViewGroup content = activity.findViewById(android.R.id.content);
        View placeholder = new View(activity);
        placeholder.setBackgroundColor(Color.DKGRAY);
        content.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        handler.post(() -> listener.onAdDisplayed(ad));
        // The ad hides on the next main-looper turn with no user action, unlike a real MAX
        // interstitial, which stays until the user closes it.
        handler.post(() -> {
            content.removeView(placeholder);
            listener.onAdHidden(ad);
        });
    }
}
