// Stand-in for AppLovin MAX's banner view com.applovin.mediation.ads.MaxAdView (the SDK is not
// served): only the members this app calls. loadAd shows a plain placeholder view and reports
// loaded on the main looper; without a network it reports a load failure, as the real SDK does.
// It never refreshes by itself.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored in this stub, whereas AppLovin MAX records the placement with the ad's impressions.
     */
    public void setPlacement(String placement) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                listener.onAdLoadFailed(adUnitId, () -> "No network");
                return;
            }
            removeAllViews();
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onAdLoaded(new MaxAd() {});
        });
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }
}
