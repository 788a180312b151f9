/*
 * Adapts an AppLovin MAX banner view to BaseAd. The view is created once per instance with this
 * object as its listener, and SDK callbacks map to onLoaded, onShowed, onClicked and onError.
 * loadBannerInto moves the view into a container and either replays onLoaded for an already loaded
 * banner or starts a load; detach takes the view out and stops refresh.
 */
package ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import util.LogUtil;

public class MaxBannerAd extends BaseAd implements MaxAdViewAdListener {
    private static final String TAG = "f";
    private final MaxAdView maxAdView;
    private ViewGroup bannerContainer;

    public MaxBannerAd(Activity activity, String adUnitId) {
        super(activity, "MAX", AD_TYPE_BANNER, adUnitId);
        maxAdView = new MaxAdView(adUnitId, activity);
        maxAdView.setListener(this);
    }
    @Override
    public boolean isReady() {
        return super.isReady();
    }
    @Override
    public void onAdClicked(MaxAd ad) {
        onClicked();
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        // Collapse counts as an error, moving the state to ERROR so the next loadBannerInto loads
        // again.
        onError("Collapsed");
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        onError(error.getAdLoadFailureInfo());
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        // Only expansion, not onAdDisplayed, reports the banner as shown.
        onShowed();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        onError(error.getAdLoadFailureInfo());
    }
    @Override
    public void onAdLoaded(MaxAd ad) {
        onLoaded();
    }

    @Override
    public void show() {
        super.show();
    }

    public void detach() {
        if (bannerContainer != null) {
            bannerContainer.removeView(maxAdView);
        }
        maxAdView.stopAutoRefresh();
        // The state is left as it is, so a loaded banner stays ready for the next loadBannerInto.
        bannerContainer = null;
    }
    public void loadBannerInto(ViewGroup container, String placement) {
        if (state == STATE_LOADING) {
            LogUtil.v(0, TAG, "Advert Loading...");
            return;
        }
        maxAdView.setPlacement(placement);
        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // A view may have only one parent, so it is removed from the previous container before it
        // is added to the new one.
        if (bannerContainer != null) {
            bannerContainer.removeView(maxAdView);
        }
        container.removeAllViews();
        container.addView(maxAdView);
        bannerContainer = container;
        if (isReady()) {
            setPlacement(placement);
            onLoaded();
            maxAdView.startAutoRefresh();
        } else {
            super.load(placement);
            maxAdView.loadAd();
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }
}
