/*
 * Shows a splash screen and, unless the user is ad-free, loads an app-open ad whose callbacks
 * decide when to move on, with a three-second timeout as a fallback. openMainActivity calls
 * closeAd to detach the ad's listener and stop auto-show, starts MainActivity only on a cold
 * start, and finishes the splash. The mainOpening and adFinished flags stop the timeout from
 * opening the main screen a second time or cutting off an ad that has already loaded or shown.
 */
package com.evlalix.fotocollage.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.asterplay.photocollage.R;
import com.safedk.android.utils.Logger;

import ads.AdEventListener;
import ads.AdManager;
import ads.AdManager2;
import ads.AdMobAppOpenAd;
import ads.BaseAd;

import util.LogUtil;

public class SplashActivity extends FullscreenActivity {
    private static final String TAG = "SplashActivity";

    /**
     * True when the intent carries from=HotStart; then the splash only finishes instead of
     * starting MainActivity.
     */
    private boolean fromHotStart;
    private boolean mainOpening;
    /**
     * Set once the ad has loaded or been shown, which makes onTimeout do nothing.
     */
    private boolean adFinished;

    private AdMobAppOpenAd appOpenAd;

    /**
     * Clearing the listener keeps later ad callbacks from calling openMainActivity again;
     * mainOpening is set even when there is no ad.
     */
    private void closeAd() {
        BaseAd ad = appOpenAd;
        if (ad != null) {
            ad.clearListener();
            appOpenAd.setAutoShow(false);
        }
        mainOpening = true;
    }

    private void onTimeout() {
        if (!adFinished && !mainOpening) {
            LogUtil.v(0, TAG, "open main when timeout");
            openMainActivity();
        }
    }

    private void openMainActivity() {
        closeAd();

        if (!fromHotStart) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP reuses an existing MainActivity instance instead of stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", "splash");
            startActivityWithLog(this, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Detaches the ad so its callbacks cannot open the main screen after the user has backed
        // out.
        closeAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String launchMode = bundle.getString("from");
            if (launchMode != null) {
                if (launchMode.equals("HotStart")) {
                    fromHotStart = true;
                }
            }
        }

        // Ad-free users skip the ad entirely and leave the main screen to the timeout.
        if (!AdManager2.getInstance(this).isAdFree()) {
            appOpenAd = AdManager.createAppOpenAd(getApplication(), AdManager.getAppOpenAdUnitId(), new AdEventListener() {
                @Override
                public void onAdFinished(BaseAd ad, int adFormat, String adUnitId) {
                    LogUtil.v(0, TAG, "open main when adfinish");

                    openMainActivity();
                }

                @Override
                public void onAdLoaded(BaseAd ad, int adFormat, String adUnitId) {
                    adFinished = true;
                }

                @Override
                public void onAdClicked(BaseAd ad, int adFormat, String adUnitId) {
                }

                @Override
                public void onAdError(BaseAd ad, int adFormat, String adUnitId, String errorMessage) {
                    LogUtil.v(0, TAG, "open main when aderror");
                    openMainActivity();
                }

                @Override
                public void onAdShown(BaseAd ad, int adFormat, String adUnitId) {
                    adFinished = true;
                }

            });
            appOpenAd.loadAd("OpenApp", SplashActivity.this);

        }


        // Fall back to the main screen if no ad event arrives in time
        new Handler().postDelayed(() -> {
            onTimeout();
        }, 3000);

    }

    /**
     * Logs a fixed message, then starts the activity; a null intent is ignored.
     */
    public static void startActivityWithLog(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
