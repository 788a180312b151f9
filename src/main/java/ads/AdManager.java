/*
 * Static entry point that creates and caches one ad object per network and unit id, then routes
 * banner, interstitial and app-open requests to them. initialize must run first: it creates the
 * shared cache map and starts the AppLovin SDK, whose completion callback sets the MAX flag and
 * notifies the stored MediationInitListener. The getOrCreate methods look up or build an ad and
 * attach the given listener. The show, hide, load and readiness helpers go through them, so
 * repeated calls reuse the same instance and its state. Banner and interstitial loads are skipped
 * when AdManager2 reports isAdFree.
 */
package ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.HashMap;

import util.LogUtil;

public class AdManager {
    private static final String TAG = "d";
    // Ads keyed by network name followed by ad unit id.
    private static HashMap<String, BaseAd> instances = null;

    /**
     * Returns null if createAppOpenAd has not yet run for this unit id; the cast assumes the ad
     * cached under this key is an app-open ad.
     */
    public static AdMobAppOpenAd getAdMobAd(String adUnitId) {
        return (AdMobAppOpenAd) instances.get("AdMob" + adUnitId);
    }
    public static AdMobAppOpenAd createAppOpenAd(Application application, String adUnitId, AdEventListener listener) {
         String key = "AdMob" + adUnitId;
         BaseAd baseAd = instances.get(key);
         if (baseAd == null) {
             baseAd = new AdMobAppOpenAd(application, adUnitId);
             instances.put(key, baseAd);
         }
         // setListener ignores null, so a null listener keeps whichever listener an earlier call
         // attached.
         baseAd.setListener(listener);
         return (AdMobAppOpenAd) baseAd;
    }
    public static MaxBannerAd getOrCreateMaxBanner(Activity activity, String adUnitId, AdEventListener listener) {
        String key = "MAX" + adUnitId;
        BaseAd baseAd = instances.get(key);
        if (baseAd == null) {
            baseAd = new MaxBannerAd(activity, adUnitId);
            instances.put(key, baseAd);
        }
        baseAd.setListener(listener);
        return (MaxBannerAd) baseAd;
    }

    public static MaxInterstitial getOrCreateMaxInterstitial(Activity activity, String adUnitId, AdEventListener listener) {
        String key = "MAX" + adUnitId;
        BaseAd baseAd = instances.get(key);
        if (baseAd == null) {
            baseAd = new MaxInterstitial(activity, adUnitId);
            instances.put(key, baseAd);
        }
        baseAd.setListener(listener);
        return (MaxInterstitial) baseAd;
    }

    public static void hideBanner(Activity activity, String adUnitId, ViewGroup bannerContainer) {
        // Passing a null listener leaves the one from showBanner attached; detach stops refresh
        // but keeps the load state, so a later showBanner reuses the loaded view.
        MaxBannerAd bannerAd = getOrCreateMaxBanner(activity, adUnitId, null);
        bannerAd.detach();
        bannerContainer.setVisibility(View.INVISIBLE);
    }

    public static boolean isInitialized(String network) {
        if ("MAX".equals(network)) {
            return maxInitialized;
        } else if ("AdMob".equals(network)) {
            return admobInitialized;
        }
        // Any other network name, including null, is reported as not initialized.
        return false;
    }

    private static boolean admobInitialized = false;
    private static boolean maxInitialized = false;
    private static MediationInitListener mediationListener = null;
    /**
     * Lazily creates the cache map; every lookup method dereferences it, so none may run before
     * initialize.
     */
    private static void ensureInstanceMap() {
        if (instances == null) {
            instances = new HashMap<>();
        }
    }
    public static void initialize(Context context, String mediationProvider, MediationInitListener listener) {
        ensureInstanceMap();
        mediationListener = listener;
        AppLovinSdk.getInstance(context).setMediationProvider(mediationProvider);
        // The lambda runs once the SDK finishes; until then isInitialized("MAX") returns false.
        AppLovinSdk.initializeSdk(context, appLovinSdkConfiguration -> onMaxInitialized(appLovinSdkConfiguration));
    }

    public static boolean isInterstitialReady(Activity activity, String adUnitId) {
        // Creates the interstitial with no listener on first query; readiness comes from
        // MaxInterstitial.isReady, which asks the SDK.
        MaxInterstitial interstitial = getOrCreateMaxInterstitial(activity, adUnitId, null);
        return interstitial.isReady();
    }

    private static void onMaxInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
        maxInitialized = true;
        // Error code 0 is always sent here, since this path has no failure case.
        MediationInitListener listener = mediationListener;
        if (listener != null) {
            listener.onInitialized("MAX", 0);
        }
    }

    public static void loadInterstitial(Activity activity, String adUnitId, String placement, AdEventListener listener) {
        // When ad-free, nothing is created or loaded and the given listener is not attached.
        if (AdManager2.getInstance(null).isAdFree()) {
            LogUtil.v(0, TAG, "RemoveADSed, give up load interstitial");
            return;
        }
        MaxInterstitial interstitial = AdManager.getOrCreateMaxInterstitial(activity, adUnitId, listener);
        // Starts a load only when the SDK holds no ready ad and no load is already in progress.
        interstitial.loadIfNotReady(placement);
    }

    public static String getAppOpenAdUnitId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    public static int getRefreshInterval() {
        return 180;
    }

    public static void showBanner(Activity activity, String adUnitId, ViewGroup bannerContainer, String placement) {
        if (AdManager2.getInstance(activity).isAdFree()) {
            LogUtil.v(0, TAG, "RemoveADSed, give up show banner");
            return;
        }
        // Each call replaces the banner's listener with a new one bound to this container, so only
        // the latest container is made visible on load.
        MaxBannerAd bannerAd = getOrCreateMaxBanner(activity, adUnitId, new AdEventListener() {
            @Override
            public void onAdLoaded(BaseAd ad, int adFormat, String adUnitId) {
                LogUtil.v(0, TAG, "AppLovinBanner onAdLoaded");
                // Also fires when loadBannerInto reuses an already loaded banner, because it calls
                // onLoaded directly.
                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFinished(BaseAd ad, int adFormat, String adUnitId) {
            }

            @Override
            public void onAdShown(BaseAd ad, int adFormat, String adUnitId) {
            }

            @Override
            public void onAdClicked(BaseAd ad, int adFormat, String adUnitId) {
            }

            @Override
            public void onAdError(BaseAd ad, int adFormat, String adUnitId, String errorMessage) {
            }
        });
        // Moves the ad view into the container and either reuses the loaded ad or starts a load.
        bannerAd.loadBannerInto(bannerContainer, placement);
    }

    public static void showInterstitial(Activity activity, String adUnitId, String placement) {
        // showOrLoad does not set autoShow, so a load started here shows on arrival only if
        // autoShow was already true.
        MaxInterstitial interstitial = getOrCreateMaxInterstitial(activity, adUnitId, null);
        interstitial.showOrLoad(placement);
    }
}
