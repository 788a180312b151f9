// Stand-in for AdMob's com.google.android.gms.ads.appopen.AppOpenAd (play-services-ads is not
// served): only the members this app calls. load calls back on the main looper with an ad (a load
// error without a network, as the real SDK does); show puts a plain placeholder over the activity
// and reports shown, then dismissed.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;

    private AppOpenAd() {
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }

    /**
     * adUnitId, request and orientation are ignored; any connected network yields an ad, unlike
     * AdMob, which requests one from its servers.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback loadCallback) {
        handler.post(() -> {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                loadCallback.onAdFailedToLoad(new LoadAdError("No network"));
            } else {
                loadCallback.onAdLoaded(new AppOpenAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View placeholder = new View(activity);
        placeholder.setBackgroundColor(Color.GRAY);
        content.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        handler.post(() -> callback.onAdShowedFullScreenContent());
        // Dismisses without user action, unlike AdMob, which waits for the user to close the ad.
        handler.post(() -> {
            content.removeView(placeholder);
            callback.onAdDismissedFullScreenContent();
        });
    }
}
