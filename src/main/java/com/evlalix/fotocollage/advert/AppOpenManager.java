/*
 * Watches the whole app process move between background and foreground. On a warm return, it
 * relaunches the splash screen over the activity most recently started or resumed. onStop stamps
 * when the process left the foreground. onStart compares that stamp with the ad refresh interval,
 * and returns early on the first start of the process, when the splash is already in front, or
 * when an app-open ad is already showing. The activity callbacks only keep currentActivity up to
 * date, which the launch depends on.
 */
package com.evlalix.fotocollage.advert;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.evlalix.fotocollage.FotoCollageApp;
import com.evlalix.fotocollage.activities.SplashActivity;
import com.safedk.android.utils.Logger;

import java.util.Date;

import ads.AdManager;
import ads.BaseAd;

import util.LogUtil;

/**
 * Shows the splash screen again when the app returns to the foreground
 * after the refresh interval has passed.
 */
public class AppOpenManager implements LifecycleObserver
        , Application.ActivityLifecycleCallbacks
{
    private final FotoCollageApp app;
    private Activity currentActivity;
    /**
     * Stays zero until the first process stop, which is how onStart tells a cold launch from a
     * return; otherwise holds wall-clock milliseconds.
     */
    private long lastStopTime = 0;
    private static final String LOG_TAG = AppOpenManager.class.getSimpleName();
    private static AppOpenManager instance;

    /**
     * Singleton; registers for activity and process lifecycle callbacks.
     * @param app
     */
    private AppOpenManager(FotoCollageApp app){
        this.app = app;
        this.app.registerActivityLifecycleCallbacks(this);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Only the first call builds the instance and registers the callbacks, so the app passed on
     * any later call is ignored.
     */
    public static synchronized AppOpenManager getInstance(FotoCollageApp app){
        if (instance == null){
            instance = new AppOpenManager(app);
        }
        return instance;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        LogUtil.v(0, LOG_TAG, "onStart");

        if (lastStopTime == 0){
            LogUtil.v(0, LOG_TAG, "onStart cold startup");
            return;
        }
        if (this.currentActivity instanceof SplashActivity){
            LogUtil.v(0, LOG_TAG, "onStart SplashActivity start already");
            return;
        }
        else {
            int refreshInterval = AdManager.getRefreshInterval();
            // Example: a 30 second interval becomes 30000 ms; after 45 s in the background, 45000
            // is not below 30000, so the splash is launched.
            if (!isWithinTimeout(lastStopTime, refreshInterval)) {
                LogUtil.v(0, LOG_TAG, "onStart hot startup in time");

                // don't start another splash if it is already on display
                BaseAd splashAd = AdManager.getAdMobAd(AdManager.getAppOpenAdUnitId());
                if (null != splashAd && splashAd.isShowed()) {
                    LogUtil.v(0, LOG_TAG, "onStart hot startup Splash AD is showing");
                    return;
                }

                Intent intent = new Intent(app, SplashActivity.class);
                // If a SplashActivity is already in the task, the activities above it are closed
                // and it is reused rather than stacked again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Tells the splash screen this launch is a return from the background.
                intent.putExtra("from", "HotStart");
                startActivityWithLog(currentActivity, intent);
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // Process ON_STOP comes once the last activity has stopped, so this records when the app
        // went to the background.
        this.lastStopTime = (new Date()).getTime();
        LogUtil.v(0, LOG_TAG, "onStop");
    }

    /**
     * Logs the call and starts the activity, ignoring a null intent.
     */
    public static void startActivityWithLog(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Both started and resumed update the reference, so it follows whichever activity came to
        // the front last.
        this.currentActivity = activity;
    }

    /**
     * Returns whether less than timeoutLength seconds have passed since startTimeMillis.
     * @param startTimeMillis
     * @param timeoutLength
     * @return
     */
    private boolean isWithinTimeout(long startTimeMillis, long timeoutLength) {
        // The interval arrives in seconds and is scaled to milliseconds to match Date.getTime.
        long timeout = timeoutLength * 1000L;
        return ((new Date()).getTime() - startTimeMillis) < timeout;
    }


    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
