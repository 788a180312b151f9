/*
 * Shared lifecycle for every ad type, driven by the protected on* callbacks that subclasses call
 * from their SDK listeners. The state field goes from NONE to LOADING on load, then to LOADED and
 * SHOWN, back to NONE on finish, or to ERROR on failure. Each transition logs an AppsFlyer event
 * built from placement, network, format and unit id, then forwards to the optional
 * AdEventListener. loadAd, loadIfNotReady and showOrLoad choose between show and load by isReady,
 * which subclasses may override. show here only logs the request, and subclasses add the display.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import util.LogUtil;

public class BaseAd {
    private static final String TAG = "i";
    protected Context context;
    protected Activity activity;
    protected boolean autoShow;
    /**
     * Only load and the on* callbacks assign it; isReady and the loading guards in subclasses read
     * it.
     */
    protected int state;
    public static final int STATE_ERROR = -1;
    public static final int STATE_NONE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_SHOWN = 3;
    protected AdEventListener listener;
    public static final int AD_TYPE_APP_OPEN = 1;
    public static final int AD_TYPE_BANNER = 2;
    public static final int AD_TYPE_INTERSTITIAL = 3;
    public static final int AD_TYPE_REWARDED_VIDEO = 4;
    public static final int AD_TYPE_NATIVE = 5;
    protected String placement;
    protected String adUnitId;
    protected int adFormat;
    protected String adType;
    public BaseAd(Context context, String adType, int adFormat, String adUnitId) {
        this.context = context;
        this.adType = adType;
        this.adFormat = adFormat;
        this.adUnitId = adUnitId;
    }

    /**
     * Unknown formats map to null, which StringBuilder.append writes as the text "null".
     */
    private static String adFormatName(int adFormat) {
        switch (adFormat) {
            case AD_TYPE_APP_OPEN:
                return "OpenAds";
            case AD_TYPE_BANNER:
                return "Banner";
            case AD_TYPE_INTERSTITIAL:
                return "Interstitial";
            case AD_TYPE_REWARDED_VIDEO:
                return "RewardedVideo";
            case AD_TYPE_NATIVE:
                return "Native";
        }
        return null;
    }

    private void logAppsFlyerEvent(String event, boolean result) {
        logAdEvent(context, event, placement, adType, adFormat, adUnitId, result);
    }

    // Event name: placement_event_network_format_unitId_OK|Error
    public static void logAdEvent(Context context, String event, String placement, String adType, int adFormat, String adUnitId, boolean result) {
        // Example: placement "home", event "AdClick", MAX, format 3 and unit "u1" give
        // "home_AdClick_MAX_Interstitial_u1_OK". A null placement makes this constructor throw, so
        // placement must be set before any event is logged.
        StringBuilder eventName = new StringBuilder(placement);
        eventName.append("_");
        eventName.append(event).append("_");
        eventName.append(adType).append("_");
        eventName.append(adFormatName(adFormat)).append("_");
        eventName.append(adUnitId).append("_");
        eventName.append(result ? "OK" : "Error");
        LogUtil.v(0, TAG, "Advert send AppsFlyer event " + eventName.toString());
        AppsFlyerLib.getInstance().logEvent(context, eventName.toString(), null);
    }

    // Sends a plain app event such as "OpenApp", with no placement or ad details.
    public void logEvent(String event) {
        LogUtil.v(0, TAG, "Advert send AppsFlyer event " + event);
        AppsFlyerLib.getInstance().logEvent(context, event, null);
    }

    public boolean isReady() {
        // True in both LOADED and SHOWN, so a shown ad still counts as ready until onFinished or
        // onError moves the state.
        return state >= STATE_LOADED;
    }
    public boolean isShowed() {
        return state == STATE_SHOWN;
    }
    public void load(String placement) {
        LogUtil.v(0, TAG, "Advert Load " + adType + " " + adFormat + " " + adUnitId);
        setPlacement(placement);
        logAppsFlyerEvent("AdLoadRequest", true);
        // Set after logging; subclasses check this state to skip a second load while one is
        // pending.
        state = STATE_LOADING;
    }

    public void loadAd(String placement, Activity activity) {
        this.activity = activity;
        // autoShow stays true afterwards, so every later onLoaded also calls show until
        // setAutoShow(false) or, for an app-open ad, its dismissal.
        autoShow = true;
        if (isReady()) {
            show();
        } else {
            load(placement);
        }
    }

    public void loadIfNotReady(String placement) {
        LogUtil.v(0, TAG, "Advert loadIfNot " + adType + " " + adFormat + " " + adUnitId + " isReady "  + isReady());
        if (!isReady()) {
            load(placement);
        }
    }

    protected void onClicked() {
        LogUtil.v(0, TAG, "Advert onClicked " + adType + " " + adFormat + " " + adUnitId);
        logAppsFlyerEvent("AdClick", true);
        if (listener != null) {
            listener.onAdClicked(this, adFormat, adUnitId);
        }
    }

    protected void onError(String message) {
        LogUtil.v(0, TAG, "Advert onError " + adType + " " + adFormat + " " + adUnitId + " " + message);
        // The state before the error tells whether a load or a show failed; in any other state no
        // event is logged.
        if (state == STATE_LOADING) {
            logAppsFlyerEvent("AdLoadResult", false);
        } else if (state == STATE_LOADED) {
            logAppsFlyerEvent("AdShowResult", false);
        }
        activity = null;
        state = STATE_ERROR;
        if (listener != null) {
            listener.onAdError(this, adFormat, adUnitId, message);
        }
    }
    protected void onFinished() {
        LogUtil.v(0, TAG, "Advert onFinished " + adType + " " + adFormat + " " + adUnitId);
        activity = null;
        // Back to NONE, so the base isReady becomes false and the next request loads again.
        state = STATE_NONE;
        if (listener != null) {
            listener.onAdFinished(this, adFormat, adUnitId);
        }
    }

    protected void onLoaded() {
        LogUtil.v(0, TAG, "Advert onLoaded " + adType + " " + adFormat + " " + adUnitId);
        logAppsFlyerEvent("AdLoadResult", true);
        // State is set before the listener runs, so a listener that checks isReady already sees
        // true.
        state = STATE_LOADED;
        if (listener != null) {
            listener.onAdLoaded(this, adFormat, adUnitId);
        }
        // The listener is notified before show, so onAdLoaded always comes before the show
        // request.
        if (autoShow) {
            show();
        }
    }

    protected void onShowed() {
        LogUtil.v(0, TAG, "Advert onShowed " + adType + " " + adFormat + " " + adUnitId);
        logAppsFlyerEvent("AdShowResult", true);
        state = STATE_SHOWN;
        if (listener != null) {
            listener.onAdShown(this, adFormat, adUnitId);
        }
    }
    public void clearListener() {
        listener = null;
    }
    public void setListener(AdEventListener listener) {
        // Null is ignored, so callers that pass null keep the current listener; clearListener is
        // the only way to remove it.
        if (listener != null) {
            this.listener = listener;
        }
    }
    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }
    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void show() {
        LogUtil.v(0, TAG, "Advert show " + adType + " " + adFormat + " " + adUnitId);
        logAppsFlyerEvent("AdShowRequest", true);
    }

    public void showOrLoad(String placement) {
        LogUtil.v(0, TAG, "Advert showOrLoad " + adType + " " + adFormat + " " + adUnitId + " isReady "  + isReady());
        if (isReady()) {
            // The placement is updated here because show does not set it, while load sets it in
            // the else branch.
            setPlacement(placement);
            show();
        } else {
            load(placement);
        }
    }
}
