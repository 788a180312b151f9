/*
 * Adapts an AppLovin MAX interstitial to BaseAd, reporting SDK callbacks through the BaseAd on*
 * methods. Readiness is asked of the SDK rather than the state field. After each hide or display
 * failure a new ad is loaded at once. Load failures are retried with a growing delay instead of
 * being reported.
 */
package ads;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import util.LogUtil;

public class MaxInterstitial extends BaseAd implements MaxAdListener {
    private static final String TAG = "h";
    private final MaxInterstitialAd interstitialAd;
    private int retryCount;

    public MaxInterstitial(Activity activity, String adUnitId) {
        super(activity, "MAX", AD_TYPE_INTERSTITIAL, adUnitId);
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        interstitialAd.setListener(this);
    }

    private void retryLoad() {
        LogUtil.v(0, TAG, "onAdLoadFailed, reload");
        interstitialAd.loadAd();
    }

    @Override
    public boolean isReady() {
        // Independent of state, so the BaseAd helpers branch on what the SDK holds.
        return interstitialAd.isReady();
    }

    @Override
    public void load(String placement) {
        if (state == STATE_LOADING) {
            LogUtil.v(0, TAG, "Advert Loading...");
            return;
        }
        super.load(placement);
        interstitialAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        onClicked();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // A display failure is reported through onError, then a fresh ad is loaded.
        onError(error.getAdLoadFailureInfo());
        interstitialAd.loadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        onShowed();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        onFinished();
        interstitialAd.loadAd();
    }

    // Retries with a delay that grows by half a second per failed attempt.
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // State stays LOADING through retries, so load calls are ignored until an ad arrives;
        // example: the third failure waits 1,500 ms.
        retryCount += 1;
        LogUtil.v(2, TAG, "onAdLoadFailed, try to reload, retry " + retryCount);
        new Handler().postDelayed(() -> retryLoad(), retryCount * 500);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        onLoaded();
        // Reset after onLoaded, so the next run of failures starts again at 500 ms.
        retryCount = 0;
    }

    @Override
    public void show() {
        super.show();
        // When the SDK has no ad, only the show request is logged.
        if (interstitialAd.isReady()) {
            interstitialAd.showAd(placement);
        }
    }
}
