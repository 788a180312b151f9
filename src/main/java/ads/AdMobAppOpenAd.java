/*
 * Wraps a Google Mobile Ads app-open ad as a BaseAd. load requests a portrait ad and stores it
 * with its load time, and show displays it on the activity that BaseAd.loadAd recorded. Readiness
 * requires a stored ad younger than four hours. Full-screen callbacks feed BaseAd's onShowed,
 * onFinished and onError, and a dismissal drops the used ad and starts a preload for the next one.
 */
package ads;

import android.app.Application;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import util.LogUtil;

public class AdMobAppOpenAd extends BaseAd {
    private static final String TAG = "a";
    private final Application application;
    private AppOpenAd appOpenAd = null;
    private long loadTime = 0;
    private boolean isShowing = false;
    public AdMobAppOpenAd(Application application, String adUnitId) {
        super(application.getApplicationContext(), "AdMob", AD_TYPE_APP_OPEN, adUnitId);
        this.application = application;
    }

    private boolean isWithinTimeout(long loadTime, long timeoutSecs) {
        // Example: an ad loaded five hours ago gives 18,000,000 ms elapsed against a 14,400,000 ms
        // limit, so the result is false.
        return (new Date()).getTime() - loadTime < timeoutSecs * 1000;
    }

    // A loaded app open ad is only used for four hours.
    @Override
    public boolean isReady() {
        return appOpenAd != null && isWithinTimeout(loadTime, 3600 * 4);
    }

    @Override
    public void load(String placement) {
        // Skipping while loading stops duplicate requests; super.load sets the placement, logs the
        // request and sets STATE_LOADING.
        if (state == STATE_LOADING) {
            LogUtil.v(0, TAG, "Advert Loading...");
            return;
        }
        super.load(placement);
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(application, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
                // onLoaded calls show when autoShow is set, so loadAd waits here before
                // displaying.
                onLoaded();
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                onError(loadAdError.getMessage());
            }
        });
    }
    @Override
    public void show() {
        super.show();
        // The guard runs after super.show, so a repeated call still logs a show request before
        // being ignored.
        if (isShowing) {
            LogUtil.v(0, TAG, "AD is Showing.");
            return;
        }
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                LogUtil.v(0, TAG, "onAdDismissedFullScreenContent");
                // Dropping the used ad keeps isReady false until the reload below delivers a new
                // one. The reload uses the placement of the last request and only preloads, since
                // onFinished lets go of the activity.
                appOpenAd = null;
                isShowing = false;
                onFinished();
                autoShow = false;
                load(placement);
            }

            @Override public void onAdFailedToShowFullScreenContent(AdError adError) {
                LogUtil.v(0, TAG, "onAdFailedToShowFullScreenContent " + adError.getMessage());
                onError(adError.getMessage());
            }
            @Override
            public void onAdShowedFullScreenContent() {
                LogUtil.v(0, TAG, "onAdShowedFullScreenContent");
                isShowing = true;
                onShowed();
            }
        };
        // appOpenAd must be non-null, so callers check isReady first; the activity field is set
        // only by loadAd.
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(activity);
    }
}
